/*
 * Checks SecurityUtil flags read from system properties, and the local-development state derived
 * from an endpoint URL.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SecurityUtilTest {
    @Test
    void flagsFromPropertiesAndUrls() {
        // With no provider property set, a built-in default name is returned.
        assertEquals("Entrust", SecurityUtil.getFipsProvider());
        System.setProperty("watt.security.fips.mode", "true");
        System.setProperty("watt.security.fips.provider", " BC ");
        System.setProperty("watt.server.inOrigin", "true");
        try {
            assertTrue(SecurityUtil.isInFipsMode());
            // The provider property comes back trimmed of its surrounding spaces.
            assertEquals("BC", SecurityUtil.getFipsProvider());
            assertTrue(SecurityUtil.isCloudRuntime());
        } finally {
            // Clearing all three properties keeps the FIPS and cloud flags from leaking into other
            // tests.
            System.clearProperty("watt.security.fips.mode");
            System.clearProperty("watt.security.fips.provider");
            System.clearProperty("watt.server.inOrigin");
        }
        assertFalse(SecurityUtil.isIliveTrustByDefault());

        // An empty URL leaves the local-dev flag unset.
        SecurityUtil.checkAndSetLocalDev("");
        assertFalse(SecurityUtil.isLocalDevSet());
        SecurityUtil.checkAndSetLocalDev("https://x.localdev.web.local/a");
        assertTrue(SecurityUtil.isLocalDevSet() && SecurityUtil.isLocalDev() && SecurityUtil.isSecureEndpoint());
        assertTrue(SecurityUtil.isSecureLocalDev());
        assertFalse(SecurityUtil.isSecureLocalDev("http://x.localdev.web.local"));
        assertFalse(SecurityUtil.isSecure("http://a"));
        // isLDSUrl takes a bare host name, without a scheme.
        assertTrue(SecurityUtil.isLDSUrl("x.localdev.web.local"));
    }
}
