package com.wm.util.coder.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the document coders.
 */
public class CoderExceptionBundle extends B2BListResourceBundle {
  /** {0} is the document type. */
  public static final String PROTOBUF_CODER_NO_DESCRIPTOR = String.valueOf(9101);
  /** {0} is the field's Java type, {1} the key, {2} the document type and {3} the cause. */
  public static final String PROTOBUF_CODER_UNSUPPORTED_DATATYPE = String.valueOf(9102);

  @Override
  public String getProdComponent(){return "S";}

  @Override
  public int getFacility(){return Debug2.FAC_CODER;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
    {PROTOBUF_CODER_NO_DESCRIPTOR, "Document type {0} has no protocol buffers descriptor"},
    {PROTOBUF_CODER_UNSUPPORTED_DATATYPE, "Field {1} of document type {2} takes a value of type {0}: {3}"}
  };
}
