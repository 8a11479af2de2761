package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of the TLS socket factory and its listeners (facility 6).
 */
public class ServerListenerExceptionBundle extends B2BListResourceBundle {
  public static final String KEY_STORE_EMPTY = String.valueOf(9401);
  public static final String KEY_ALIAS_EMPTY = String.valueOf(9402);
  public static final String TRUST_STORE_EMPTY = String.valueOf(9403);
  public static final String NO_PEER_CERT_CHAIN = String.valueOf(9404);
  public static final String PURPOSE_VERIFICATION_FAILED = String.valueOf(9405);
  /** The text takes the value as {0} and the property name as {1}. */
  public static final String CIHPERS_FILE_NOTFOUND = String.valueOf(9406);
  /** The text takes the certificate's common name as {0} and the host as {1}. */
  public static final String HOSTNAME_VERIFICATION_FAILED = String.valueOf(9407);

  @Override
  public String getProdComponent(){return "S";}

  @Override
  public int getFacility(){return Debug2.FAC_SSL;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
    {KEY_STORE_EMPTY, "No keystore is set for the TLS listener."},
    {KEY_ALIAS_EMPTY, "No key alias is set for the TLS listener."},
    {TRUST_STORE_EMPTY, "No truststore is set for the TLS listener."},
    {NO_PEER_CERT_CHAIN, "The client sent no certificate chain, but one is required."},
    {PURPOSE_VERIFICATION_FAILED, "The peer certificate's extended key usage does not allow TLS server authentication."},
    {CIHPERS_FILE_NOTFOUND, "Cipher suite file {0} named by {1} was not found."},
    {HOSTNAME_VERIFICATION_FAILED, "The certificate of {0} does not match the host {1}."}
  };
}
