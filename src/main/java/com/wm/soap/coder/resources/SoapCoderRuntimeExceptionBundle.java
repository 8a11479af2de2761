/*
 * Supplies the SOAP coders' message texts by key, with the component and facility their message
 * IDs are built from.
 */
package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the SOAP coders.
 */
public class SoapCoderRuntimeExceptionBundle extends B2BListResourceBundle {
  /** {0} is the rejected text. */
  public static final String INVALID_DATE_PATTERN = String.valueOf(9101);

  @Override
  public String getProdComponent(){return "S";}

  @Override
  public int getFacility(){return Debug2.FAC_SOAP;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row pairs a key with its text; getContents returns this array itself.
   */
  static final Object[][] contents = {
    {INVALID_DATE_PATTERN, "Invalid date {0}: the pattern is yyyy-MM-dd"}
  };
}
