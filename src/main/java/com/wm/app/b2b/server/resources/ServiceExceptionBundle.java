/*
 * Supplies service-invocation error message templates to B2BListResourceBundle, pairing numeric
 * string keys with English text in contents. Its keys reuse the numbers 9101 to 9114 found in
 * ServerExceptionBundle with different meanings. It reports the Debug2 service facility instead of
 * server core.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

public class ServiceExceptionBundle extends B2BListResourceBundle {
  /**
   * Keys are decimal strings such as "9101", built by String.valueOf when the class is
   * initialized.
   */
  public static final String MISSING_INVOKE_ATTRS = String.valueOf(9101);
  public static final String SVC_NOT_OPERATIONAL = String.valueOf(9102);
  public static final String NO_PARAMETER = String.valueOf(9103);
  public static final String PARAMETER_NO_NAME = String.valueOf(9104);

  /**
   * Its template takes the argument as {0} and the procedure name as {1}.
   */
  public static final String JDBCHELPER_UNKNOWN_RETURN_TYPE = String.valueOf(9105);

  public static final String SVC_ENTRY_NULL = String.valueOf(9106);
  public static final String SPEC_CANNOT_BE_INVOKED = String.valueOf(9107);

  /**
   * The four transaction keys from 9108 to 9111 have fixed texts with no placeholders.
   */
  public static final String TX_NONEXIST_TID = String.valueOf(9108);
  public static final String TX_EXPIRED_TRANS = String.valueOf(9109);
  public static final String TX_EXPIRED_ON_EXEC = String.valueOf(9110);
  public static final String TX_EXPIRED_AFTER_EXEC = String.valueOf(9111);
  public static final String SVC_EXCEEDED_REDELIVERY = String.valueOf(9112);
  public static final String SVC_HTTP_METHOD_NOT_ALLOWED = String.valueOf(9113);
  /**
   * The template takes the service name as its one argument.
   */
  public static final String SVC_MAX_CONCURRENT_REQUESTS_REACHED = String.valueOf(9114);

  @Override
  public String getProdComponent(){return "S";}

  @Override
  public int getFacility(){return Debug2.FAC_SERVICE;}

  @Override
  public Object[][] getContents() {
    // Returns the shared static array itself, so callers must not change its rows.
    return contents;
  }

  /**
   * Built during class initialization after the key constants above it, which is why it must stay
   * below them; placed earlier, its rows would hold null keys.
   */
  static final Object[][] contents = {
    {MISSING_INVOKE_ATTRS, "Missing invoke attributes: {0}" },
    {SVC_NOT_OPERATIONAL, "Service ''{0}'' is not operational. To run this service, first recompile the Java source." },
    {NO_PARAMETER, "No parameter named {0}" },
    {PARAMETER_NO_NAME, "Parameter {0} has no name" },
    {JDBCHELPER_UNKNOWN_RETURN_TYPE, "Return type for arg {0} of procedure {1} has unknown return type.  Cannot continue with procedure invocation."},
    {SVC_ENTRY_NULL, "Service Entry is NULL"},
    {SPEC_CANNOT_BE_INVOKED, "Service Specifications cannot be invoked"},
    {TX_NONEXIST_TID, "Nonexistent transaction id"},
    {TX_EXPIRED_TRANS, "Expired transaction"},
    {TX_EXPIRED_ON_EXEC,"Expired during execution"},
    {TX_EXPIRED_AFTER_EXEC,"Expired after execution"},
    {SVC_EXCEEDED_REDELIVERY,"Service exceeded redelivery count"},
    {SVC_HTTP_METHOD_NOT_ALLOWED,"Method {0} is not allowed for service {1}"},
    {SVC_MAX_CONCURRENT_REQUESTS_REACHED, "Service unavailable. The number of concurrent requests for the service {0} has reached the maximum limit. Wait for some time, or contact your system administrator."}
  
  };

}
