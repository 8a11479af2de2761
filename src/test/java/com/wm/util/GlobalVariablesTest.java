/*
 * Tests for GlobalVariables with plain and secure values at server scope and, through
 * PackageVariables, package scope. A secure value is stored as a "gvhandle." handle, and its text
 * is kept in OutboundPasswordStore. The second test runs removeAll while another thread keeps
 * putting, and shutdown clears the shared instance afterward.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;

class GlobalVariablesTest {
    @Test
    void plainAndSecretValuesWithServerAndPackageScope() throws Exception {
        GlobalVariables g = GlobalVariables.getInstance();
        g.put("k", "v", false);
        g.put("s", "secret", true);
        PackageVariables.getInstance().put("pkgA", "k", "pv", false);
        PackageVariables.getInstance().put("pkgA", "p", "psecret", true);

        assertEquals("v", g.getDecryptedValue("k"));
        // The stored value is only the handle; getDecryptedValue fetches the secret from the
        // password store.
        assertEquals("gvhandle.s", g.getValue("s").getValue());
        assertTrue(g.getValue("s").isSecure());
        assertEquals("secret", g.getDecryptedValue("s"));
        assertEquals("secret", OutboundPasswordStore.getStore().retrievePassword("gvhandle.s").toString());
        assertArrayEquals(new String[] {"k", "s"}, g.listKeys());

        // An unprefixed key looks in the package first ("pv" beats "v"); "server:" and "package:"
        // pick one scope only.
        assertEquals("pv", g.getDecryptedValue("pkgA", "k"));
        assertEquals("v", g.getDecryptedValue("pkgA", "server:k"));
        assertEquals("psecret", g.getDecryptedValue("pkgA", "package:p"));
        // With "package:" there is no fallback to the server secret s.
        assertNull(g.getDecryptedValue("pkgA", "package:s"));
        assertEquals("v", g.getDecryptedValue(null, "k"));
        // A package that has no s gets the server value.
        assertEquals("secret", g.getDecryptedValue("pkgB", "s"));

        // a server secret "pkgA.p" and package pkgA's secret "p" stay apart
        g.put("pkgA.p", "server secret", true);
        assertEquals("server secret", g.getDecryptedValue("pkgA.p"));
        assertEquals("psecret", g.getDecryptedValue("pkgA", "package:p"));
        // Removing the server secret "pkgA.p" leaves package pkgA's secret p in place.
        g.remove("pkgA.p");
        assertEquals("psecret", g.getDecryptedValue("pkgA", "package:p"));

        g.remove("s");
        assertNull(g.getDecryptedValue("s"));
        // Removing a secure value also deletes its stored password.
        assertThrows(PasswordManagerException.class, () -> OutboundPasswordStore.getStore().retrievePassword("gvhandle.s"));
        GlobalVariables.shutdown();
        assertEquals(0, GlobalVariables.getInstance().size());
    }

    @Test
    void removeAllWhileAnotherThreadPuts() throws Exception {
        GlobalVariables g = GlobalVariables.getInstance();
        // 100000 keys make removeAll last long enough to overlap with the putter.
        for (int i = 0; i < 100000; i++)
            g.put("r" + i, "v", false);
        AtomicBoolean done = new AtomicBoolean();
        Thread putter = new Thread(() -> {
            try {
                for (int i = 0; !done.get(); i++)
                    g.put("p" + i, "v", false);
            } catch (PasswordManagerException e) {
                // put throws a checked PasswordManagerException, which cannot escape a Runnable,
                // so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        putter.start();
        // Waits until the putter has made its first put, so removeAll starts while it is running.
        while (!g.keyExists("p0"))
            Thread.onSpinWait();
        try {
            g.removeAll();
        } finally {
            // Stops and joins the putter before shutdown, so no puts land after the instance is
            // cleared.
            done.set(true);
            putter.join();
            GlobalVariables.shutdown();
        }
    }
}
