/*
 * Tests for NSNode using NSNodeStub nodes in package pkgA. The namespace resolves only that
 * package name, so nodes rebuilt from Values or IData get their package back by name lookup. The
 * tests cover round trips of name, comment, hints, visibility and public flag; sort order by type,
 * then name; the mapping between NSType, legacy int codes and type strings; and the name search.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchCondition.SearchStringType;
import com.wm.util.Values;

class NSNodeTest {
    /**
     * An anonymous subclass stands in for a real package; NS returns it only for the name "pkgA"
     * and null for any other name.
     */
    static final NSPackage PKG = new NSPackage("pkgA") {};
    static final Namespace NS = new Namespace() {
        @Override
        public NSPackage getPackage(String name) {
            return PKG.getName().equals(name) ? PKG : null;
        }
    };

    static NSNodeStub node(String name, NSType type) {
        return new NSNodeStub(PKG, NSName.create(name), type);
    }

    @Test
    void valuesAndDataRoundTrip() {
        NSNodeStub node = node("a.b:doc", NSRecord.TYPE);
        node.setComment("a comment");
        node.setHints(new Values(new Object[][] {{"h", "1"}}));
        node.setVisible("false");
        node.setPublic(true);

        // The copies start empty and get the namespace before their data, so the package name in
        // the saved form can be looked up.
        NSNodeStub fromValues = new NSNodeStub(null, null, null);
        fromValues.setNamespace(NS);
        fromValues.setValues(node.getValues());
        NSNodeStub fromData = new NSNodeStub(null, null, null);
        fromData.setNamespace(NS);
        fromData.setFromData(node.getAsData());
        for (NSNodeStub copy : new NSNodeStub[] {fromValues, fromData}) {
            // Each copy must be equal to the source node and share the same package instance.
            assertEquals(node, copy);
            assertSame(PKG, copy.getPackage());
            assertEquals("a.b:doc", copy.getNSName().getFullName());
            assertEquals("a comment", copy.getComment());
            assertEquals("1", copy.getHints().getString("h"));
            assertEquals("false", copy.getVisible());
            assertTrue(copy.isPublic());
        }
        // Changing the hints inside the returned Values does not change the node, so getValues
        // hands out hints separate from the node's own.
        node.getValues().getValues("node_hints").put("h", "changed");
        assertEquals("1", node.getHints().getString("h"));
    }

    @Test
    void nodesSortByTypeThenName() {
        NSNode[] nodes = {node("f:other", NSContentType.TYPE), node("f:unknown", NSNode.NODE_UNKNOWN_TYPE),
                node("f:schema", NSSchema.TYPE), node("f:record", NSRecord.TYPE), node("f:b", NSService.TYPE),
                node("f:trigger", NSTrigger.TYPE), node("f:a", NSService.TYPE), node("f:folder", NSInterface.TYPE)};
        // With false and 0, interfaces sort first, then services by name, then triggers, records,
        // schemas, other types, and unknown last.
        Arrays.sort(nodes, (x, y) -> x.compare(y, false, 0));
        String[] order = Arrays.stream(nodes).map(n -> n.getNSName().getNodeName()).toArray(String[]::new);
        assertArrayEquals(new String[] {"folder", "a", "b", "trigger", "record", "schema", "other", "unknown"}, order);
        // With the flag true, the interface no longer sorts ahead of the service.
        assertTrue(nodes[0].compare(nodes[1], true, 0) > 0);
    }

    @Test
    void legacyTypeCodesMapBothWays() {
        assertEquals(NSNode.NODE_RECORD, node("f:r", NSRecord.TYPE).getNodeType());
        assertEquals("record", node("f:r", NSRecord.TYPE).getNodeSType());
        // Some types share a legacy code: a trigger reports NODE_PLUGIN, and a type created at
        // runtime reports NODE_UNKNOWN.
        assertEquals(NSNode.NODE_PLUGIN, node("f:t", NSTrigger.TYPE).getNodeType());
        assertEquals(NSNode.NODE_UNKNOWN, node("f:u", NSType.create("unknown", "x")).getNodeType());
        assertEquals(NSNode.NODE_SERVICE, NSNode.getNodeType("service"));
        // A null type string, the NODE_ALL code and the NODE_WS code all fall back to the unknown
        // value or type.
        assertEquals(NSNode.NODE_UNKNOWN, NSNode.getNodeType((String) null));
        assertEquals("schema", NSNode.getNodeSType(NSNode.NODE_SCHEMA));
        assertEquals("unknown", NSNode.getNodeSType(NSNode.NODE_ALL));
        assertSame(NSInterface.TYPE, NSNode.intToNSType(NSNode.NODE_INTERFACE));
        assertSame(NSNode.NODE_UNKNOWN_TYPE, NSNode.intToNSType(NSNode.NODE_WS));
    }

    @Test
    void searchFindsTheNodeByItsFullName() {
        NSNodeStub node = node("folder.sub:Invoice", NSRecord.TYPE);
        // The match is case-insensitive and by substring on the full name: "SUB:inv" finds
        // "folder.sub:Invoice".
        assertEquals(1, node.search(new SearchCondition("SUB:inv", SearchStringType.NODE)).getResults().size());
        assertEquals(1, node.search(new SearchCondition("sub:", SearchStringType.BOTH)).getResults().size());
        assertEquals(0, node.search(new SearchCondition("order", SearchStringType.NODE)).getResults().size());
        // A VALUE-only search does not look at the node name, so the exact node name finds
        // nothing.
        assertEquals(0, node.search(new SearchCondition("Invoice", SearchStringType.VALUE)).getResults().size());
        // The result carries the node's package name even when nothing matched.
        assertEquals("pkgA", node.search(new SearchCondition("x", SearchStringType.NODE)).getNodePackage());
    }
}
