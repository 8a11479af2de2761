/*
 * Checks that Document parses XML with a DOCTYPE, comment, CDATA and processing instruction, then
 * prints it through appendGeneratedMarkup. Namespace declarations stay on the element that
 * declared them, and mismatched tags throw WMDocumentException.
 */
package com.wm.lang.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DocumentTest {
    /**
     * appendGeneratedMarkup writes into a StringBuffer, so the helper wraps it to get a string.
     */
    private static String markup(Node n) throws WMDocumentException {
        StringBuffer sb = new StringBuffer();
        n.appendGeneratedMarkup(sb);
        return sb.toString();
    }

    @Test
    void markupKeepsNamespacesOnTheDeclaringElementAndEscapes() throws WMDocumentException {
        Document d = new Document("<?xml version=\"1.0\"?><!DOCTYPE p:r SYSTEM \"no-such.dtd\"><!--c-->"
            + "<p:r xmlns:p='urn:p' a='&lt;&amp;&quot;&gt;'><p:e xmlns='urn:d'><![CDATA[x<y]]>z</p:e><?pi d?></p:r>",
            null, "UTF8", false, true);
        // The XML declaration and the DOCTYPE are not printed, quotes become double quotes, and
        // CDATA merges with the next text as escaped characters.
        assertEquals("<!--c--><p:r xmlns:p=\"urn:p\" a=\"&lt;&amp;&quot;&gt;\"><p:e xmlns=\"urn:d\">x&lt;yz</p:e>"
            + "<?pi d?></p:r>", markup(d));
        ElementNode e = (ElementNode) d.getFirstElement().getFirstChild();
        assertEquals("urn:p", e.getNamespaceURI().toString());
        // getText joins the CDATA and the plain text without escaping.
        assertEquals("x<yz", e.getText());
        assertThrows(WMDocumentException.class, () -> new Document("<a><b></a>", null, "UTF8", false, true));
    }
}
