package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the utilities (facility 18).
 */
public class UtilExceptionBundle extends B2BListResourceBundle {
  public static final String SERVER_NEEDS_RESTART = String.valueOf(9101);

  @Override
  public String getProdComponent(){return "C";}

  @Override
  public int getFacility(){return 18;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
    {SERVER_NEEDS_RESTART, "The server must be restarted for the changes to take effect"}
  };
}
