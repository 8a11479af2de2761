/*
 * Tests for the static Config helpers: command-line parsing, typed property reads with defaults
 * and logged bad values, local host lookup, restart notices and alerts, masked system properties,
 * saving, and property-change callbacks. captureLog sends the Debug log to a buffer for the
 * duration of a Runnable, and Debug2Test reuses it. Most tests clear the system properties they
 * set, because those properties are shared by the whole JVM.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.util.resources.UtilExceptionBundle;
import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertFrameworkDelegateHolder;

class ConfigTest {
    static String captureLog(Runnable r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The saved stream is put back in finally, so a failing assertion inside r does not leave
        // logging sent to the buffer.
        OutputStream saved = Debug.dbg.log;
        Debug.dbg.log = out;
        try {
            r.run();
        } finally {
            Debug.dbg.log = saved;
        }
        return out.toString();
    }

    @Test
    void commandLineSetsPropertiesAndReturnsTheRest(@TempDir File dir) throws Exception {
        File cfg = new File(dir, "server.cnf");
        Files.writeString(cfg.toPath(), "t.cfg.key=fromFile\nwatt.net.retries=x\n");
        // Config consumes the switches it recognizes together with their values, and returns the
        // rest, such as "foo" and "-httpauth u", in their original order.
        String[] rest = Config.processCmdLine(new String[] {"-config", cfg.getPath(), "-PORT", "5555", "foo",
                "-quiesce", "-proxy", "proxy.local:3128", "-httpauth", "u"});
        assertArrayEquals(new String[] {"foo", "-httpauth", "u"}, rest);
        assertEquals("fromFile", Config.getProperty("t.cfg.key"));
        // Lists this process's open descriptors, a Linux /proc view, to show that the config file
        // was closed after it was read.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(cfg.getCanonicalPath(), fd.getCanonicalPath(), "config file left open");
        assertEquals("5555", Config.getProperty("watt.server.port"));
        assertEquals("true", Config.getProperty("watt.server.quiesce.mode"));
        // The host part of "-proxy host:port" becomes http.proxyHost.
        assertEquals("proxy.local", System.getProperty("http.proxyHost"));
        // Clears every property the call may have set, so later tests start without them.
        for (String k : new String[] {"t.cfg.key", "watt.server.port", "watt.server.quiesce.mode", "http.proxyHost",
                "http.proxyPort", "https.proxyHost", "https.proxyPort"})
            System.clearProperty(k);
    }

    @Test
    void typedPropertiesFallBackToTheDefaultAndLogBadValues() {
        // The surrounding spaces do not stop " 42 " from reading as 42.
        System.setProperty("t.i", " 42 ");
        System.setProperty("t.n", "-3");
        System.setProperty("t.b", "yes");
        assertEquals(42, Config.getIntProperty(7, "t.i"));
        assertEquals(7, Config.getIntProperty(7, "t.missing"));
        // A negative value falls back to the default 5; with the third argument true, nothing is
        // logged, as the next line checks.
        assertEquals(5, Config.getPositiveIntProperty(5, "t.n", true));
        assertEquals("", captureLog(() -> Config.getPositiveIntProperty(5, "t.n", true)));
        String log = captureLog(() -> {
            assertEquals(5, Config.getPositiveIntProperty(5, "t.n"));
            assertTrue(Config.getBooleanProperty(true, "t.b"));
        });
        // The logged entry gives the property name, the rejected value and the default that was
        // used.
        assertTrue(log.contains("[0077.0006E] t.n, -3, 5"), log);
        assertTrue(log.contains("[0077.0006E] t.b, yes, true"), log);
        System.clearProperty("t.i");
        System.clearProperty("t.n");
        System.clearProperty("t.b");
    }

    @Test
    void localHostIsResolvedOnceAndCanBeSet() throws Exception {
        Config.setLocalHost("localhost");
        assertTrue(Config.getLocalHost().isLoopbackAddress());
        // Returns the same InetAddress instance on each call, so the name is resolved only once.
        assertSame(Config.getLocalHost(), Config.getLocalHost());
    }

    @Test
    void restartNeededRecordsReasonsAndAlertsOnce() {
        List<Object[]> alerts = new ArrayList<>();
        // Records each alert for inspection; the finally block removes the delegate again.
        AlertFrameworkDelegateHolder.getInstance().setDelegate((id, sev, subject, type, content) ->
                alerts.add(new Object[] {id, sev, subject, type, content}));
        try {
            Config.notifyRestartNeeded(Arrays.asList("r1", "r2"));
            // Reporting r1 a second time adds no duplicate reason and raises no second alert.
            Config.notifyRestartNeeded("r1");
        } finally {
            AlertFrameworkDelegateHolder.getInstance().setDelegate(null);
        }
        assertTrue(Config.isRestartNeeded());
        assertEquals(Arrays.asList("r1", "r2"), Config.getRestartReasons());
        assertEquals(1, alerts.size());
        Object[] alert = alerts.get(0);
        assertEquals("ServerConfiguration", alert[0]);
        assertEquals(AlertConstants.Severity.Warning, alert[1]);
        assertEquals(ResourceBundle.getBundle(UtilExceptionBundle.class.getName())
                .getString(UtilExceptionBundle.SERVER_NEEDS_RESTART), alert[2]);
        // The alert content joins the reasons with the platform line separator.
        assertEquals("r1" + System.lineSeparator() + "r2", alert[4]);
    }

    @Test
    void miscSettings() {
        // Entries are split on commas, and each name is split from its value at the first '='
        // only, so t.a gets " b=c" with its leading space.
        System.setProperty("watt.config.systemProperties", "t.a = b=c,novalue");
        System.setProperty("t.db.Password", "x");
        System.setProperty("watt.net.httpPass", "x");
        System.setProperty("watt.server.http.reauth.user-agent.list", "Agent1;AGENT2");
        Config.setupSystemProperties();
        Config.setupReAuthAgentList();
        assertEquals(" b=c", System.getProperty("t.a"));
        // Only the masked copy shows asterisks; the real system property still holds "x".
        assertEquals("********", Config.getSysPropsWithMaskedPwd().getProperty("t.db.Password"));
        assertEquals("x", System.getProperty("t.db.Password"));
        assertEquals("********", Config.getSysPropsWithMaskedPwd().getProperty("watt.net.httpPass"));
        // The list is split at ';' and lowercased.
        assertTrue(Config.getReAuthAgentList().containsAll(Arrays.asList("agent1", "agent2")));
        assertTrue(Config.isLogFormatJSON(new String[] {"-logformat", "JSON"}));
        assertTrue(Config.resolveCommandLineLogSwitch(new String[] {"-log", "both"}));
        assertTrue(Config.isPackageJarLoadAllowed() && !Config.isPackageJarUploadAllowed());
        assertEquals("UTF-8", Config.getHttpAuthEncoding());
        for (String k : new String[] {"watt.config.systemProperties", "t.db.Password", "watt.net.httpPass", "t.a",
                "watt.server.http.reauth.user-agent.list"})
            System.clearProperty(k);
    }

    @Test
    void saveReportsAFailedWrite(@TempDir File dir) throws Exception {
        // Closing the stream first makes the write fail, and saveProperties must pass that
        // IOException on.
        FileOutputStream out = new FileOutputStream(new File(dir, "saved.cnf"));
        out.close();
        assertThrows(IOException.class, () -> Config.saveProperties(out, "label"));
    }

    @Test
    void propertyChangeCallbacksNeedServerProperties() {
        // While the system properties are not a ServerProperties, registration returns null and
        // the callback never runs.
        assertNull(Config.registerPropertyChangeCallback("t.cb", name -> fail()));
        Properties saved = System.getProperties();
        ServerProperties props = new ServerProperties();
        props.putAll(saved);
        // Installs a ServerProperties copy so callbacks can fire; the finally block restores the
        // original object.
        System.setProperties(props);
        try {
            List<String> changed = new ArrayList<>();
            ServerPropertyCallbackHandle h = Config.registerPropertyChangeCallback("t.cb.*", changed::add);
            System.setProperty("t.cb.one", "1");
            System.setProperty("t.cb.one", "1");
            System.setProperty("t.other", "1");
            Config.setProperty("t.cb.one", null);
            Config.unregisterPropertyChangeCallback(h);
            System.setProperty("t.cb.two", "2");
            // Of the three changes to t.cb.one, two reach the callback. t.other does not match the
            // pattern, and t.cb.two is set after unregistering.
            assertEquals(Arrays.asList("t.cb.one", "t.cb.one"), changed);
        } finally {
            System.setProperties(saved);
        }
    }
}
