/*
 * Holds the message table of the MIME package as a list resource bundle: each message key is a
 * code turned into a String, and contents pairs it with English text. Texts with {0} take the one
 * substitution that MimeDataException passes. The bundle reports component "S" and facility
 * Debug2.FAC_NETSVC.
 */
package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the MIME documents. INVALID_OPERATION_NOT_TSPACE and TSPACE_NOT_RELEASED are
 * passed on as message text, so they hold readable text instead of a number.
 */
public class MimeExceptionBundle extends B2BListResourceBundle {
  /**
   * Keys run from 9101 to 9111 and must match the first column of contents, where each is looked
   * up.
   */
  public static final String COULD_NOT_PARSE_STREAM = String.valueOf(9101);
  public static final String INVALID_ENCODING = String.valueOf(9102);
  public static final String UNKNOWN_CONTENT = String.valueOf(9103);
  public static final String INVALID_CONTENT_TYPE = String.valueOf(9104);
  public static final String CONTENT_TYPE_NULL_MISSING = String.valueOf(9105);
  public static final String INVALID_BODY_PART = String.valueOf(9106);
  public static final String INVALID_OBJECT = String.valueOf(9107);
  public static final String INPUT_DATA_BAD = String.valueOf(9108);
  public static final String COULD_NOT_GET_CONTENT = String.valueOf(9109);
  public static final String NULL_MIME_OBJECT = String.valueOf(9110);
  public static final String EXCEPTION = String.valueOf(9111);
  /**
   * These two have no row in contents; their value is the text itself.
   */
  public static final String INVALID_OPERATION_NOT_TSPACE = "The content is not stored in tspace";
  public static final String TSPACE_NOT_RELEASED = "The tspace storage of the content could not be released";

  @Override
  public String getProdComponent(){return "S";}

  @Override
  public int getFacility(){return Debug2.FAC_NETSVC;}

  /**
   * Returns the shared array itself, not a copy.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a key followed by its message text.
   */
  static final Object[][] contents = {
    {COULD_NOT_PARSE_STREAM, "Could not parse the MIME stream {0}"},
    {INVALID_ENCODING, "Invalid encoding: {0}"},
    {UNKNOWN_CONTENT, "Unknown content of type {0}"},
    {INVALID_CONTENT_TYPE, "Invalid content-type header"},
    {CONTENT_TYPE_NULL_MISSING, "The content is null or its content-type is missing"},
    {INVALID_BODY_PART, "Invalid body part"},
    {INVALID_OBJECT, "Invalid MIME object of class {0}"},
    {INPUT_DATA_BAD, "The input is neither a MIME message nor a body part"},
    {COULD_NOT_GET_CONTENT, "Could not get the content"},
    {NULL_MIME_OBJECT, "The MIME object is null"},
    {EXCEPTION, "MIME error: {0}"}
  };
}
