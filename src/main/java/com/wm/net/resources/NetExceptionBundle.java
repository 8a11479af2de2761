/*
 * Message table of the HTTP client: two string keys, 9301 and 9302, each paired in contents with
 * English text, under component "C".
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the HTTP client (facility 64).
 */
public class NetExceptionBundle extends B2BListResourceBundle {
  public static final String CANNOT_WRITE = String.valueOf(9301);
  /** The text takes the host as {0}. */
  public static final String HOST_NOT_ALLOWED = String.valueOf(9302);

  @Override
  public String getProdComponent(){return "C";}

  @Override
  public int getFacility(){return Debug2.FAC_NETSVC;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * The keys in the first column must equal the constants above for lookups to find these texts.
   */
  static final Object[][] contents = {
    {CANNOT_WRITE, "Cannot write the request body: the connection is already open."},
    {HOST_NOT_ALLOWED, "Host {0} is not in the allow list watt.net.http.ssrf.allowlist."}
  };
}
