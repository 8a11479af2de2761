/*
 * Checks that QueryCachedDocument runs XQL field definitions against the "node" entry of a
 * pipeline and writes each result back into the same pipeline under the field's name. Fields are
 * built as Values with name, queryType, query and resultType, and Record[] fields nest their own
 * fields to query each matched element. The test also covers reading a definition back from
 * getValues, building namespace declarations, and the ClientException cases for a missing required
 * result, a non-node input and a missing queryType.
 */
package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedTreeBuilder;
import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.util.Name;
import com.wm.util.Values;

import org.junit.jupiter.api.Test;

class QueryCachedDocumentTest {
    /**
     * Builds Values from alternating keys and values; the keys must be Strings.
     */
    static Values v(Object... kv) {
        Values v = new Values();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], kv[i + 1]);
        }
        return v;
    }

    /**
     * The extra pairs are written first, so name, queryType, query and resultType always override
     * any of those keys passed in more.
     */
    static Values field(String name, String query, String type, Object... more) {
        Values f = v(more);
        f.put("name", name);
        f.put("queryType", "XQL");
        f.put("query", query);
        f.put("resultType", type);
        return f;
    }

    private static CachedNodeImpl t() throws Exception {
        return CachedTreeBuilder.build(new Document("<doc><item id=\"1\">A</item><item id=\"2\">B</item></doc>", null, "UTF8", false, true));
    }

    private static QueryCachedDocument items() {
        return QueryCachedDocument.create(v("fields", new IData[] {field("items", "doc/item", "String[]"),
            field("second", "doc/item[1]", "String"), field("two", "doc/item[@id = '2']", "String"),
            field("rows", "doc/item", "Record[]", "fields", new IData[] {field("id", "@id", "String")})}));
    }

    /**
     * Checks all four fields: items holds both texts, second and two are both B, and rows holds
     * one record per item with its id attribute.
     */
    private static void assertBound(Values pipe) {
        assertArrayEquals(new String[] {"A", "B"}, (String[]) pipe.get("items"));
        assertEquals("B", pipe.get("second"));
        assertEquals("B", pipe.get("two"));
        IData[] rows = (IData[]) pipe.get("rows");
        assertEquals("1", Values.use(rows[0]).get("id"));
        assertEquals("2", Values.use(rows[1]).get("id"));
    }

    @Test
    void bindsQueryResultsFromACachedTree() throws Exception {
        Values pipe = v("node", t());
        items().bindFieldsFromPipe((IData) pipe);
        assertBound(pipe);
        // onnull -1 makes a query that matches nothing fail with ClientException instead of
        // binding null.
        QueryCachedDocument required = QueryCachedDocument.create(v("fields", new IData[] {field("none", "doc/none", "String", "onnull", -1)}));
        assertThrows(ClientException.class, () -> required.bindFieldsFromPipe((IData) v("node", t())));
        // A plain string in "node" cannot be queried, so binding fails with ClientException.
        assertThrows(ClientException.class, () -> items().bindFieldsFromPipe((IData) v("node", "x")));
    }

    @Test
    void aDefinitionReadBackFromItsValuesBindsTheSame() throws Exception {
        Values pipe = v("node", t());
        // A definition rebuilt from its own getValues output binds the same results.
        QueryCachedDocument.create(items().getValues()).bindFieldsFromPipe((IData) pipe);
        assertBound(pipe);
    }

    @Test
    void namespaceDeclarationsBecomeNames() {
        // Pairs with a null prefix are dropped, and each URI becomes a shared Name.
        Values ns = QueryCachedDocument.createNsDecls(new String[][] {{"a", "urn:a"}, {null, "x"}}, "t");
        assertArrayEquals(new String[] {"a"}, ns.getValueKeys());
        assertSame(Name.create("urn:a"), ns.get("a"));
        // The Values form keeps String values and Name values but drops the integer under q.
        ns = QueryDocument.createNsDecls(v("p", "urn:p", "n", Name.create("urn:n"), "q", 5), "t");
        assertArrayEquals(new String[] {"p", "n"}, ns.getValueKeys());
        assertSame(Name.create("urn:p"), ns.get("p"));
        assertTrue(QueryCachedDocument.createNsDecls(null, "t").isEmpty());
    }

    @Test
    void aFieldWithoutQueryTypeIsAClientError() throws Exception {
        Values f = field("items", "doc/item", "String[]");
        f.remove("queryType");
        QueryCachedDocument q = QueryCachedDocument.create(v("fields", new IData[] {f}));
        assertThrows(ClientException.class, () -> q.bindFieldsFromPipe((IData) v("node", t())));
    }

    @Test
    void aChildGroupWithoutQueryBindsAgainstItsOwnElement() throws Exception {
        // This group has no query of its own, so each rows element is the context its @id is read
        // from.
        Values group = v("name", "group", "queryType", "XQL", "resultType", "Record",
            "fields", new IData[] {field("id", "@id", "String")});
        QueryCachedDocument q = QueryCachedDocument.create(v("fields", new IData[] {
            field("rows", "doc/item", "Record[]", "fields", new IData[] {group})}));
        IData d = v("doc", v("item", new IData[] {v("@id", "1"), v("@id", "2")}));
        // The same definition works over the cached tree and over an IData with the same shape.
        for (Object node : new Object[] {t(), d}) {
            Values pipe = v("node", node);
            q.bindFieldsFromPipe((IData) pipe);
            IData[] rows = (IData[]) pipe.get("rows");
            assertEquals("2", Values.use((IData) Values.use(rows[1]).get("group")).get("id"));
        }
    }
}
