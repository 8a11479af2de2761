/*
 * Tests for WmDocReader, a reader that guesses a stream's encoding from its first bytes. With
 * transcoding allowed, it switches to an encoding declared in an XML declaration or an HTML meta
 * tag. Helpers feed encoded bytes and read in chunks of a chosen size, so the tests also cover
 * declarations split across reads, the asian-language config mode, unsupported encoding names, and
 * 4-byte UTF-8 sequences.
 */
package com.wm.lang.xml.token;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.wm.util.Config;

class WmDocReaderTest {
    /**
     * "file:/t" is the base URL the reader reports from getBaseStreamUrl.
     */
    private static WmDocReader reader(String text, String charset) throws IOException {
        return WmDocReader.create(new ByteArrayInputStream(text.getBytes(charset)), "file:/t");
    }

    private static String readAll(WmDocReader r, int chunk) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[chunk];
        // Reads until read returns -1. The small chunk sizes used in the tests make declarations
        // and multi-byte characters span several calls.
        for (int n; (n = r.read(buf, 0, chunk)) != -1; ) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    /**
     * Detection runs in create; transcoding has to be turned on before the first read for a
     * declared charset to apply.
     */
    private static String transcoded(String text, String charset, int chunk) throws IOException {
        WmDocReader r = reader(text, charset);
        r.allowTranscoding(true);
        return readAll(r, chunk);
    }

    @Test
    void detectsTheEncodingFromTheFirstBytes() throws IOException {
        String xml = "<?xml version=\"1.0\"?><a>caf\u00e9</a>";
        WmDocReader r = reader(xml, "UTF-8");
        // Detected encodings use Java's legacy names: "UTF8", "Unicode" for a UTF-16LE stream with
        // a BOM, and "8859_1" for text without an XML declaration.
        assertEquals("UTF8", r.getEncoding());
        assertEquals(xml, readAll(r, 64));
        assertEquals("file:/t", r.getBaseStreamUrl());
        r = reader("\uFEFF<?xml version=\"1.0\"?><a/>", "UTF-16LE");
        assertEquals("Unicode", r.getEncoding());
        // The byte order mark is consumed and not returned as text.
        assertEquals("<?xml version=\"1.0\"?><a/>", readAll(r, 64));
        assertEquals("8859_1", reader("<html></html>", "ISO-8859-1").getEncoding());
    }

    @Test
    void switchesToTheDeclaredXmlEncoding() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf\u00e9</a>";
        WmDocReader r = reader(xml, "ISO-8859-1");
        r.allowTranscoding(true);
        // With 5-char reads the declaration spans several calls, and after the switch getEncoding
        // reports the declared name.
        assertTrue(readAll(r, 5).endsWith("<a>caf\u00e9</a>"));
        assertEquals("ISO-8859-1", r.getEncoding());
        // no encoding named: the detected one stays
        String plain = "<?xml version=\"1.0\"?><a>caf\u00e9</a>";
        assertEquals(plain, transcoded(plain, "UTF-8", 5));
    }

    @Test
    void switchesToTheCharsetOfTheHtmlMetaTag() throws IOException {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">"
            + "</head><body>\u20ac</body></html>";
        // The euro sign exists only in the windows-1252 bytes, so it comes out right only if the
        // meta charset was applied.
        assertTrue(transcoded(html, "windows-1252", 7).contains("<body>\u20ac</body>"));
        // a commented-out meta is skipped; the charset applies from the byte after the tag
        String html5 = "<html><head><!-- > <meta charset=\"UTF-8\"> --><meta charset='windows-1252'><title>\u20ac</title>";
        assertEquals(html5, transcoded(html5, "windows-1252", 64));
        // the body ends the search
        String late = "<html><body><meta charset=\"UTF-8\">\u00e9</body></html>";
        // The UTF-8 meta sits after the body tag, so the stream stays in ISO-8859-1 and the é is
        // read correctly.
        assertEquals(late, transcoded(late, "ISO-8859-1", 64));
    }

    @Test
    void asianModeReadsTheWholeDocument() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><a>");
        while (sb.length() < 6000) {
            sb.append("\u6f22\u5b57\u30c6\u30ad\u30b9\u30c8 ");
        }
        String xml = sb.append("</a>").toString();
        // The property is cleared in finally so the mode does not affect other tests.
        Config.setProperty("watt.server.support.asianLangCharEncoding", "true");
        try {
            // The text is over 6000 chars of CJK and katakana read 10 at a time, and must come
            // back whole in this mode.
            assertEquals(xml, readAll(reader(xml, "UTF-8"), 10));
        } finally {
            Config.setProperty("watt.server.support.asianLangCharEncoding", null);
        }
    }

    @Test
    void anUnsupportedDeclaredEncodingLeavesTheTextAsItIs() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"x-bogus\"?><a>b</a>";
        // An encoding Java does not support is ignored and the text is read in the detected
        // encoding.
        assertEquals(xml, transcoded(xml, "UTF-8", 8));
    }

    @Test
    void aDeclarationThatEndsTheStreamIsReadWhole() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
        // A declaration that is the whole stream must still be returned in full when the switch
        // happens at end of input.
        assertEquals(xml, transcoded(xml, "ISO-8859-1", 8));
    }

    @Test
    void fourByteSequencesBecomeSurrogatePairs() throws IOException {
        String xml = "<?xml version=\"1.0\"?><a>\uD83D\uDE00</a>";
        assertEquals(xml, readAll(reader(xml, "UTF-8"), 64));
        // With one-char reads, the high and low surrogates of the emoji have to come out in two
        // separate calls.
        assertEquals(xml, readAll(reader(xml, "UTF-8"), 1));
    }
}
