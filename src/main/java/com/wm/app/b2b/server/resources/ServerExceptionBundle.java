/*
 * Supplies the server component's error and status message templates to the B2BListResourceBundle
 * base class, keyed by numeric codes held as strings. Each public constant is a key such as
 * "9101", produced by String.valueOf. Each row of contents pairs one key with an English template
 * whose {0}, {1} placeholders are filled by argument position. getContents hands that table to the
 * base class, while getProdComponent and getFacility supply the component letter "S" and the
 * Debug2 server-core facility for this bundle. Adding a message takes both a new constant and a
 * matching row in contents.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Resource bundle for messages within the server component.
 */
public class ServerExceptionBundle extends B2BListResourceBundle {
  /**
   * Keys are strings, not ints: String.valueOf(9101) yields "9101", so lookups must use these
   * constants or the same decimal text. The numbers from 9101 up also key ServiceExceptionBundle
   * with different texts, so a bare number does not identify a message unless the bundle is known.
   */
  public static final String USER_DOES_NOT_EXIST = String.valueOf(9101);
  public static final String NO_PKGNAME_SPECIFIED = String.valueOf(9102);
  /**
   * Kept apart from NO_PKGNAME_SPECIFIED: that key reports a missing package name, this one a
   * missing package.
   */
  public static final String NO_PKG_SPECIFIED = String.valueOf(9103);
  public static final String NO_LISTENER_SPECIFIED = String.valueOf(9104);
  public static final String NO_LISTENER_FACT_SPECIFIED = String.valueOf(9105);
  /**
   * Its template takes two arguments in order: {0} is what identifies the factory and {1} is the
   * package it is already registered in.
   */
  public static final String LISTENER_FACT_REGED = String.valueOf(9106);
  public static final String REG_FACT_WITH_INVALID_KEY = String.valueOf(9107);
  public static final String REG_LISTENER_WITH_INVALID_KEY = String.valueOf(9108);
  /**
   * The single argument {0} is the key that is already taken.
   */
  public static final String LISTENER_REGED_WITH_KEY = String.valueOf(9109);
  public static final String FAILED_UPDATE_LISTENER_CONFIG = String.valueOf(9110);
  public static final String COULD_NOT_UPDATE_CONFIG = String.valueOf(9111);
  public static final String SVC_UNABLE_BIND_XNLDATA = String.valueOf(9112);
  public static final String NO_VALID_ACTIVE_PKG = String.valueOf(9113);
  public static final String PKG_DIR_NOT_EXIST = String.valueOf(9114);
  public static final String PKG_NOT_EXIST = String.valueOf(9115);
  public static final String UNABLE_LOCATE_COMPILER = String.valueOf(9116);
  public static final String UNABLE_SAVE_FILE = String.valueOf(9117);
  public static final String CANNOT_GET_SESSION = String.valueOf(9118);
  public static final String SRV_NO_THREAD = String.valueOf(9119);
  /**
   * The template expects the maximum as argument 0 and the minimum as argument 1, so callers must
   * pass them in that order; for example max 0 and min 5 give "max=0, min=5".
   */
  public static final String THREADPOOLERR1 = String.valueOf(9120);
  public static final String REPO4_LOCAL_CFG_ERR = String.valueOf(9121);
  /**
   * Arguments are the package name as {0} and the list of missing assets as {1}.
   */
  public static final String PKG_PARTIAL_LOAD_MISSING = String.valueOf(9123);
  /**
   * Takes three arguments: the package being reloaded, the asset already registered, and the
   * package that holds it.
   */
  public static final String PKG_PARTIAL_LOAD_ALREADY_LOADED = String.valueOf(9124);
  /**
   * This key and the next three each give one reason a primary-port change is refused: the port is
   * not in the WmRoot package, is not enabled, is not HTTP or HTTPS, or is not a standard port.
   */
  public static final String PRIMARY_LISTENER_PKG_WMROOT = String.valueOf(9125);
  public static final String PRIMARY_LISTENER_ENABLED = String.valueOf(9126);
  public static final String PRIMARY_LISTENER_PROTOCOL = String.valueOf(9127);
  public static final String PRIMARY_LISTENER_TYPE = String.valueOf(9128);
  //9129
  public static final String PACKAGE_SIZE_LIMIT = String.valueOf(9129);
  //9130
  public static final String RUN_GLOBAL_IP_SVC_ERROR = String.valueOf(9130);
  //9131
  public static final String RUN_SVC_ERROR = String.valueOf(9131);
  //9132
  public static final String SYSTEM_TASK_CREATE_ERROR = String.valueOf(9132);
  //9133
  public static final String REFERENCE_DATA_CREATED = String.valueOf(9133);
  //9134
  public static final String REFERENCE_DATA_UPDATED = String.valueOf(9134);
  //9135
  public static final String INPUT_NULL_EMPTY = String.valueOf(9135);
  //9136
  public static final String INPUT_ALLOWED_VALUES = String.valueOf(9136);
  //9137
  public static final String COLUMN_EMPTY_VALUE = String.valueOf(9137);
  //9138
  public static final String MATCH_CRITERIA_ERROR = String.valueOf(9138);
  //9139
  public static final String MATCH_CRITERIA_INVALID_OPERATOR = String.valueOf(9139);
  //9140
  public static final String MATCH_CRITERIA_DATE_ERROR_1 = String.valueOf(9140);
  //9141
  public static final String MATCH_CRITERIA_DATE_ERROR_2 = String.valueOf(9141);
  //9142
  public static final String REFERENCE_DATA_FILE_ERROR_1 = String.valueOf(9142);
  //9143
  public static final String REFERENCE_DATA_FILE_ERROR_2 = String.valueOf(9143);
  //9144
  public static final String REFERENCE_DATA_FILE_ERROR_3 = String.valueOf(9144);
  //9145
  public static final String REFERENCE_DATA_FILE_ERROR_4 = String.valueOf(9145);
  //9146
  public static final String REFERENCE_DATA_FILE_ERROR_5 = String.valueOf(9146);
    //9147
  public static final String REFERENCE_DATA_FILE_ERROR_6 = String.valueOf(9147);
    //9148
  public static final String REFERENCE_DATA_FILE_ERROR_7 = String.valueOf(9148);
  //9149
  public static final String REFERENCE_DATA_FILE_SIZE = String.valueOf(9149);
  //9150
  public static final String REFERENCE_DATA_FILE_INVALID_INDEX = String.valueOf(9150);
  //9151
  public static final String GENERIC_ERROR = String.valueOf(9151);
  /**
   * ServiceExceptionBundle returns the same letter "S"; the two bundles differ in facility.
   */
  @Override
  public String getProdComponent(){return "S";}

  /**
   * Marks this bundle's messages with the server-core facility rather than the service facility
   * used by ServiceExceptionBundle.
   */
  @Override
  public int getFacility(){return Debug2.FAC_SERVERCORE;}

  /**
   * Returns the one static table itself rather than a copy, so every instance and every caller
   * shares the same array, and its rows must not be altered by whoever receives them.
   */
  @Override
  public Object[][] getContents() {
    // Refers to the field declared below; that works because it is read only when the method runs,
    // after class initialization has built the table.
    return contents;
  }

  /**
   * Must stay below the key constants: they are not compile-time constants because String.valueOf
   * runs during class initialization, and static fields are set top to bottom, so a table placed
   * above them would capture null keys. Each row is {key, template}; templates take arguments by
   * position, and several, such as the 9102 entry, take none.
   */
  static final Object[][] contents = {
    {USER_DOES_NOT_EXIST, "User does not exist: {0}" },
    {NO_PKGNAME_SPECIFIED, "No package name specified" },
    {NO_PKG_SPECIFIED, "Package not provided" },
    {NO_LISTENER_SPECIFIED, "A listener must be provided" },
    {NO_LISTENER_FACT_SPECIFIED, "A listener factory must be provided" },
    {LISTENER_FACT_REGED, "A listener factory with {0} is already registered in the {1} package" },
    {REG_FACT_WITH_INVALID_KEY, "Attempted to register a factory with an invalid identifying key" },
    {REG_LISTENER_WITH_INVALID_KEY, "Attempted to register a listener with an invalid identifying key" },
    {LISTENER_REGED_WITH_KEY, "A listener is already registered with the key {0}.  The existing listener must be unregistered first" },
    {FAILED_UPDATE_LISTENER_CONFIG, "Failed to update listener configuration information"},
    {COULD_NOT_UPDATE_CONFIG, "Unregistration failed, could not update the configuration"},
    {SVC_UNABLE_BIND_XNLDATA, "Service {0} unable to bind incoming XML data" },
    // 9113...
    {NO_VALID_ACTIVE_PKG, "No Valid Active Packages" },
    {PKG_DIR_NOT_EXIST, "Package directory for {0} does not exist" },
    {PKG_NOT_EXIST, "Package {0} does not exist" },
    // 9116...
    {UNABLE_LOCATE_COMPILER, "Unable to locate or start compiler" },
    {UNABLE_SAVE_FILE, "Unable to save file {0} for {1}" },
    {CANNOT_GET_SESSION, "ServerReferenceManager can't get session to access object cache" },
    {SRV_NO_THREAD, "Unable to allocate a new thread in the time specified" },
    {THREADPOOLERR1, "Can not set thread pool max to zero or less than min, max={0}, min={1}"},
    {REPO4_LOCAL_CFG_ERR, "Repository config file repository4.cnf not found."},
    {PKG_PARTIAL_LOAD_MISSING, "{0} package not reloaded; missing the following assets: {1}"},
    {PKG_PARTIAL_LOAD_ALREADY_LOADED, "{0} package not reloaded. {1} already registered in {2}"},
    {PRIMARY_LISTENER_PKG_WMROOT,"Primary port change failed. The primary port must be a port associated with the WmRoot package."},
    {PRIMARY_LISTENER_ENABLED,"Primary port change failed. The primary port must be an enabled port."},
    {PRIMARY_LISTENER_PROTOCOL,"Primary port change failed. The primary port must be an HTTP or HTTPS port."},
    {PRIMARY_LISTENER_TYPE,"Primary port change failed. The primary port must be a standard port."},
    {PACKAGE_SIZE_LIMIT,"Package size exceeds limit set by watt.server.package.maxSizeMB"},
    {RUN_GLOBAL_IP_SVC_ERROR,"Unable to execute the service {0}"},
    {RUN_SVC_ERROR,"Exception while executing the service {0} : {1}"},
    {SYSTEM_TASK_CREATE_ERROR,"Unable to create a system task for the service because of an invalid polling interval"},
    {REFERENCE_DATA_CREATED,"{0} created in the {1} package successfully."},
    {REFERENCE_DATA_UPDATED,"{0} updated in the {1} package successfully."},
    {INPUT_NULL_EMPTY,"Invalid input: {0} cannot be null or empty."},
    {INPUT_ALLOWED_VALUES,"Input error: For {0} allowed values are {1}."},
    {COLUMN_EMPTY_VALUE,"Invalid input: '{columnNames}' array has one or more empty values."},
    {MATCH_CRITERIA_ERROR,"Invalid input: {0} cannot be null or empty for {1}."},
    {MATCH_CRITERIA_INVALID_OPERATOR,"Invalid input: The {0} operator is not allowed for comparing the {1} values."},
    {MATCH_CRITERIA_DATE_ERROR_1,"Invalid date format {0}. Error: {1}."},
    {MATCH_CRITERIA_DATE_ERROR_2,"Invalid date format: Unable to convert  {0} with the {1} date format."},
    {REFERENCE_DATA_FILE_ERROR_1,"File access failed: {0}."},
    {REFERENCE_DATA_FILE_ERROR_2,"Invalid input: The reference data file cannot be empty."},
    {REFERENCE_DATA_FILE_ERROR_3,"Invalid reference data file. The number of columns in the reference data file does not match the number of input column names."},
      {REFERENCE_DATA_FILE_ERROR_4," Invalid file type. Provide a text or CSV file with tabular data."},
    {REFERENCE_DATA_FILE_ERROR_5,"Invalid reference data file uploaded: Empty column description or space in column description."},
      {REFERENCE_DATA_FILE_ERROR_6,"Column(s) not found: {0} does not correspond to any column in the reference data file."},
      {REFERENCE_DATA_FILE_ERROR_7,"Invalid reference data file uploaded. Empty data records."},
    {REFERENCE_DATA_FILE_SIZE,"The reference data file size exceeds the maximum allowed file size."},
    {REFERENCE_DATA_FILE_INVALID_INDEX,"Invalid input: startIndex cannot be greater than endIndex."},
    {GENERIC_ERROR,"Error: {0}"}
  };

}
