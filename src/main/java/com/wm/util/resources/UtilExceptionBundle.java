/*
 * Maps five message keys, the numbers 9101 to 9105 as strings, to their texts for product
 * component C. Each constant is the key of one entry in contents, so entries are matched by key,
 * not by position.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the utilities (facility 18).
 */
public class UtilExceptionBundle extends B2BListResourceBundle {
  public static final String SERVER_NEEDS_RESTART = String.valueOf(9101);
  public static final String INVALID_LOCALNAME0 = String.valueOf(9102);
  public static final String INVALID_LOCALNAME1 = String.valueOf(9103);
  public static final String EMPTY_NAMESPACE_NAME = String.valueOf(9104);
  public static final String INVALID_LOCALNAME2 = String.valueOf(9105);

  @Override
  public String getProdComponent(){return "C";}

  @Override
  public int getFacility(){return Debug2.FAC_UTIL;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Only INVALID_LOCALNAME2 takes an argument, {0} being the rejected name.
   */
  static final Object[][] contents = {
    {INVALID_LOCALNAME0, "The local name is null"},
    {INVALID_LOCALNAME1, "The local name is empty"},
    {EMPTY_NAMESPACE_NAME, "The namespace name is empty"},
    {INVALID_LOCALNAME2, "The local name {0} is not a valid NCName"},
    {SERVER_NEEDS_RESTART, "The server must be restarted for the changes to take effect"}
  };
}
