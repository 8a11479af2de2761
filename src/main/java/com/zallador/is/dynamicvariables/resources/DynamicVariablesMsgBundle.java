/*
 * Catalogue of log message patterns for the dynamic-variables code. Each int constant is a message
 * id, and contents pairs that id's decimal string with a pattern whose {n} slots are filled by
 * position. ListResourceBundle looks entries up by String key, so id 7 is found under "7".
 * getContents hands the table to the bundle.
 */
package com.zallador.is.dynamicvariables.resources;

import java.util.ListResourceBundle;

/**
 * Ids below 60 cover configuration, password, asset, messaging and ACL messages; ids from 101
 * cover license, email listener, application property, encryption and security messages.
 */
public class DynamicVariablesMsgBundle extends ListResourceBundle {
    /**
     * {0} is the missing key, {1} the configuration file.
     */
    public static final int IDATAXML_KEY_NOT_FOUND = 1;

    /**
     * {0} is the record name, {1} the configuration file.
     */
    public static final int IDATAXML_RECORD_NOT_FOUND = 2;

    /**
     * processVariables logs this with the key and then the XML file name before skipping that key.
     */
    public static final int XML_KEY_NOT_FOUND = 3;

    /**
     * {0} is the configuration file name.
     */
    public static final int CFG_FILE_NOT_FOUND = 4;

    public static final int CM_KEY_INVALID = 5;

    /**
     * {0} names what lacks the element, {1} the missing element.
     */
    public static final int XML_ELEMENT_MISSING = 6;

    /**
     * processVariables passes file, old value, new value and key in that order, matching {0} to
     * {3}; for masked keys both values arrive as asterisks.
     */
    public static final int PROPERTY_CHANGED = 7;

    /**
     * {0} is the password handle that was set.
     */
    public static final int PASSWORD_CHANGED = 8;

    /**
     * The pattern shows {1} before {0}: the first argument is the file, the second the property.
     */
    public static final int PROPERTY_MISSING = 9;

    /**
     * {0} is the token, {1} the kind of key, {2} the key itself; the property is then ignored.
     */
    public static final int UNEXPECTED_KEY_TOKEN = 10;

    /**
     * {0} is the key whose new password is null or empty.
     */
    public static final int NEW_PASSWORD_IS_NULL = 11;

    /**
     * {0} is the key, {1} the exception text.
     */
    public static final int PASSWORD_UPDATE_FAILED = 12;

    public static final int UNRECOGNIZED_PASSWORD_KEY = 13;

    /**
     * Takes no arguments; the pattern says log output goes to standard output instead.
     */
    public static final int LOG_FILE_ERR = 14;

    /**
     * {0} names what no template file was found for.
     */
    public static final int TEMPLATE_FILE_NOT_FOUND = 15;

    /**
     * {0} is the location of the template file that will be used.
     */
    public static final int TEMPLATE_FILE_FOUND = 16;

    /**
     * {0} is the handle absent from the password store.
     */
    public static final int MISSING_PASSWORD_HANDLE = 17;

    public static final int MISSING_ENABLED_KEYWORD = 18;

    /**
     * {0} is the property key, {1} the indicator.
     */
    public static final int HEALTHINDICATOR_KEY_MALFORMED = 19;

    public static final int HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND = 20;

    public static final int HEALTHINDICATOR_NOT_FOUND = 21;

    /**
     * {0} is the messaging alias, {1} the key.
     */
    public static final int MESSAGING_KEY_NOT_FOUND = 22;

    /**
     * {0} is the alias, {1} the key.
     */
    public static final int CONSUL_KEY_NOT_FOUND = 23;

    public static final int USER_PASSWORD_CHANGED = 24;

    public static final int CORE_PACKAGES_NOT_ALLOWED = 25;

    public static final int PACKAGE_MANIFEST_NOTFOUND = 26;

    public static final int PACKAGE_INVALID_KEY_VALUE = 27;

    public static final int PACKAGE_MANIFEST_WRITE_ERROR = 28;

    public static final int PACKAGE_MANIFEST_IOERROR = 29;

    public static final int PACKAGE_MANIFEST_FORMAT_ERROR = 30;

    /**
     * {0} is the file, {1} the new asset.
     */
    public static final int CFG_FILE_NOT_CREATED = 31;

    /**
     * {0} is the asset, {1} the exception.
     */
    public static final int CFG_FILE_CREATE_ERROR = 32;

    /**
     * {0} lists the required values absent from the supplied properties.
     */
    public static final int REQUIRED_VALUES_MISSING = 33;

    public static final int PROTOCOL_INVALID = 34;

    /**
     * {0} is the messaging alias; the pattern names UM and BROKER as the accepted types.
     */
    public static final int MESSAGING_TYPE_INVALID = 36;

    /**
     * {0} is the additional broker alias that was found.
     */
    public static final int NON_SINGLETON_BROKER_ALIAS = 37;

    public static final int CFG_FILE_ACCESS_ERROR = 38;

    public static final int SECRET_FILE_READING_ERROR = 39;

    public static final int IS_PROCESSOR_CNF_READING_ERROR = 40;

    public static final int CFG_FOLDER_NOT_CREATED = 41;

    public static final int JDBC_FUNCTION_CFG_NOT_FOUND = 42;

    /**
     * {0} is the permission, {1} what it is set for, {2} the value it is set to.
     */
    public static final int ACL_PERMISSION_ADDED = 43;

    public static final int GROUP_CREATED = 44;

    public static final int GROUP_USERS_ADDED = 45;

    /**
     * {0} is the group, {1} the list, {2} the ACL.
     */
    public static final int ACL_GROUP_ADDED = 46;

    public static final int UNRECOGNIZED_ASSET_INFO_KEY = 47;

    public static final int UNRECOGNIZED_PROCESSOR_INFO_KEY = 48;

    public static final int NO_MATCHING_PROCESSOR_FOR_TYPE = 49;

    public static final int NO_MATCHING_PROCESSORS_FOR_CATEGORY = 50;

    public static final int LDAP_SERVER_NO_GROUP_SET = 51;

    /**
     * {0} is the asset; the pattern lists the accepted states.
     */
    public static final int ASSET_INVALID_STATE = 56;

    public static final int INVALID_LICENSE_FILE = 101;

    public static final int EXPIRED_LICENSE_FILE = 102;

    public static final int NO_MICROSERVICES = 103;

    public static final int NO_DYNAMIC_VARIABLES_PROCESSING = 104;

    public static final int LICENSE_FILE_MISSING = 105;

    /**
     * {0} is the file that could not be written, {1} the license file that then cannot be used.
     */
    public static final int CANT_WRITE_LICENSE_FILE = 106;

    /**
     * {0} is the source file, {1} the destination.
     */
    public static final int COPIED_LICENSE_FILE = 107;

    public static final int UNABLE_TO_PARSE_LICENSE_FILE = 123;

    public static final int NO_INFO_IN_LICENSE_FILE = 124;

    public static final int LICENSE_FILE_SIGNATURE_MISMATCH = 125;

    /**
     * {0} is the new alias lacking email properties.
     */
    public static final int EMAIL_LISTENER_PROPS_MISSING = 108;

    public static final int EMAIL_LISTENER_ALIAS_ADDED = 109;

    public static final int EMAIL_LISTENER_CONFIG_ADDED = 110;

    public static final int MISSING_PROPERTIES_FILE = 111;

    /**
     * {0} is the property, {1} the old value, {2} the new value.
     */
    public static final int PROPERTY_VALUE_CHANGED = 112;

    public static final int TEMPLATE_FILE_MERGING = 113;

    public static final int TEMPLATE_FILE_BEGIN_MERGING = 114;

    public static final int TEMPLATE_FILE_END_MERGING = 115;

    /**
     * {0} is a key outside the assetType.alias.property form; such keys are left out of
     * processing.
     */
    public static final int BAD_KEY_FORMAT = 116;

    public static final int PACKAGE_CONFIG_DOESNT_EXIST = 117;

    /**
     * {0} is the package, {1} the exception.
     */
    public static final int PASS_MAN_CREATION_ERROR = 118;

    public static final int CANNOT_START_SERVER = 119;

    public static final int INVALID_LICENSE_FILE_ROOT_CAUSE = 120;

    public static final int NO_PERMISSIONS_LICENSE_FILE = 121;

    /**
     * {0} names the encryption used for configuration variables.
     */
    public static final int ENCRYPTION_KEY = 122;

    public static final int ENDPOINT_PROTOCOL_PROCESS_ERROR = 123;

    /**
     * {0} is the rejected value; the pattern accepts PROD or DEV.
     */
    public static final int WRONG_SECURITY_PROFILE = 124;

    public static final int CUSTOM_SECURITY_FILE_PROCESSING_ISSUE = 125;

    public static final int CUSTOM_SECURITY_FILE_NOT_FOUND = 126;

    /**
     * The pattern is just {0}, so the argument becomes the whole message; handlePassword logs
     * exception text this way.
     */
    public static final int DEBUG_MSG = 9999;

    /**
     * Row order carries no meaning; each row is a key built with Integer.toString, so it matches a
     * constant's decimal form, followed by its pattern.
     */
    static final Object[][] contents = new Object[][] {
        { Integer.toString(11), "Password cannot be NULL or empty for key {0}" },
        { Integer.toString(12), "Update Password failed for key {0}; Exception={1}" },
        { Integer.toString(13), "Unrecognized password key {0}" }, { Integer.toString(1), "Property corresponding to key {0} not found in configuration file {1}." },
        { Integer.toString(2), "Record {0} not found in configuration file {1}." }, { Integer.toString(3), "Property corresponding to key {0} not found in XML file {1}." },
        { Integer.toString(4), "Configuration file {0} not found." }, { Integer.toString(41), "Configuration folder {0} could not be created." },
        { Integer.toString(38), "Error accessing configuration file {0}." }, { Integer.toString(5), "CacheManager key is not valid: {0}." },
        { Integer.toString(6), "{0} does not have a {1} element." }, { Integer.toString(7), "Changed property in {0}. Old value: {1}. New value: {2}. Configuration variable key: {3}." },
        { Integer.toString(8), "Set password in secure password store. Password handle: {0}" }, { Integer.toString(9), "Property {1} is missing in {0}." },
        { Integer.toString(10), "Unexpected token \"{0}\" found in {1} key: {2}. Ignoring this property." },
        { Integer.toString(14), "Unable to write to logs/configurationvariables.log. Configuration variables log messages will be written to the standard output stream." },
        { Integer.toString(15), "No configuration variables template files found for {0}." },
        { Integer.toString(16), "Configuration variables template file found at {0} will be used for processing." },
        { Integer.toString(17), "Encryptor is creating password handle because the given password handle {0} does not exist in the password store." },
        { Integer.toString(18), "HealthIndicator configuration for indicator {0} missing element 'enabled'." },
        { Integer.toString(19), "HealthIndicator property key {0} for indicator {1} malformed." },
        { Integer.toString(20), "HealthIndicator property key {0} for indicator {1} not found." }, { Integer.toString(21), "HealthIndicator {0} not found in configuration file." },
        { Integer.toString(22), "Messaging alias {0} key {1} not found in configuration file." },
        { Integer.toString(23), "Consul alias {0} key {1} not found in configuration file." },
        { Integer.toString(31), "Configuration file {0} for the new asset {1} could not be created." },
        { Integer.toString(32), "Error creating a configuration file for the new asset {0}, exception: {1}." },
        { Integer.toString(33), "Required values {0} missing from the properties supplied for configuration." },
        { Integer.toString(34), "Protocol {0} is not valid and cannot be used." },
        { Integer.toString(36), "Type is invalid for messaging alias {0}. Can only be UM or BROKER." },
        { Integer.toString(37), "Only one broker alias can exist at the time. Found another broker alias {0}." },
        { Integer.toString(40), "Exception while loading processors.cnf: {0}." }, { Integer.toString(39), "Exception occurred while reading secret file {0}." },
        { Integer.toString(42), "Configuration file for JDBC Function alias {0} not found. Skipping this alias." },
        { Integer.toString(43), "Setting {0} permission for {1} to {2}." }, { Integer.toString(47), "Unrecognized asset info parameter key: {0}." },
        { Integer.toString(48), "Unrecognized processor info parameter key: {0}" },
        { Integer.toString(49), "There is no registered processor for type {0}. Please use a different type." },
        { Integer.toString(50), "There are no registered processors for category {0}. Please use a different category." },
        { Integer.toString(51), "LDAP server definition {0} does not have group set. You must set this property for ACL mappings to work correctly." },
        { Integer.toString(56), "Not a valid state for an asset {0}. Valid values are 'Enabled', 'Disabled', 'Suspended', 'Not applicable' and 'Unknown'." },
        { Integer.toString(101), "License file {0} is not valid." },
        { Integer.toString(102), "License file {0} is expired." },
        { Integer.toString(120), "Issue encountered trying to parse the license file: {0}" },
        { Integer.toString(103), "License file {0} is not enabled for the Microservices functionality." },
        { Integer.toString(104), "Unable to perform configuration variables processing because license does not include Microservices." },
        { Integer.toString(105), "License file {0} does not exist or permissions are missing for it. Cannot use this license file." },
        { Integer.toString(121), "License file {0} exists but permissions are missing to be able to read it. Cannot use this license file." },
        { Integer.toString(106), "Unable to write license file {0}. Cannot use the license file {1}." },
        { Integer.toString(107), "Successfully copied source license file {0} to destination {1}." },
        { Integer.toString(123), "License file {0} is not readable." }, { Integer.toString(124), "No license info in license file {0}." },
        { Integer.toString(125), "Checksum failed for license file {0}." }, { Integer.toString(24), "Changed password for user {0}." },
        { Integer.toString(25), "Changing core package active state not allowed for {0}." }, { Integer.toString(26), "Manifest file for package {0} not found." },
        { Integer.toString(27), "Only 'true' or 'false' allowed for package {0}, found {1}." },
        { Integer.toString(28), "Error writing Manifest file for package {0}, exception: {1}." },
        { Integer.toString(29), "Error reading Manifest file for package {0}, exception: {1}." },
        { Integer.toString(30), "Encountered format error in Manifest file for package {0}, exception: {1}." },
        { Integer.toString(108), "Email application properties missing for new alias {0}" },
        { Integer.toString(109), "New Email listener alias {0} added" },
        { Integer.toString(110), "New Email listener config file added to package {0} location {1}" },
        { Integer.toString(111), "Applications property file {0} not found." },
        { Integer.toString(112), "Application property {0} value replaced: old value={1}, new value={2}" },
        { Integer.toString(113), "Merging Application property file {0}" }, { Integer.toString(114), "Begin merging Application property files." },
        { Integer.toString(115), "End merging Application property files." }, { Integer.toString(44), "Group {0} created." },
        { Integer.toString(45), "Added users {0} to group {1}." }, { Integer.toString(46), "Group {0} added to {1} list of ACL {2}." },
        { Integer.toString(116), "Property key {0} does not conform to the standard assetType.alias.property format and is excluded from processing." },
        { Integer.toString(117), "Config folder for package {0} does not exist. Package may be missing, or its structure corrupted." },
        { Integer.toString(118), "There was an error creating password manager for packge {0}. Exception: {1}." },
        { Integer.toString(119), "The license provided is invalid or cannot be read. Remove application.properties file or provide a valid MSR license." },
        { Integer.toString(122), "Configuration Variables are encrypted using {0}." }, { Integer.toString(9999), "{0}" },
        { Integer.toString(123), "There was an error with processing and saving the configuration file for config record {0} with password handle {1} and template file {2}. More details: {3}" },
        { Integer.toString(124), "Security profile value {0} is invalid. The value must be PROD or DEV." },
        { Integer.toString(125), "Processing the custom-security.properties file failed." },
        { Integer.toString(126), "The custom-security.properties file was not found." } };

    /**
     * Returns the shared static table itself; ListResourceBundle reads it to build its lookup on
     * first use.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
