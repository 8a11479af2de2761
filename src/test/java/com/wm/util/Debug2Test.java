/*
 * Tests for Debug2: coded messages logged through registered bundles, facility filtering,
 * component registration, and the tables MsgResources builds from a bundle. LogBundle supplies
 * facility 98 with two usable message rows and one malformed row. The Debug log is captured
 * through ConfigTest.captureLog, and the facility set is restored to all facilities so later
 * logging is not silenced.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Debug2Test {
    /** A log bundle for facility 98. */
    public static class LogBundle extends B2BListResourceBundle {
        @Override
        public String getProdComponent() {
            return "U";
        }

        @Override
        public int getFacility() {
            return 98;
        }

        @Override
        public Object[][] getContents() {
            // Each row is code, severity, text; the row with the non-numeric code "x" is skipped,
            // and the text is stored trimmed.
            return new Object[][] {{"98", new Object[][] {{6, 2, "  Bad value {0}  "}, {"x", 1, "skipped"}, {7, 5, "debug"}}}};
        }
    }

    @Test
    void logsThroughTheJournalToTheTrace() {
        Debug2.registerBundle(new LogBundle());
        String log = ConfigTest.captureLog(() -> {
            // The third argument picks the severity letter: 3 and the two-argument form give I, 2
            // gives E, and at 4 nothing is written.
            Debug2.log(6, 98, 3, "v1");
            Debug2.log(6, 98, "v2");
            Debug2.log(6, 98, 2, "v3");
            Debug2.log(6, 98, 4, "not at level 4");
            Debug.log(9, "above the level");
            Debug.log(4, "plain line");
        });
        assertTrue(log.contains("[ISU.0098.0006I] Bad value v1" + Trace.sep), log);
        assertTrue(log.contains("[ISU.0098.0006I] Bad value v2"), log);
        assertTrue(log.contains("[ISU.0098.0006E] Bad value v3"), log);
        // Debug.log writes its plain text with no code prefix, while level 9 is dropped.
        assertTrue(log.endsWith(Trace.sep + "plain line" + Trace.sep), log);
        assertFalse(log.contains("level"), log);
        assertEquals(2, Debug2.isLogEnabledForCode(6, 98));
        assertEquals(-1, Debug2.isLogEnabledForCode(7, 98));

        // Clears all facilities and then enables only 14 and 26, so facility 98 logs nothing.
        Debug2.setFacility(Debug2.CLEAR_ALL_FACILITIES);
        Debug2.setFacility("14, 26");
        try {
            assertEquals("", ConfigTest.captureLog(() -> Debug2.log(6, 98, 2, "off")));
            assertTrue(Debug2.isFacilitySet(26));
            // The facilities setting replaces the current set; 77 is enabled and 26 is turned off.
            Debug2.setSettings(new Values(new Object[][] {{"facilities", "77,x"}}));
            assertTrue(Debug2.isFacilitySet(77));
            assertFalse(Debug2.isFacilitySet(26));
        } finally {
            Debug2.setFacility(Debug2.SET_ALL_FACILITIES);
        }
    }

    @Test
    void componentsAreRegisteredListedAndRemoved() {
        Trace t = new Trace();
        // Components are registered in lower case but listed in upper case, and lookups ignore
        // case.
        Debug2.registerComponent("abc", t);
        Values set = new Values(new Object[][] {{"component", "Abc"}, {"level", "7"}});
        Debug2.setSettings(set);
        Values out = new Values();
        Debug2.getSettings(new Values(new Object[][] {{"component", "abc"}}), out);
        assertEquals("ABC", out.getString("component"));
        assertEquals("7", out.getString("level"));
        // Setting the component's level to 7 leaves the global Debug level at 4.
        assertEquals(4, Debug.getLevel());
        Values[] comps = (Values[]) out.get("components");
        assertTrue(java.util.Arrays.stream(comps).anyMatch(v -> "ABC".equals(v.getString("dbgComp"))
                && "1".equals(v.getString("selected"))));

        // Removal ignores case too; afterwards the settings fall back to SERVER with an empty
        // component list.
        Debug2.unRegisterComponent("AbC");
        out = new Values();
        Debug2.getSettings(new Values(), out);
        assertEquals("SERVER", out.getString("component"));
        assertEquals(0, ((Values[]) out.get("components")).length);
    }

    @Test
    void registeredLogBundleGivesFacilityAndTexts() {
        MsgResources res = new MsgResources();
        res.registerBundle(new LogBundle());
        // The facility map is keyed by the integer facility, and its code is padded to four
        // digits.
        FacilityInfo fac = (FacilityInfo) res.getFacilityMap().get(98);
        assertEquals("0098", fac.code);
        assertEquals("IS", fac.prodGroup);
        Map<?, ?> texts = (Map<?, ?>) res.getLogStringMap().get(98);
        LogStringInfo info = (LogStringInfo) texts.get(6);
        assertEquals("Bad value {0}", info.gLogString);
        assertEquals(2, info.gSeverity);
        assertEquals(2, texts.size());
    }
}
