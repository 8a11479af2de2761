/*
 * Routes log entries from SCLogProducer into a Log4j 2 configuration whose only root appender
 * records each event, then checks the level, logger name and formatted text of each one. Three
 * facilities are registered once before all tests. Every test reads the shared event list, which
 * is emptied before each test. Product code and facility pick the logger, the numeric level maps
 * to a Log4j level, and the bundle name and key form decide the text. Tests that change static
 * state (the ILive flag, the invoke state, logger levels) restore it in finally blocks so later
 * tests see the defaults.
 */
package com.wm.app.log.impl.sc;

import static org.junit.jupiter.api.Assertions.*;

import com.webmethods.sc.logging.log4j2.message.JournalLogMessageFactory;
import com.webmethods.sc.logging.log4j2.message.MessageFactoryContext;
import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;
import com.zallador.client.ServerInvokeState;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SCLogProducerTest {
    public static class B extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            // The keys the tests reach: "28.7" is facility and minor for ISS/28, "7" is the minor
            // alone, used when logEntry's last argument is false, and "3.7" shows facility 3
            // written without zero padding.
            return new Object[][] {{"28.7", "Hello {0}"}, {"7", "Minor {0}"}, {"3.7", "Basis {0}"}};
        }
    }

    /** A log bundle of group "IS" (the default), component {@code comp}, facility {@code fac}. */
    public static class LogBundle extends B2BListResourceBundle {
        /**
         * The getters below return these values, and they fix the logger name for the facility:
         * "IS","S",28 gives "IS.SERVER.0028", and "BA","P",12 gives "BAP.0012".
         */
        final String group, comp;
        final int fac;

        LogBundle(String group, String comp, int fac) {
            this.group = group;
            this.comp = comp;
            this.fac = fac;
        }

        @Override
        public String getProdGroup() {
            return group;
        }

        @Override
        public String getProdComponent() {
            return comp;
        }

        @Override
        public int getFacility() {
            return fac;
        }

        @Override
        public Object[][] getContents() {
            // A single entry keyed by the facility number, with an empty table as its value.
            return new Object[][] {{String.valueOf(fac), new Object[0][]}};
        }
    }

    /**
     * A copy-on-write list, so appends during a logging call never disturb a test that is
     * iterating or indexing it.
     */
    static final List<LogEvent> events = new CopyOnWriteArrayList<>();
    static LoggerContext ctx;

    @BeforeAll
    static void registerFacilitiesAndCapture() {
        // Facilities ISS/28, BAP/12 and BAS/3 are registered for the tests; "XYZ" is left
        // unregistered on purpose.
        Debug2.registerBundle(new LogBundle("IS", "S", 28));
        Debug2.registerBundle(new LogBundle("BA", "P", 12));
        Debug2.registerBundle(new LogBundle("BA", "S", 3));
        ctx = (LoggerContext) LogManager.getContext(false);
        AbstractAppender app = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent e) {
                // Log4j may reuse a mutable event after append returns, so an immutable copy is
                // stored.
                events.add(e.toImmutable());
            }
        };
        app.start();
        LoggerConfig root = ctx.getConfiguration().getRootLogger();
        // With every configured appender removed, the capture appender is the only output, so
        // event counts are exact.
        for (String name : root.getAppenders().keySet())
            root.removeAppender(name);
        root.addAppender(app, null, null);
        // ALL passes entries of every level unless a test raises the level of a single logger.
        Configurator.setRootLevel(Level.ALL);
    }

    @AfterAll
    static void restoreLog4j() {
        // Reloads the configuration so the appender swap and the root level do not outlast this
        // class.
        ctx.reconfigure();
    }

    @BeforeEach
    void clear() {
        // The list is static, so each test must start empty for its indexes to begin at 0.
        events.clear();
    }

    private static void assertEvent(int i, Level level, String logger, String text) {
        LogEvent e = events.get(i);
        assertEquals(level, e.getLevel());
        assertEquals(logger, e.getLoggerName());
        assertEquals(text, e.getMessage().getFormattedMessage());
    }

    @Test
    void entriesReachLog4jLoggersNamedFromTheFacilityTable() {
        SCLogProducer p = new SCLogProducer(new SCLogManager());
        String b = B.class.getName();
        // Level 4 maps to INFO, and key "28.7" finds "Hello {0}", which formats to "Hello x".
        p.logEntry(b, "ISS", 28, 7, 4, null, new Object[] {"x"}, true);
        // B has no key "12.5", so the text falls back to the logger name plus the minor padded to
        // five digits, "BAP.0012.00005"; level 3 maps to WARN.
        p.logEntry(b, "BAP", 12, 5, 3, null, null, true);
        assertEquals(2, events.size());
        assertEvent(0, Level.INFO, "IS.SERVER.0028", "Hello x");
        assertEvent(1, Level.WARN, "BAP.0012", "BAP.0012.00005");
    }

    @Test
    void prefixOnlyWithATenantAndNeverLeftOverForLaterEntries() {
        SCLogProducer p = new SCLogProducer(new SCLogManager());
        String b = B.class.getName();
        SCLogProducer.setInILive(true);
        try {
            // With tenant "t1" set, the text gets the prefix "[t1::admin]".
            ServerInvokeState.setCurrentState(new ServerInvokeState("t1", null, "admin"));
            p.logEntry(b, "ISS", 28, 7, 4, null, new Object[] {"x"}, true);
            // Without a tenant no prefix is added, and nothing is left over from the previous
            // entry.
            ServerInvokeState.setCurrentState(new ServerInvokeState(null, "s", "admin"));
            p.logEntry(b, "ISS", 28, 7, 4, null, new Object[] {"y"}, true);
            ServerInvokeState.setCurrentState(null);
            p.logEntry(b, "ISS", 28, 7, 4, null, new Object[] {"z"}, true);
        } finally {
            // Both the flag and the state are static, so they are reset even when an assertion
            // throws.
            SCLogProducer.setInILive(false);
            ServerInvokeState.setCurrentState(null);
        }
        assertEvent(0, Level.INFO, "IS.SERVER.0028", "[t1::admin] Hello x");
        assertEvent(1, Level.INFO, "IS.SERVER.0028", "Hello y");
        assertEvent(2, Level.INFO, "IS.SERVER.0028", "Hello z");
    }

    @Test
    void keyFormsMinorAloneAndBasisComponentUnpadded() {
        SCLogProducer p = new SCLogProducer(new SCLogManager());
        String b = B.class.getName();
        // With false as the last argument the key is the minor alone ("7"), and level 2 maps to
        // ERROR.
        p.logEntry(b, "ISS", 28, 7, 2, null, new Object[] {"x"}, false);
        p.logEntry(b, "BAS", 3, 7, 5, null, new Object[] {"x"}, true);
        // An empty bundle name means no lookup, so the text is the key "3.7" followed by the
        // arguments joined with ", ". The unregistered "XYZ" still names the logger "XYZ.0003".
        p.logEntry("", "XYZ", 3, 7, 6, null, new Object[] {"a", 1}, true);
        assertEvent(0, Level.ERROR, "IS.SERVER.0028", "Minor x");
        assertEvent(1, Level.DEBUG, "BAS.0003", "Basis x");
        assertEvent(2, Level.TRACE, "XYZ.0003", "3.7 a, 1");
    }

    @Test
    void listenersFollowTheLevelOfTheLoggerThatWouldBePicked() {
        SCLogProducer p = new SCLogProducer(new SCLogManager());
        // Raising only these two loggers shows that anyListeners consults the logger an entry
        // would be sent to.
        Configurator.setLevel("IS.SERVER.0028", Level.WARN);
        Configurator.setLevel("BAP.0012", Level.ERROR);
        try {
            // INFO (4) is below WARN, so the call reports no listener; WARN (3) passes.
            assertFalse(p.anyListeners("ISS", 28, 4));
            assertTrue(p.anyListeners("ISS", 28, 3));
            assertFalse(p.anyListeners("BAP", 12, 3));
            assertTrue(p.anyListeners("BAP", 12, 2));
            p.logEntry(B.class.getName(), "ISS", 28, 7, 4, null, new Object[] {"x"}, true);
            // The INFO entry is filtered out before it reaches the capture appender.
            assertTrue(events.isEmpty());
        } finally {
            // Back to ALL, so later tests see every level on these loggers.
            Configurator.setLevel("IS.SERVER.0028", Level.ALL);
            Configurator.setLevel("BAP.0012", Level.ALL);
        }
    }

    @Test
    void levelTranslationAtItsEdges() {
        // 0 and 1 both give FATAL; at the top end, 6 gives TRACE.
        assertEquals(Level.FATAL, LevelTranslator.findLog4jLevel(0));
        assertEquals(Level.FATAL, LevelTranslator.findLog4jLevel(1));
        assertEquals(Level.ERROR, LevelTranslator.findLog4jLevel(2));
        assertEquals(Level.DEBUG, LevelTranslator.findLog4jLevel(5));
        assertEquals(Level.TRACE, LevelTranslator.findLog4jLevel(6));
    }

    @Test
    void messageFactoryUsesTheContextLoaderAndPutsTheSuffixAfterTheText() {
        MessageFactoryContext c = MessageFactoryContext.getInstance("h:1", "t", "IS");
        // Each call builds a new context; none is cached.
        assertNotSame(c, MessageFactoryContext.getInstance("h:1", "t", "IS"));
        c.setResourceBundle(B.class.getName(), null);
        c.setOptionalProperty("msg_prefix", "<");
        c.setOptionalProperty("msg_suffix", ">");
        JournalLogMessageFactory f = new JournalLogMessageFactory(c);
        assertEquals("<Hello x>", f.newMessage("28.7", "x").getFormattedMessage());
        // The missing key "28.8" with null arguments yields the key itself, still wrapped by the
        // prefix and suffix.
        assertEquals("<28.8>", f.newMessage("28.8", (Object[]) null).getFormattedMessage());
    }
}
