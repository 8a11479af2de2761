/*
 * Round-trips a sample Values document through XMLCoder and checks that every kind of entry
 * survives decoding. The entries are text with markup characters, non-ASCII letters and line
 * breaks, a string array with null and empty members, a ragged string table, nested and arrayed
 * documents, a null value, a ValuesCodable and a repeated key. sample builds the input and
 * assertSample checks a decoded result, so the two must change together. The second test checks
 * that the coder built with false writes through the charset named by the watt.server.netEncoding
 * property.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

class XMLCoderTest {
    /**
     * The CR LF pair and the trailing lone carriage return are compared exactly after decoding, so
     * line breaks must come back unchanged.
     */
    static final String TEXT = "a <b> & \"c\" \u00e9\u20ac \r\n\r";

    static Values sample() {
        Values inner = new Values(new Object[][] {{"x", "1"}});
        // assertSample reads kind from this entry as a nested document, so the decoder is expected
        // to return this codable's getValues content.
        ValuesCodable codable = new ValuesCodable() {
            public Values getValues() {
                return new Values(new Object[][] {{"kind", "codable"}});
            }

            public void setValues(Values values) {
            }
        };
        return new Values(new Object[][] {{"s", TEXT}, {"list", new String[] {"p", null, ""}},
            {"table", new String[][] {{"1", "2"}, {"3"}}}, {"doc", inner}, {"docs", new IData[] {inner, IDataFactory.create()}},
            {"none", null}, {"codable", codable}, {"dup", "first"}, {"dup", "second"}});
    }

    static void assertSample(Values v) {
        assertEquals(TEXT, v.get("s"));
        assertArrayEquals(new String[] {"p", null, ""}, (String[]) v.get("list"));
        assertArrayEquals(new String[][] {{"1", "2"}, {"3"}}, (String[][]) v.get("table"));
        assertEquals("1", v.getValues("doc").get("x"));
        IData[] docs = (IData[]) v.get("docs");
        assertEquals(IData[].class, docs.getClass());
        // The empty document from IDataFactory must also decode as a Values, and the array keeps
        // its IData[] type.
        assertTrue(docs[0] instanceof Values && docs[1] instanceof Values);
        assertEquals("1", ((Values) docs[0]).get("x"));
        assertNull(v.get("none"));
        assertEquals("codable", v.getValues("codable").get("kind"));
        IDataCursor c = v.getCursor();
        // Both dup entries survive in order; first finds the earlier one and next reaches the
        // second.
        assertTrue(c.first("dup") && c.next("dup"));
        assertEquals("second", c.getValue());
        assertArrayEquals(new String[] {"s", "list", "table", "doc", "docs", "none", "codable", "dup", "dup"}, v.getValueKeys());
    }

    @Test
    void roundTripsWithAndWithoutHeader() throws Exception {
        XMLCoder coder = new XMLCoder();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        coder.encode(os, sample());
        assertTrue(new String(os.toByteArray(), StandardCharsets.UTF_8).startsWith("<?xml"));
        assertSample(coder.decodeFromBytes(os.toByteArray()));

        // With the XML declaration turned off, the output must still decode to the same document.
        coder.setUseXMLHeader(false);
        byte[] bare = coder.encodeToBytes(sample());
        assertFalse(new String(bare, StandardCharsets.UTF_8).startsWith("<?xml"));
        assertSample(coder.decodeFromBytes(bare));
    }

    @Test
    void legacyCoderUsesTheNetEncoding() throws Exception {
        System.setProperty("watt.server.netEncoding", "ISO-8859-1");
        try {
            XMLCoder coder = new XMLCoder(false);
            byte[] bytes = coder.encodeToBytes(new Values(new Object[][] {{"s", "\u00e9"}}));
            assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains(">\u00e9<"));
            assertEquals("\u00e9", coder.decodeFromBytes(bytes).get("s"));
        } finally {
            System.clearProperty("watt.server.netEncoding");
        }
    }
}
