/*
 * Round-trip tests for the SOAP value coders: numbers, booleans, characters, dates, date-times,
 * ISO 8601 times and hashtables. They also run each coder's main method with output captured and
 * count the lines it prints. One test sets a system property and clears it again in a finally
 * block.
 */
package com.wm.soap.encoding;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.soap.coder.SoapCoderRuntimeException;

class SoapCodersTest {
    @Test
    void numbersBooleansAndCharactersRoundTrip() {
        DoubleCoder d = new DoubleCoder();
        // Surrounding spaces are trimmed and the lowercase "inf" is accepted.
        assertEquals(Double.NEGATIVE_INFINITY, d.decode(" -inf "));
        assertEquals("INF", d.encode(d.decode("INF")));
        assertTrue(((Double) d.decode("NaN")).isNaN());
        assertEquals("8.765E12", d.encode(d.decode("8.765E12")));
        // Input that is only whitespace decodes to null.
        assertNull(d.decode("  "));
        FloatCoder f = new FloatCoder();
        assertEquals("-INF", f.encode(f.decode("-INF")));
        assertEquals("1.5", f.encode(f.decode(" 1.5 ")));
        // Trailing characters after the number make decoding throw rather than being ignored.
        assertThrows(NumberFormatException.class, () -> f.decode("1.5x"));

        BooleanCoder b = new BooleanCoder();
        assertEquals("true", b.encode(b.decode(" 1 ")));
        assertEquals(Boolean.TRUE, b.decode("TRUE"));
        // An unrecognized word such as "yes" decodes to FALSE instead of throwing.
        assertEquals(Boolean.FALSE, b.decode("yes"));
        assertEquals("-12", new ByteCoder().encode(new ByteCoder().decode(" -12 ")));
        // 200 is above the byte maximum of 127, so decoding throws.
        assertThrows(NumberFormatException.class, () -> new ByteCoder().decode("200"));
        assertEquals("-42", new IntegerCoder().encode(new IntegerCoder().decode("-42")));
        // 2147483648 is one past Integer.MAX_VALUE.
        assertThrows(NumberFormatException.class, () -> new IntegerCoder().decode("2147483648"));
        CharacterCoder c = new CharacterCoder();
        // Only the first character of the input is kept.
        assertEquals('x', c.decode("xy"));
        assertEquals("&lt;", c.encode(c.decode("<")));
    }

    @Test
    void datesAndTimesRoundTrip() {
        DateCoder dc = new DateCoder();
        assertEquals("2001-08-13", dc.encode(dc.decode("2001-08-13")));
        // GregorianCalendar months count from zero, so 7 is August.
        assertEquals("2001-08-05", dc.encode(new GregorianCalendar(2001, 7, 5)));
        // A three-digit year is padded to four digits.
        assertEquals("0999-12-31", dc.encode(new GregorianCalendar(999, 11, 31)));
        SoapCoderRuntimeException e = assertThrows(SoapCoderRuntimeException.class, () -> dc.decode("2001-8-13"));
        // The message quotes only the part after the year, "8-13", which has a single-digit month.
        assertEquals("[ISS.0088.9101] Invalid date 8-13: the pattern is yyyy-MM-dd", e.getMessage());

        DateTimeCoder dtc = new DateTimeCoder();
        // Lenient input (one-digit month, two-digit fraction, short offset) comes out padded, with
        // three-digit milliseconds and a two-digit offset.
        assertEquals("2222-02-22T22:22:22.220-02:22", dtc.encode(dtc.decode("2222-2-22T22:22:22.22-2:22")));
        assertEquals("1970-09-02T00:00:00.000Z", dtc.encode(dtc.decode("1970-9-2T0:0:0Z")));
        // A value with only a date decodes to a calendar at midnight.
        assertEquals(new GregorianCalendar(2000, 11, 31), dtc.decode("2000-12-31"));
        assertEquals("0001-12-31T00:00:00.000Z", dtc.encode(dtc.decode("0001-12-31T0:0:0Z")));

        ISO8601DateTimeCoder iso = new ISO8601DateTimeCoder();
        // The +05:30 offset is subtracted: 02:03:04.5 on the 13th minus 5 h 30 min gives
        // 20:33:04.5 UTC on the 12th.
        assertEquals("2001-08-12T20:33:04.500Z", iso.encode(iso.decode("2001-08-13T02:03:04.5+05:30")));
        assertEquals("2001-08-13T15:00:00.000Z", iso.encode(iso.decode("2001-08-13T10:00:00-05:00")));
        assertEquals("2001-08-13T02:03:04.000Z", iso.encode(iso.decode("2001-08-13T02:03:04Z")));
        // By default an unparsable value decodes to the current time; with the property set to
        // false the input string is returned as it is.
        Date now = (Date) iso.decode("not a date");
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000);
        System.setProperty("watt.server.returnCurrentDateTimeString", "false");
        try {
            assertEquals("not a date", iso.decode("not a date"));
        } finally {
            System.clearProperty("watt.server.returnCurrentDateTimeString");
        }
    }

    @Test
    void hashtableBreaksUpIntoIDataAndBack() {
        Hashtable<String, Object> h = new Hashtable<>(Map.of("a", "1", "n", 2));
        HashtableCoder coder = new HashtableCoder();
        IData d = coder.breakup(h);
        IDataCursor c = d.getCursor();
        assertEquals(2, IDataUtil.get(c, "n"));
        assertEquals("1", IDataUtil.get(c, "a"));
        // createContainer rebuilds a Hashtable equal to the original from the broken-up IData.
        assertEquals(h, coder.createContainer(d));
    }

    /**
     * Sends both System.out and System.err to one buffer while main runs, and restores both
     * streams in finally even if main throws.
     */
    static String run(Runnable main) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream savedOut = System.out, savedErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(savedOut);
            System.setErr(savedErr);
        }
        return out.toString();
    }

    @Test
    void mainsPrintTheirRoundTrips() {
        String out = run(() -> DateCoder.main(null));
        // Splitting on the phrase and subtracting one counts how many times it occurs.
        assertEquals(3, out.split("round trips to").length - 1, out);
        assertTrue(out.contains("0001-12-31\t round trips to 0001-12-31"), out);
        assertFalse(out.contains("ClassCastException"), out);

        out = run(() -> DateTimeCoder.main(null));
        assertEquals(10, out.split("round trips to").length - 1, out);
        assertTrue(out.contains("2000-12-31\t round trips to 2000-12-31T00:00:00.000"), out);
        assertTrue(out.contains("1850-10-4T12:12:12-7:00\t round trips to 1850-10-04T12:12:12.000-07:00"), out);

        out = run(() -> DoubleCoder.main(null));
        assertEquals(16, out.split("encodes to").length - 1, out);
        assertTrue(out.contains("-INF\t decodes to:   -Infinity encodes to -INF"), out);
        out = run(() -> FloatCoder.main(null));
        assertEquals(16, out.split("encodes to").length - 1, out);
        // As a float, 8.765E12 cannot be held exactly and prints as 8.7650001E12.
        assertTrue(out.contains("8.765E12\t decodes to:   8.7650001E12 encodes to 8.7650001E12"), out);

        out = run(() -> HashtableCoder.main(null));
        String[] lines = out.split("\\R");
        // Takes the map text from the first line, which the breakup line and the ending line must
        // then repeat exactly.
        String start = lines[0].substring("Starting with ".length());
        assertTrue(start.contains("onetwentythree=123"), out);
        assertEquals("breakup to " + start, lines[1]);
        assertEquals("Ending with " + start, lines[2]);
    }
}
