package com.zallador.is.dynamicvariables.providers;

/**
 * Resolves {@code $env{NAME}} tokens from the environment of the process.
 */
public class EnvironmentVariablesProvider extends AbstractDynamicVariablesProvider {
    public static final String PREFIX = "$env{";

    @Override
    public String getDynamicVariablePrefix() {
        return PREFIX;
    }

    /** The environment variable, which is recorded when it is set; null when it is not. */
    @Override
    public String getDynamicVariableValue(String name) {
        String value = System.getenv(name);
        if (value != null) {
            addDynamicVariable(name, value);
        }
        return value;
    }
}
