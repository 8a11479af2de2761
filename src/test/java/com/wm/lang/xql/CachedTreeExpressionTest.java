/*
 * Runs XQL queries over cached DOM trees and over IData documents, and checks the
 * identity-tracking results of TreeExpression. The tree helper parses an XML string into a cached
 * node tree. The v helper builds a Values from alternating key and value arguments, and strings
 * compiles a query and returns its string array. Each test builds its input with these helpers and
 * asserts on what the compiled expression returns, and the tests share no state.
 */
package com.wm.lang.xql;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedTreeBuilder;
import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

import org.junit.jupiter.api.Test;

class CachedTreeExpressionTest {
    /**
     * Every tree test goes through this helper, so each tree comes from a Document parsed with the
     * same encoding and flags.
     */
    private static CachedNodeImpl tree(String xml) throws Exception {
        return CachedTreeBuilder.build(new Document(xml, null, "UTF8", false, true));
    }

    /**
     * Even positions are keys cast to String and odd positions are their values; with an odd count
     * the last key has no partner, and kv[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    private static Values v(Object... kv) {
        Values v = new Values();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], kv[i + 1]);
        }
        return v;
    }

    /**
     * Compiles the query afresh on each call with the given namespace map, which is null when a
     * test uses no prefixes. The tests expect null, not an empty array, when nothing matches.
     */
    private static Object[] strings(Object node, Values nsDecls, String query) throws Exception {
        return CachedTreeExpression.create("XQL", query, nsDecls).getStringArray(node);
    }

    @Test
    void cachedElementModelAnswersTheQueries() throws Exception {
        // The tree has one prefixed and one plain attribute on a, a comment between a and b, and
        // the p prefix declared in the document; ns maps p to the same URI so that the query's p:x
        // resolves.
        CachedNodeImpl t = tree("<r xmlns:p=\"urn:p\"><a p:x=\"1\" y=\"2\">t</a><!--c--><b/></r>");
        Values ns = v("p", "urn:p");
        assertEquals("1", CachedTreeExpression.create("XQL", "r/a/@p:x", ns).getString(t));
        assertArrayEquals(new String[] {"1", "2"}, strings(t, ns, "r/a/@*"));
        assertArrayEquals(new String[] {"c"}, strings(t, ns, "r/comment()"));
        Object b = CachedTreeExpression.create("XQL", "r/*[1]", ns).getNode(t);
        assertEquals("<b/>", new CachedElementModel().getNodeSource(b));
        // The cached model does not support region nodes or lookup by id, and both calls are
        // expected to throw RuntimeException rather than return empty results.
        assertThrows(RuntimeException.class, () -> new CachedElementModel().addRegionNode(t, t, true, b, true, new ResultSet()));
        assertThrows(RuntimeException.class, () -> new CachedElementModel().getNodeById(new CachedQueryContext(), "x"));
    }

    @Test
    void nameTestsFollowPrefixesAndNamespaces() throws Exception {
        // The children are an unprefixed x, a q-prefixed x carrying both a prefixed and a plain k,
        // and y in the default namespace urn:d.
        CachedNodeImpl t = tree("<r xmlns:q=\"urn:q\"><x k=\"0\">1</x><q:x q:k=\"a\" k=\"b\">2</q:x><y xmlns=\"urn:d\">3</y></r>");
        // Query prefixes come from ns: z maps to urn:q, and none maps to the empty namespace, so
        // none:* matches only elements without a namespace.
        Values ns = v("z", "urn:q", "none", "");
        // An unprefixed name test matches on local name across namespaces here, so both x and q:x
        // are returned.
        assertArrayEquals(new String[] {"1", "2"}, strings(t, ns, "r/x"));
        assertArrayEquals(new String[] {"2"}, strings(t, ns, "r/z:x"));
        // The document's own prefix q also resolves, although ns does not declare it.
        assertArrayEquals(new String[] {"2"}, strings(t, ns, "r/q:*"));
        assertArrayEquals(new String[] {"1"}, strings(t, ns, "r/none:*"));
        assertArrayEquals(new String[] {"0", "b"}, strings(t, ns, "r/*/@k"));
        assertArrayEquals(new String[] {"a"}, strings(t, ns, "/r/*/@z:k"));
        // @none:k matches the plain k attributes, so it gives the same result as @k.
        assertArrayEquals(new String[] {"0", "b"}, strings(t, ns, "r/*/@none:k"));
        // //text() collects the text nodes of every depth in document order.
        assertArrayEquals(new String[] {"1", "2", "3"}, strings(t, ns, "//text()"));
    }

    @Test
    void predicatesIndexFilterAndCompare() throws Exception {
        // There are three i children of l, the third without n, plus a nested i inside g; n values
        // of 3 and 10 separate numeric from string comparison.
        CachedNodeImpl t = tree("<l><i n=\"3\">b</i><i n=\"10\">A</i><i>c</i><g><i n=\"4\">d</i></g></l>");
        // $not$(@n) keeps the i without n, and the or adds the one whose text is b.
        assertArrayEquals(new String[] {"b", "c"}, strings(t, null, "l/i[$not$(@n) or . = 'b']"));
        assertArrayEquals(new String[] {"c"}, strings(t, null, "l/i[end()]"));
        assertArrayEquals(new String[] {"b", "A"}, strings(t, null, "l/i[@n]"));
        // $gt$ compares numerically, so 10 passes and 3 does not.
        assertArrayEquals(new String[] {"A"}, strings(t, null, "l/i[@n $gt$ 5]"));
        // Comparing with > against the quoted '5' matches neither 3 nor 10, so the result is null.
        assertNull(strings(t, null, "l/i[@n > '5']"));
        // $ieq$ compares case-insensitively, so A matches "a"; the plain = in the next line
        // matches nothing.
        assertArrayEquals(new String[] {"A"}, strings(t, null, "l/i[. $ieq$ \"a\" $and$ @n != 3]"));
        assertNull(strings(t, null, "l/i[. = 'a']"));
        // //i[0] takes the first i within each parent, giving b under l and d under g.
        assertArrayEquals(new String[] {"b", "d"}, strings(t, null, "//i[0]"));
        // The outer predicate holds because g's i has n = 4. In the inner predicate (5 $le$ 4) is
        // false, so . decides, and the non-empty d is kept.
        assertArrayEquals(new String[] {"d"}, strings(t, null, "l[g/i/@n >= 4]/g/i[(5 $le$ 4) or .]"));
        // Each malformed query must fail when compiled, and the query text serves as the assertion
        // message so that a failure names it.
        for (String bad : new String[] {"l/i[", "l/..", "l/foo()", "l/i[@n = ]", "l/i 'x'"}) {
            assertThrows(Exception.class, () -> CachedTreeExpression.create("XQL", bad, null), bad);
        }
        // A language name other than XQL is rejected.
        assertThrows(Exception.class, () -> CachedTreeExpression.create("WQL", "l", null));
    }

    @Test
    void idataIsQueriedThroughItsCachedView() throws Exception {
        // first carries an @id key, which queries address as an attribute.
        IData first = v("@id", "1", "name", "A");
        // item holds an IData array, so doc/item yields one match per array element.
        IData d = v("doc", v("item", new IData[] {first, v("name", "B")}));
        CachedTreeExpression items = CachedTreeExpression.create("XQL", "doc/item", null);
        // The returned record is the same IData object that was put in.
        assertSame(first, CachedTreeExpression.create("XQL", "doc/item[@id = 1]", null).getIData(d));
        // Each item becomes one row of its string values, here only its name.
        assertArrayEquals(new String[][] {{"A"}, {"B"}}, items.getStringTable(d));
        assertEquals(IData[].class, items.getIDataArray(d).getClass());
        // A leaf value queried as a node comes back as its String.
        assertEquals("A", CachedTreeExpression.create("XQL", "doc/item/name", null).getNode(d));
        // When doc is a plain string there is no item, and the node array is null.
        assertNull(items.getNodeArray(v("doc", "x")));
        // A String array under item yields its elements as the string results.
        assertArrayEquals(new String[] {"A", "B"}, items.getStringArray(v("doc", v("item", new String[] {"A", "B"}))));
    }

    @Test
    void treeExpressionReportsIdentitiesAndTheBestType() throws Exception {
        // The second item holds a processing instruction after its text, and x is empty.
        Document doc = new Document("<doc><item id=\"1\">A</item><item id=\"2\">B<?p d?></item><x/></doc>", null, "UTF8", false, true);
        TreeExpression ids = TreeExpression.create("XQL", "doc/item/@id", null);
        // The WithIdentities call has to run first, because getIdentities returns the paths of the
        // nodes that call matched.
        assertArrayEquals(new String[] {"1", "2"}, ids.getStringArrayWithIdentities(doc));
        String[] paths = (String[]) ids.getIdentities();
        // Each path step carries a zero-based position, so /doc[0]/item[1] is the second item; the
        // paths can be run again as queries, as the next line does.
        assertArrayEquals(new String[] {"/doc[0]/item[0]/@id", "/doc[0]/item[1]/@id"}, paths);
        assertEquals("2", TreeExpression.create("XQL", paths[1], null).getStringWithIdentities(doc));

        TreeExpression items = TreeExpression.create("XQL", "doc/item", null);
        Object[] nodes = items.getNodeArrayWithIdentities(doc);
        assertTrue(nodes instanceof Node[]);
        // The results are the document's own Node objects.
        assertSame(doc.getFirstElement().getFirstChild(), nodes[0]);
        assertArrayEquals(new String[] {"A", "B"}, (String[]) items.getBestResultsWithIdentities(doc));
        assertEquals("String[]", items.getBestResultType());
        String[][] table = TreeExpression.create("XQL", "doc", null).getStringTableWithIdentities(doc);
        // Querying doc as a table gives one row holding the text of each child element in order,
        // with an empty string for the empty x.
        assertArrayEquals(new String[][] {{"A", "B", ""}}, table);

        // getBestResultType reports on the latest getBestResultsWithIdentities call, so each query
        // is evaluated before its type is read. The expected types are Record for doc, Object for
        // the pi node, null for no match and String for the single empty element.
        String[] types = new String[4];
        int i = 0;
        for (String q : new String[] {"doc", "doc/item[1]/pi()", "doc/none", "doc/x"}) {
            TreeExpression e = TreeExpression.create("XQL", q, null);
            e.getBestResultsWithIdentities(doc);
            types[i++] = e.getBestResultType();
        }
        assertArrayEquals(new String[] {"Record", "Object", null, "String"}, types);
    }
}
