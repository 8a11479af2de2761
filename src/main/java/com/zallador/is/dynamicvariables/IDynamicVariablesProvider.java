package com.zallador.is.dynamicvariables;

import java.util.Map;

/**
 * Resolves tokens in text: its prefix, a name, optionally a colon and a default, then a closing
 * brace, as in "$env{HOST}" or "$env{PORT:5432}".
 */
public interface IDynamicVariablesProvider {

    /** The text that starts this provider's tokens, such as "$env{". */
    String getDynamicVariablePrefix();

    /** The value of the named variable, or null when it is unknown. */
    String getDynamicVariableValue(String name);

    /** The variables resolved so far, by name. */
    Map<String, String> getDynamicVariables();

    /** The text with this provider's tokens replaced by their values. */
    String replaceDynamicVariable(String content);
}
