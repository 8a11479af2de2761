/*
 * Checks that DocumentCoder parses markup and encodes it back as XML-escaped text, and that
 * ElementNodeCoder decodes markup to an ElementNode root whose encoding is escaped the same way.
 */
package com.wm.soap.encoding;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.lang.xml.ElementNode;

class DocumentCoderTest {
    @Test
    void documentsAndElementsEncodeAsEscapedMarkup() {
        DocumentCoder dc = new DocumentCoder();
        assertEquals("&lt;a x=&quot;1&quot;&gt;t&lt;/a&gt;", dc.encode(dc.decode("<a x=\"1\">t</a>")));
        // An unclosed element decodes to null instead of throwing.
        assertNull(dc.decode("<a>"));
        ElementNodeCoder ec = new ElementNodeCoder();
        Object r = ec.decode("<r><c/></r>");
        assertEquals("r", ((ElementNode) r).getLocalName().toString());
        assertEquals("&lt;r&gt;&lt;c/&gt;&lt;/r&gt;", ec.encode(r));
    }
}
