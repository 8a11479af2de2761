/*
 * Checks that BasicLogProducer builds log entries with default values and hands them to the
 * BasicLogManager listeners whose product and level accept them. The producer reads
 * watt.server.log.forbidCRLF when it is constructed and then replaces CR and LF in the parameters.
 * BasicLogEntry resolves its text from a resource bundle key, then from the default text, then
 * from the key and parameters.
 */
package com.wm.app.log.impl.basic;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.log.JournalLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

class BasicLogProducerTest {
    /**
     * A bundle with one key of the form major.minor and one key that is the minor number alone.
     */
    public static class B extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {{"28.7", "Major {0}"}, {"7", "Minor {0}"}};
        }
    }

    private final List<JournalLogEntry> got = new ArrayList<>();

    @Test
    void overloadsFillDefaultsAndNeutraliseCrLf() {
        BasicLogManager man = new BasicLogManager();
        // A null product and a level limit of 9 let through every entry these tests produce.
        man.addListener(got::add, null, 9);
        Object[] parms = {"a\r\nb", 5};
        System.setProperty("watt.server.log.forbidCRLF", "true");
        BasicLogProducer checking;
        try {
            // The property is cleared right after construction, yet this producer still rewrites
            // CR and LF. The producer built later without the property passes the same params
            // array through untouched.
            checking = new BasicLogProducer(man);
        } finally {
            System.clearProperty("watt.server.log.forbidCRLF");
        }
        // The four-argument form fills in an empty bundle, product BALOG, level 1, and lookup by
        // major.
        checking.logEntry(28, 7, "dflt", parms);
        JournalLogEntry e = got.get(0);
        assertEquals("", e.getBundle());
        assertEquals("BALOG", e.getProductId());
        assertEquals(28, e.getMajor());
        assertEquals(7, e.getMinor());
        assertEquals(1, e.getLevel());
        assertEquals("dflt", e.getDefaultText());
        assertArrayEquals(new Object[] {"a<CR><LF>b", 5}, e.getParams());
        assertTrue(e.isLookupByMajor());

        new BasicLogProducer(man).logEntry(28, 7, "dflt", parms);
        assertSame(parms, got.get(1).getParams());
        assertEquals(2, got.size());
    }

    @Test
    void listenersFilterOnProductAndLevelAndEntriesCarryText() {
        BasicLogManager man = new BasicLogManager();
        man.addListener(got::add, "ISS", 3);
        BasicLogProducer p = new BasicLogProducer(man);
        // Level 4 is above this listener's limit of 3, and product BAP is not ISS, so neither
        // entry is delivered.
        p.logEntry("", "ISS", 28, 7, 4, "Hello {0}", new Object[] {"Bob"}, true);
        p.logEntry("", "BAP", 28, 7, 1, "Hello {0}", new Object[] {"Bob"}, true);
        assertTrue(got.isEmpty());
        assertFalse(p.anyListeners("ISS", 28, 4));
        // The level 2 entry is delivered, and its text is the default formatted with the
        // parameters.
        p.logEntry("", "ISS", 28, 7, 2, "Hello {0}", new Object[] {"Bob"}, true);
        assertEquals(1, got.size());
        assertEquals("Hello Bob", got.get(0).getText());
    }

    @Test
    void textComesFromTheKeyFormThenTheDefaultThenTheKeyAndParams() {
        String b = B.class.getName();
        Object[] x = {"x"};
        // Lookup by major uses the key 28.7, and lookup by minor uses 7.
        assertEquals("Major x", new BasicLogEntry(b, "ISS", 28, 7, 4, "dflt {0}", x, true).getText());
        assertEquals("Minor x", new BasicLogEntry(b, "ISS", 28, 7, 4, "dflt {0}", x, false).getText());
        // 28.8 is not in the bundle, so the formatted default is used. With a missing bundle and
        // null params, the default comes back unformatted.
        assertEquals("dflt x", new BasicLogEntry(b, "ISS", 28, 8, 4, "dflt {0}", x, true).getText());
        assertEquals("dflt {0}", new BasicLogEntry("no.such.Bundle", "ISS", 28, 7, 4, "dflt {0}", null, true).getText());
        // With no default, the text is the key followed by the parameters joined with ", ", as in
        // 28.8 x, 2. By minor with nothing else, the text is just 8.
        assertEquals("28.8 x, 2", new BasicLogEntry(b, "ISS", 28, 8, 4, null, new Object[] {"x", 2}, true).getText());
        assertEquals("8", new BasicLogEntry("", "ISS", 28, 8, 4, null, null, false).getText());
    }
}
