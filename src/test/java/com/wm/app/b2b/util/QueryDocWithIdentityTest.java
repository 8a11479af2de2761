/*
 * Checks that QueryDocWithIdentity binds XQL results into a separate target and records an
 * identity path for each leaf value it bound, readable through getIdentities. It also checks that
 * updateFields copies the result types found while binding into pipeline field definitions,
 * matching them by name and descending into nested fields. The inputs are an XML Document or an
 * equivalent IData tree.
 */
package com.wm.app.b2b.util;

import static com.wm.app.b2b.util.QueryCachedDocumentTest.field;
import static com.wm.app.b2b.util.QueryCachedDocumentTest.v;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

import org.junit.jupiter.api.Test;

class QueryDocWithIdentityTest {
    private static final String XML = "<doc><item><name>A</name></item><item><name>B</name></item></doc>";

    /**
     * The IData tree mirrors XML: element names as keys and repeated items as an IData array.
     */
    private static IData d() {
        return v("doc", v("item", new IData[] {v("name", "A"), v("name", "B")}));
    }

    private static QueryDocWithIdentity query(Values... fields) {
        return QueryDocWithIdentity.create(v("fields", fields));
    }

    @Test
    void bindsResultsAndGathersTheirIdentities() throws Exception {
        QueryDocWithIdentity q = query(field("names", "doc/item/name", "String[]"));
        for (Object node : new Object[] {d(), new Document(XML, null, "UTF8", false, true)}) {
            Values target = new Values();
            // Each identity lists every step with a zero-based position. The second name is
            // /doc[0]/item[1]/name[0], and both inputs give the same paths.
            q.bindFieldsFromPipe(v("node", node), target);
            assertArrayEquals(new String[] {"A", "B"}, (String[]) target.get("names"));
            assertArrayEquals(new String[] {"/doc[0]/item[0]/name[0]", "/doc[0]/item[1]/name[0]"}, q.getIdentities());
        }
        // With no "node" entry in the pipeline, binding fails with ClientException.
        assertThrows(ClientException.class, () -> q.bindFieldsFromPipe(new Values(), new Values()));
    }

    @Test
    void aFieldWithoutTypeTakesTheBestOneAndReportsIt() throws Exception {
        // With no resultType, items that have child elements bind as two records.
        Values f = field("items", "doc/item", null);
        QueryDocWithIdentity q = query(f);
        Values target = new Values();
        q.bindFieldsFromPipe(v("node", d()), target);
        assertEquals(2, ((IData[]) target.get("items")).length);
        Values[] pipeFields = {v("name", "ITEMS")};
        // The pipe field is named ITEMS while the query field is named items, yet it still
        // receives the type, Record[].
        q.updateFields(pipeFields);
        assertEquals("Record[]", pipeFields[0].get("resultType"));
    }

    @Test
    void nestedNamesOfAnyFieldGetTheirTypeAndNoFieldsLeaveThePipelineAlone() throws Exception {
        QueryDocWithIdentity q = query(field("rows", "doc/item", "Record[]", "fields", new IData[] {field("id", "@id", "String")}),
            field("count", "doc/item", "String"));
        q.bindFieldsFromPipe(v("node", new Document("<doc><item id=\"1\"/></doc>", null, "UTF8", false, true)), new Values());
        Values id = v("name", "id");
        // updateFields goes into the nested fields of rows and gives id the type String that it
        // was bound with.
        q.updateFields(new Values[] {v("name", "rows", "fields", new IData[] {id})});
        assertEquals("String", id.get("resultType"));
        Values[] pipeFields = {v("name", "rows")};
        // A definition with no fields returns the pipe field array it was given, unchanged.
        assertSame(pipeFields, QueryDocWithIdentity.create(new Values()).updateFields(pipeFields));
    }

    @Test
    void identitiesOfATableWithRowsOfDifferentLengths() throws Exception {
        // String[][] makes one inner array per row, and the rows may differ in length.
        QueryDocWithIdentity q = query(field("cells", "doc/row", "String[][]"));
        Values target = new Values();
        q.bindFieldsFromPipe(v("node", new Document("<doc><row><a>1</a></row><row><a>2</a><b>3</b></row></doc>",
            null, "UTF8", false, true)), target);
        assertArrayEquals(new String[][] {{"1"}, {"2", "3"}}, (String[][]) target.get("cells"));
        // The identities run row by row and then cell by cell. That gives three paths for the 1 +
        // 2 cells.
        assertArrayEquals(new String[] {"/doc[0]/row[0]/a[0]", "/doc[0]/row[1]/a[0]", "/doc[0]/row[1]/b[0]"}, q.getIdentities());
    }

    @Test
    void aChildGroupWithoutQueryBindsAgainstItsOwnElement() throws Exception {
        Values group = v("name", "group", "queryType", "XQL", "resultType", "Record",
            "fields", new IData[] {field("id", "@id", "String")});
        QueryDocWithIdentity q = query(field("rows", "doc/item", "Record[]", "fields", new IData[] {group}));
        Object xml = new Document("<doc><item id=\"1\"/><item id=\"2\"/></doc>", null, "UTF8", false, true);
        for (Object node : new Object[] {xml, v("doc", v("item", new IData[] {v("@id", "1"), v("@id", "2")}))}) {
            Values target = new Values();
            q.bindFieldsFromPipe(v("node", node), target);
            // The target holds records as Values[], so each row's nested group can be read
            // directly.
            Values[] rows = (Values[]) target.get("rows");
            assertEquals("2", ((Values) rows[1].get("group")).get("id"));
        }
    }
}
