package com.zallador.is.dynamicvariables;

/**
 * Holds the manager of this process, through which the helper resolves variables.
 */
public final class DynamicVariablesManagerHolder {
    private static volatile IDynamicVariablesManager manager;

    private DynamicVariablesManagerHolder() {
    }

    /** The manager, or null when none is set. */
    public static IDynamicVariablesManager getDynamicVariablesManager() {
        return manager;
    }

    public static void setDynamicVariablesManager(IDynamicVariablesManager dynamicVariablesManager) {
        manager = dynamicVariablesManager;
    }
}
