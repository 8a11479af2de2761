/*
 * Holds process-wide named variables in one lazily created instance, in insertion order. A secure
 * value is written to the outbound password store under the handle "gvhandle."+key, and the map
 * keeps only that handle. `getDecryptedValue` reads the store back for secure entries. The
 * two-argument form picks server or package scope from a key prefix, with the package scope coming
 * from `PackageVariables`. Removing entries also deletes their stored passwords.
 */
package com.wm.util;

import com.webmethods.sc.StringUtils;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlobalVariables {

    /**
     * `shutdown` sets this to null, so the next `getInstance` builds a fresh, empty registry.
     */
    private static GlobalVariables instance;
    private Map<String, GlobalVariableValue> globalVariables;

    private GlobalVariables() {
        // The synchronized wrapper makes single calls atomic, but iteration must hold the map's
        // lock, as `removeAll` does.
        globalVariables = Collections.synchronizedMap(new LinkedHashMap<String, GlobalVariableValue>());
    }

    public static synchronized GlobalVariables getInstance() {
        if (null == instance) {
            instance = new GlobalVariables();
        }
        return instance;
    }

    /**
     * For example, key "db.pass" gives the handle "gvhandle.db.pass".
     */
    public String createHandle( String key ) {
    	return GlobalVariablesConstants.HANDLE_PREFIX + key;
    }

    /**
     * Store the variable in passman, if secure. Put in hashmap
     * @param key
     * @param value
     * @param isSecure
     */
    public void put(String key, String value, boolean isSecure) throws PasswordManagerException {
        // The password is stored before the map is touched, so if `storePassword` throws, the map
        // is left unchanged. The map then holds the handle in place of the plain value.
        if( isSecure ) {
            String handle = createHandle( key );
            PasswordManager passman = OutboundPasswordStore.getStore();
            WmSecureString pass = new WmSecureString( value );
			passman.storePassword( handle, pass );

            value = handle;
        }

        globalVariables.put(key, new GlobalVariableValue(value, isSecure));
    }

    /**
     * Put in hashmap. Password manager will already be updated by this point
     * @param key
     * @param value
     * @param isSecure
     */
    public void putFromFile(String key, String value, boolean isSecure) throws PasswordManagerException {
        // Nothing is stored in the password store here. For a secure entry, `value` must already
        // be the handle, because `getDecryptedValue` and `remove` use it as one.
        globalVariables.put(key, new GlobalVariableValue(value, isSecure));
    }

    public GlobalVariableValue remove( String key ) throws PasswordManagerException {
    	// An unknown key returns null, and the password store is used only when the removed entry
    	// was secure.
    	GlobalVariableValue gvValue = globalVariables.remove( key );
        if( gvValue != null && gvValue.isSecure() ) {
            String handle =  gvValue.getValue();
            PasswordManager passman = OutboundPasswordStore.getStore();
			passman.removePassword( handle );
        }
        return gvValue;
    }

    public GlobalVariableValue getValue( String key ) {
        return globalVariables.get(key);
    }

    public boolean keyExists( String key ) {
        return globalVariables.containsKey(key);
    }

    /**
     * The result is null when the key is absent or when retrieval throws
     * `PasswordManagerException`. A non-secure entry returns its stored value as is.
     */
    public String getDecryptedValue( String key ) {
        GlobalVariableValue valObj = globalVariables.get( key );
        String value = null;
        
        if( null != valObj) {
        	value = valObj.getValue();
	        if( valObj.isSecure() ) {
	            String handle =  valObj.getValue();
	        	PasswordManager passman = OutboundPasswordStore.getStore();
	
	            try {
					value = passman.retrievePassword( handle ).toString();
				} catch (PasswordManagerException e) {
					value = null;
				}
	        }
        }
        return value;
    }


    /**
     * Only the leading prefix is stripped. For example, "server:host" reads server key "host", and
     * "package:host" reads "host" from `PackageVariables` for `packageName`.
     */
    public String getDecryptedValue( String packageName, String key ) {
    	if (key.startsWith(GlobalVariablesConstants.SERVER_SCOPE_PREFIX)) {
    		String realKey = key.replaceFirst(GlobalVariablesConstants.SERVER_SCOPE_PREFIX, "");
    		return getDecryptedValue(realKey);
    	} else if (key.startsWith(GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX)) {
    		String realKey = key.replaceFirst(GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX, "");
    		return PackageVariables.getInstance().getDecryptedValue(packageName, realKey);
    	} else {
    		// fallback mechanism
    		return getValueByFallbackMechanism(packageName, key);
    	}
    }

    /**
     * For example, package "P" with key "url" returns P's value for "url" when it is non-null, and
     * otherwise the server value. An empty or null package name goes straight to server scope.
     */
    private String getValueByFallbackMechanism(String packageName, String key) {
    	// if packageName is null try for server scope
    	if (StringUtils.isNotEmpty(packageName)) {	
    		// first check for package scope value
    		if (PackageVariables.getInstance().getDecryptedValue(packageName, key) != null) {
    			return PackageVariables.getInstance().getDecryptedValue(packageName, key);
    		}
    	}

		// if key is not present at package scope, get value from server scope
		return getDecryptedValue(key);
    }

    /**
     * Only the in-memory state is dropped; passwords held in the password store are not removed.
     */
    public static void shutdown() {
    	instance.globalVariables = null;
    	instance = null;
    }

    public int size() {
        return globalVariables.size();
    }

    public GlobalVariableValue get(String key){
        return globalVariables.get(key);
    }

    public String[] listKeys() {
        // The array is a snapshot; later puts and removes do not change it.
        return globalVariables.keySet().toArray(new String[size()]);

    }
    
    /**
     * Being an inner, non-static class, each value is tied to a `GlobalVariables` instance. The
     * one-argument constructor leaves `isSecure` false. For secure entries, `value` holds the
     * password-store handle, not the secret.
     */
    public class GlobalVariableValue {
    	private String value;
    	private boolean isSecure;
    	
    	public GlobalVariableValue(String value, boolean isSecure) {
    		this.value = value;
    		this.isSecure = isSecure;
    	}
    	
    	public GlobalVariableValue(String value) {
    		this.value = value;
    	}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isSecure() {
			return isSecure;
		}

		public void setSecure(boolean isSecure) {
			this.isSecure = isSecure;
		}
    }
    
    public void removeAll() throws PasswordManagerException {
    	// The map lock is held for the whole loop so that no other call can change the map
    	// mid-iteration.
    	synchronized (globalVariables) {
    	 Iterator iterator = globalVariables.entrySet().iterator();
    	 
         while (iterator.hasNext()) {
             Map.Entry<String, GlobalVariableValue> entry = (Map.Entry) iterator.next();
             GlobalVariableValue gvValue = entry.getValue();
             // Each secure entry's password is removed before its map entry. If `removePassword`
             // throws, the loop stops, and that entry and the later ones stay in the map.
             if( gvValue != null && gvValue.isSecure() ) {
                 String handle =  gvValue.getValue();
                 PasswordManager passman = OutboundPasswordStore.getStore();
     			passman.removePassword( handle );
             }
             iterator.remove(); // This way, throws no ConcurrentModificationException
         }
    	}
    }
}
