package com.wm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

/**
 * Variables of each package; a secret value is kept in the outbound password store and
 * only its handle here, as GlobalVariables does.
 */
public class PackageVariables {
    private static final PackageVariables instance = new PackageVariables();

    /** Package handles have their own prefix, so they never meet a server key's handle. */
    static final String PACKAGE_HANDLE_PREFIX = "pkghandle.";

    /** package name to (key to value) */
    private final Map<String, Map<String, GlobalVariables.GlobalVariableValue>> packages = new ConcurrentHashMap<>();

    public static PackageVariables getInstance() {
        return instance;
    }

    /** Set by the package that owns the variable. */
    public void put(String packageName, String key, String value, boolean isSecure) throws PasswordManagerException {
        if (isSecure) {
            String handle = PACKAGE_HANDLE_PREFIX + packageName + "." + key;
            OutboundPasswordStore.getStore().storePassword(handle, new WmSecureString(value));
            value = handle;
        }
        packages.computeIfAbsent(packageName, p -> new ConcurrentHashMap<>())
                .put(key, GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
    }

    /** The clear value of the package's variable, or null. */
    public String getDecryptedValue(String packageName, String key) {
        Map<String, GlobalVariables.GlobalVariableValue> vars = packageName == null ? null : packages.get(packageName);
        GlobalVariables.GlobalVariableValue var = vars == null ? null : vars.get(key);
        if (var == null || !var.isSecure())
            return var == null ? null : var.getValue();
        try {
            return OutboundPasswordStore.getStore().retrievePassword(var.getValue()).toString();
        } catch (PasswordManagerException e) {
            return null;
        }
    }
}
