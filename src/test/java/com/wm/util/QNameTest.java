/*
 * Checks that QName.create pools one instance per namespace and local name, and that validate
 * rejects malformed local names. It also checks that computeQName resolves a prefix through the
 * namespace declarations in scope of an element or attribute.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;

class QNameTest {
    @Test
    void namesArePooledAndValidated() throws LocalizedException {
        QName q = QName.create("urn:x", "item");
        assertSame(q, QName.create("urn:x", "item"));
        assertEquals("item#urn:x", q.toString());
        // Rebuilding from the name's IData view returns the same pooled instance.
        assertSame(q, QName.create(q.getIData()));
        assertThrows(LocalizedException.class, () -> QName.validate("", "a"));
        // A colon in the local name is rejected, and the message names the offending text.
        LocalizedException e = assertThrows(LocalizedException.class, () -> QName.validate(null, "a:b"));
        assertTrue(e.getMessage().contains("a:b"));
        assertThrows(LocalizedException.class, () -> QName.validate(null, "1a"));
        // A leading underscore, then hyphen, digit, period, middle dot and combining mark are all
        // accepted.
        assertTrue(QName.validate("urn:x", "_a-1.b\u00b7\u0301"));
        assertEquals("$", QName.END.getView().getString("local name"));
    }

    @Test
    void computeQNameResolvesThePrefixInScope() throws Exception {
        Document d = new Document("<s:r xmlns:s='urn:s' xmlns='urn:d'><s:e/></s:r>", null, "UTF8", false, true);
        ElementNode e = (ElementNode) d.getFirstElement().getFirstChild();
        assertSame(QName.create("urn:s", "t"), QName.computeQName("s:t", e));
        assertSame(QName.create("urn:d", "t"), QName.computeQName("t", e));
        // An undeclared prefix fails at run time.
        assertThrows(RuntimeException.class, () -> QName.computeQName("zz:t", e));
        // the nearest declaration wins; an undeclared default namespace gives none
        d = new Document("<r xmlns:p='urn:1'><e xmlns:p='urn:2' xmlns=''/></r>", null, "UTF8", false, true);
        ElementNode inner = (ElementNode) d.getFirstElement().getFirstChild();
        assertSame(QName.create("urn:2", "t"), QName.computeQName("p:t", inner));
        // xmlns='' on the inner element leaves unprefixed names with a null namespace.
        assertSame(QName.create((String) null, "t"), QName.computeQName("t", inner));
        // The outer element still sees its own binding of p.
        assertSame(QName.create("urn:1", "t"), QName.computeQName("p:t", d.getFirstElement()));

        WmAttribute a = new WmAttribute(new NamespaceDecl(Name.create("p"), Name.create("urn:p"), null));
        assertSame(QName.create("urn:p", "t"), QName.computeQName("p:t", a));
        assertThrows(Exception.class, () -> QName.computeQName("q:t", a));
    }
}
