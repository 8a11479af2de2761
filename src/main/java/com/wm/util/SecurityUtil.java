package com.wm.util;

/**
 * Utility class to enable Webmethods Security parameters
 */
public class SecurityUtil {

    //FIPS Related Constants
    public static final String TLS_V12_KEY = "TLSv1.2";

    //LDS Related Constants
    public static final String LDS_URL = "localdev.web.local";
    // FIPS Settings
    /**
     * The default FIPS provider to use if no provider is explicitly set
     */
    static String DEFAULT_PROVIDER = "Entrust";

    /**
     * These flags are per JVM. checkAndSetLocalDev only ever sets them to true, while setLocalDev
     * can set localDev either way.
     */
    private static boolean localDev, secureEndpoint, isLocalDevSet;

    private SecurityUtil() {
    }

    public static String getFipsProvider() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // Outside FIPS mode the provider property is ignored and the default is returned.
        if ( Boolean.getBoolean("watt.security.fips.mode")) {
            String provider = System.getProperty("watt.security.fips.provider");
            if (provider!= null) {
                // A value of only spaces comes back empty, not as the default.
                return provider.trim();
            }
        }
        return DEFAULT_PROVIDER;
    }

    /**
     * Returns true if FIPS mode is enabled
     *
     * @return true or false based on the system property "watt.security.fips.mode"
     */
    public static boolean isInFipsMode() {
        return Boolean.getBoolean("watt.security.fips.mode");
    }

    // LDS Related Settings
    /**
     * Returns if the server is running LDS or not
     *
     * @return true if the server is running LDS
     */
    public static boolean isLocalDev() {
        return localDev;
    }

    /**
     * Set the local Dev with given value.
     * It is not checked if already set or not.
     *
     * @param localDev Enable flag.
     */
    public static void setLocalDev(boolean localDev) {
        SecurityUtil.localDev = localDev;
    }

    /**
     * Returns true if the current endpoint is secure.
     *
     * @return true if the current endpoint is secure.
     */
    public static boolean isSecureEndpoint() {
        return secureEndpoint;
    }

    /**
     * Returns true if current endpoint is secured and Runtime is LDS.
     *
     * @return true if current endpoint is secured and Runtime is LDS.
     */
    public static boolean isSecureLocalDev() {
        // Reflects the flags recorded by checkAndSetLocalDev or setLocalDev, not any particular
        // URL.
        return (secureEndpoint && localDev);
    }

    /**
     * Marks the local Dev flag as set and enables the LDS and secure endpoint
     * flags when the given URL matches them. An empty URL is ignored.
     * @param url URL to check.
     */
    public static void checkAndSetLocalDev(String url) {
        // An empty URL leaves all three flags untouched, including isLocalDevSet.
        if(Strings.isEmpty(url)) {
          return;
        } else {
            // Set for any non-empty URL, even when neither check below matches.
            SecurityUtil.isLocalDevSet = true;
            if(url.contains(LDS_URL)) {
                SecurityUtil.localDev = true;
            }
            // This is a case-sensitive substring test anywhere in the URL, not only in its scheme.
            if(url.contains("https")) {
                SecurityUtil.secureEndpoint = true;
            }
        }
    }

    /**
     * Returns localDev flag set or not for current JVM.
     *
     * @return true if localdev flag set.
     */
    public static boolean isLocalDevSet() {
        return SecurityUtil.isLocalDevSet;
    }

    /**
     * Returns trustByDefault flag set or not for current JVM.
     *
     * @return true if trustByDefault flag set.
     */
    public static boolean isIliveTrustByDefault(){
        return Config.getBooleanProperty(false, "watt.wmcloud.trustByDefault");
    }

    /**
     * Checks the url passed is LDS ot not.
     * @param url , URL to check.
     * @return true if the url contains the LDS host.
     */
    public static boolean isLDSUrl(String url){
        // url must not be null, or contains throws NullPointerException. The same holds for
        // isSecureLocalDev(String) and isSecure.
        return url.contains(LDS_URL);
    }

    /**
     * Checks if the given URL is both a secure endpoint and a LDS endpoint.
     *
     * @param url , Target url.
     * @return true only if its secureLDS.
     */
    public static boolean isSecureLocalDev(String url) {
        if(url.contains("https")&& url.contains(LDS_URL)) {
            return true;
        }
        return false;
    }
    /**
     * Checks if the given URL is a secure endpoint.
     *
     * @param url , Target url.
     * @return true if given url is secured.
     */
    public static boolean isSecure(String url) {
        if(url.contains("https")) {
            return true;
        }
        return false;
    }

  /**
   * Determine if ISS is running in cloud environment (origin)
   */
  public static boolean isCloudRuntime() {
    return Config.getBooleanProperty(false, "watt.server.inOrigin");
  }
}
