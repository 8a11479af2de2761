/*
 * Holds string constants for global variables: request and response field names, the config file
 * location, the password-handle prefix, and scope prefixes.
 */
package com.wm.util;

public class GlobalVariablesConstants {

	public static final String PACKAGE_NAME = "packageName";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String IS_SECURE = "isSecure";
    public static final String CONFIG_DIR = "config";
	public static final String CONFIG_FILENAME = "globalVariables.cnf";
	public static final String GLOBAL_VARIABLES = "globalVariables";
	/**
	 * `GlobalVariables.createHandle` puts this before the key to name a secure value in the
	 * password store.
	 */
	public static final String HANDLE_PREFIX = "gvhandle.";
    
	public static final String MESSAGE = "message";
	public static final String STATUS = "status";
	public static final String ERROR = "Error";
	public static final String SUCCESS = "Success";
	
	public static final String SPECIAL_CHAR_LIST = "? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";
	
	/**
	 * `GlobalVariables.getDecryptedValue(packageName, key)` strips these prefixes to choose the
	 * scope; keys with neither use the package-then-server fallback.
	 */
	public static final String SERVER_SCOPE_PREFIX = "server:";
	
	public static final String PACKAGE_SCOPE_PREFIX = "package:";
	
	public static final String PASSWORD_FIELD_ASTERISKS = "*****";
	
	public static final String GLOBAL_VARIABLE_PROCESSOR_TYPE = "globalVariable";

	/**
	 * These expand to "globalVariable.server." and "globalVariable.package.".
	 */
	public static final String ASSET_GLOBALVAR_SERVER_SCOPE_PREFIX = GLOBAL_VARIABLE_PROCESSOR_TYPE+".server.";

	public static final String ASSET_GLOBALVAR_PACKAGE_SCOPE_PREFIX = GLOBAL_VARIABLE_PROCESSOR_TYPE+".package.";


}
