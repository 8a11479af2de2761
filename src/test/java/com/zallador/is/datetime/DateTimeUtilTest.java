/*
 * Checks DateTimeUtil: formatting from separate fields, month and daylight-saving arithmetic in
 * increment, and parsing of locale strings.
 */
package com.zallador.is.datetime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {
    final DateTimeUtil util = new DateTimeUtil();

    @Test
    void buildsFromTheGivenFields() {
        // Month 2 is February, and 7 milliseconds prints as 007 under SSS.
        assertEquals("2020-02-29 13:05:06.007",
                util.build("yyyy-MM-dd HH:mm:ss.SSS", 2020, 2, 29, 13, 5, 6, 7, "UTC", null, null));
    }

    @Test
    void incrementsDatesAndZonedTimes() throws Exception {
        // One month after January 31 in a leap year gives February 29, the last day of the shorter
        // month.
        assertEquals("2024-02-29",
                util.increment("2024-01-31", "yyyy-MM-dd", null, null, null, 0, 1, 0, null, null, null, null));
        // One hour after 01:30 on the New York spring-forward day gives 03:30 EDT, because 02:30
        // does not exist that day.
        assertEquals("2024-03-10 03:30 EDT", util.increment("2024-03-10 01:30", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm z",
                "America/New_York", Locale.US, null, null, null, 1, null, null, null));
        assertEquals("2024-06-02 12:00 +02:00", util.increment("2024-06-01 12:00", "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd HH:mm XXX", "Europe/Paris", null, null, null, 1, null, null, null, null, null, null));
    }

    @Test
    void readsLocales() {
        assertEquals(Locale.GERMANY, util.toLocale("de_DE"));
        assertEquals(Locale.GERMANY, util.toLocale("de-DE"));
        // An unknown country falls back to the language alone; an unknown language or blank text
        // gives null.
        assertEquals(Locale.GERMAN, util.toLocale("de_XX"));
        assertNull(util.toLocale("qq_QQ"));
        assertNull(util.toLocale(" "));
    }
}
