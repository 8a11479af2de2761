/*
 * Keeps a name-to-value map of dynamic variables and expands placeholders in text, using the
 * prefix and lookup that implementations provide through getDynamicVariablePrefix and
 * getDynamicVariableValue.
 */
package com.zallador.is.dynamicvariables.providers;

import com.zallador.is.dynamicvariables.IDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDynamicVariablesProvider implements IDynamicVariablesProvider {
    /**
     * Returned directly by getDynamicVariables, so callers share this map and can change it.
     */
    protected Map<String, String> dynamicVariables = new HashMap<>();

    public Map<String, String> getDynamicVariables() {
        return this.dynamicVariables;
    }

    protected void addDynamicVariable(String key, String value) {
        this.dynamicVariables.put(key, value);
    }

    /**
     * Each pass handles the first remaining placeholder. With prefix $env{,
     * url=$env{HOST:localhost}/x gives name HOST and default localhost; if HOST has no value the
     * result is url=localhost/x. A placeholder with neither value nor default stops all further
     * expansion.
     */
    public String replaceDynamicVariable(String content) {
        String variablePrefix = getDynamicVariablePrefix();
        boolean stillFound = content.contains(variablePrefix);
        while (stillFound) {
            int startIndex = content.indexOf(variablePrefix);
            int endOfVariableIndex = content.indexOf("}", startIndex + variablePrefix.length() + 1);
            String variable, valueToReplace;
            // Without a closing brace, the rest of the content is taken as the name.
            if (endOfVariableIndex == -1) {
                variable = content.substring(startIndex + variablePrefix.length());
                valueToReplace = variablePrefix + variable;
            } else {
                variable = content.substring(startIndex + variablePrefix.length(), endOfVariableIndex);
                valueToReplace = variablePrefix + variable + "}";
            }
            String defaultValue;
            // Splits at the first colon, so the default may itself contain colons.
            if (variable.indexOf(':') > -1) {
                defaultValue = variable.substring(variable.indexOf(':') + 1);
                variable = variable.substring(0, variable.indexOf(':'));
            } else {
                defaultValue = null;
            }
            String replaceValue = getDynamicVariableValue(variable);
            if (replaceValue != null) {
                content = content.replace(valueToReplace, replaceValue);
                stillFound = content.contains(variablePrefix);
                continue;
            }
            if (defaultValue != null) {
                content = content.replace(valueToReplace, defaultValue);
                stillFound = content.contains(variablePrefix);
                continue;
            }
            stillFound = false;
        }
        return content;
    }
}
