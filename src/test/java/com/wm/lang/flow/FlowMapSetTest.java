/*
 * Tests for FlowMapSet, the flow step that writes a fixed input value into the pipeline at the
 * path given by its field string. They cover variable and global-variable substitution in set,
 * round trips through Values and IData, legacy encoding on load, and the stored input type. They
 * also cover reporting, validation, deep cloning and the regex and exact searches over field names
 * and %var% references. Several tests attach the step under FlowRoot and FlowMap first, because
 * search results carry a path that FlowPathInfo resolves back through that tree.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.GlobalVariables;
import com.wm.util.Values;

class FlowMapSetTest {
    /**
     * Builds an unattached step from empty Values and sets only its field path and input, so each
     * test switches on the other options it needs.
     */
    static FlowMapSet mapSet(String field, Object input) {
        FlowMapSet ms = new FlowMapSet(new Values());
        ms.setField(field);
        ms.setInput(input);
        return ms;
    }

    @Test
    void setPutsTheValueWithVariablesReplaced() throws Exception {
        // The field string has the form name;type;dimension, so "/greeting;1;0" names a scalar
        // string; type 2 is used for documents and a dimension of 1 for arrays.
        FlowMapSet ms = mapSet("/greeting;1;0", "Hello %name%");
        ms.setVariables(true);
        // init is called before each set, and again after the input or flags change, so that set
        // works with the current settings.
        ms.init(null, null);
        IData pipe = IDataFactory.create(new Object[][] {{"name", "Bob"}});
        ms.set(pipe);
        assertEquals("Hello Bob", IDataWmPathProcessor.getNode(pipe, "/greeting"));

        // With overwrite off, an existing pipeline value is kept: "/greeting" still holds "Hello
        // Bob" rather than "other".
        ms.setOverwrite(false);
        ms.setInput("other");
        ms.init(null, null);
        ms.set(pipe);
        assertEquals("Hello Bob", IDataWmPathProcessor.getNode(pipe, "/greeting"));

        GlobalVariables.getInstance().put("gv.city", "Oslo", false);
        // A document holding a string list, where one entry uses a pipeline variable and a global
        // variable and the other names a variable that exists nowhere.
        FlowMapSet doc = mapSet("/d;2;0", IDataFactory.create(new Object[][] {{"l", new String[] {"%name% in %gv.city%", "%missing%"}}}));
        doc.setGlobalVariables(true);
        doc.init(null, null);
        doc.set(pipe);
        GlobalVariables.getInstance().remove("gv.city");
        // An unresolved %missing% becomes the empty string. The global variable is removed before
        // the assertion so it does not leak into other tests.
        assertArrayEquals(new String[] {"Bob in Oslo", ""}, (String[]) IDataWmPathProcessor.getNode(pipe, "/d/l"));
        // Substitution is applied to what goes into the pipeline; the step's own input document
        // keeps the raw %...% text.
        assertArrayEquals(new String[] {"%name% in %gv.city%", "%missing%"},
                (String[]) IDataWmPathProcessor.getNode((IData) doc.getInput(), "/l"));
    }

    @Test
    void valuesAndDataRoundTrip() {
        for (String enc : new String[] {null, "b64"}) {
            FlowMapSet ms = mapSet("/l;1;1", new String[] {"a", "\u00e9"});
            ms.setEncoding(enc);
            ms.setVariables(false);
            Values v = ms.getValues();
            // getValues writes the mapseti18n marker as "true"; a loader uses it to tell the
            // current save format from the legacy one.
            assertEquals("true", v.getString("mapseti18n"));
            FlowMapSet back = new FlowMapSet(v);
            assertEquals("/l;1;1", back.getField());
            assertArrayEquals(new String[] {"a", "\u00e9"}, (String[]) back.getInput());
            assertTrue(back.isOverwrite());
            assertFalse(back.isVariables());
            assertFalse(back.isGlobalVariables());
            // The IData form produced by getAsData must rebuild the same input as the Values form.
            assertArrayEquals(new String[] {"a", "\u00e9"}, (String[]) new FlowMapSet(ms.getAsData()).getInput());
        }
    }

    @Test
    void legacySourceIsSavedAsUtf8() {
        // Simulates a server whose net encoding is ISO-8859-1, the case in which legacy sources
        // are read.
        System.setProperty("watt.server.netEncoding", "ISO-8859-1");
        try {
            Values legacy = mapSet("/s;1;0", "\u00e9").getValues();
            // Forcing mapseti18n to "false" makes the constructor take the legacy loading path for
            // this saved step.
            legacy.put("mapseti18n", "false");
            FlowMapSet loaded = new FlowMapSet(legacy);
            assertEquals("\u00e9", loaded.getInput());
            loaded.setValues(loaded.getValues());
            assertEquals("\u00e9", loaded.getInput());
        } finally {
            System.clearProperty("watt.server.netEncoding");
        }
    }

    @Test
    void inputTypeSurvivesTheRoundTrip() {
        NSRecord root = new NSRecord(null);
        // Builds a record type holding document d with string child s; its first field is the d
        // field used as the input type.
        NSRecordWmPathProcessor.create(root, "/d;2;0/s;1;0");
        NSField type = root.getFields()[0];
        FlowMapSet ms = mapSet("/d;2;0", IDataFactory.create(new Object[][] {{"s", "x"}}));
        ms.setInputType(type);
        FlowMapSet back = new FlowMapSet(ms.getValues());
        assertTrue(back.getInputType() instanceof NSRecord);
        assertEquals("s", ((NSRecord) back.getInputType()).getFields()[0].getName());
        // The restored input type is used by isValid, and the IData input matches it.
        assertTrue(back.isValid());
    }

    @Test
    void reportValidateAndClone() {
        // A scalar string field is reported with isString set to "true".
        assertEquals("true", mapSet("/s;1;0", "x").getReportable().getString("isString"));
        // Type 4 with a trailing node name is a document reference: the report gives field_type
        // "recref" and the node part "Addr" as ref_name.
        Values field = mapSet("/r;4;0;pkg.docs:Addr", null).getReportable().getValues("field");
        assertEquals("recref", field.getString("field_type"));
        assertEquals("Addr", field.getString("ref_name"));
        assertTrue(mapSet("/s;1;0", "x").isValid());
        // An array input for a scalar string field fails validation. An indexed element of a
        // string list, as in "/s;1;1[0]", accepts a single string.
        assertFalse(mapSet("/s;1;0", new String[] {"x"}).isValid());
        assertTrue(mapSet("/s;1;1[0]", "x").isValid());

        IData[] in = {IDataFactory.create(new Object[][] {{"k", "v"}})};
        // deepClone must copy the nested IData elements and not share them, while keeping their
        // content.
        FlowMapSet copy = (FlowMapSet) mapSet("/r;2;1", in).deepClone();
        IData[] out = (IData[]) copy.getInput();
        assertNotSame(in[0], out[0]);
        assertEquals("v", IDataWmPathProcessor.getNode(out[0], "/k"));
    }

    @Test
    void searchesAMapSetLoadedFromValues() {
        FlowRoot root = new FlowRoot(new Values());
        FlowMap map = new FlowMap(new Values());
        root.addNode(map);
        // The step is loaded from Values before the search, so the search runs on a step built
        // from saved form.
        FlowMapSet ms = new FlowMapSet(mapSet("/greeting;1;0", "Hi %user/name%").getValues());
        map.addNode(ms);
        FlowPathInfo fpi = (FlowPathInfo) FlowPathInfo.current();

        List<Item> list = new ArrayList<>();
        // A regex on the field name gives one hit, and its path resolves through FlowPathInfo back
        // to the field attribute value.
        ms.regexSearchCurrent("greet", list, false);
        assertEquals(1, list.size());
        assertEquals("/greeting;1;0", fpi.get(root, list.get(0).getPath()));
        // The list is not cleared, so the size of 2 means the %user/name% reference in the input
        // added exactly one more hit.
        ms.regexSearchCurrent("user", list, false);
        assertEquals(2, list.size());
        // With variables off and the substitution check property set, the same regex adds nothing
        // and the list stays at 2.
        ms.setVariables(false);
        System.setProperty(FlowMapSet.WATT_CHECK_SUBSTITUTION_ENABLED, "true");
        try {
            ms.regexSearchCurrent("user", list, false);
        } finally {
            System.clearProperty(FlowMapSet.WATT_CHECK_SUBSTITUTION_ENABLED);
        }
        assertEquals(2, list.size());

        FlowMapSet loaded = new FlowMapSet(ms.getValues());
        map.addNode(loaded);
        SearchData byVariable = new SearchData("/user/name", null, null);
        // An exact search for the variable path "/user/name" finds the reference inside the input
        // text.
        loaded.exactSearchCurrent(byVariable);
        assertEquals(1, byVariable.getList().size());
        // The third path node carries an attribute path that joins the field and the raw input
        // with '#'.
        String attr = fpi.parsePath(byVariable.getList().iterator().next().getPath())[2].getAttrPath();
        assertEquals("/greeting;1;0#Hi %user/name%", attr);

        SearchData byField = new SearchData("/greeting", null, null);
        ms.exactSearchCurrent(byField);
        assertEquals(1, byField.getList().size());
    }

    @Test
    void searchWalksOnlyPathsThatExist() {
        FlowMap map = new FlowMap(new Values());
        new FlowRoot(new Values()).addNode(map);
        // Input has k as a string and l as an empty document list, so neither "/d/x/k" nor
        // "/d/l/k" can be reached.
        FlowMapSet ms = mapSet("/d;2;0", IDataFactory.create(new Object[][] {{"k", "v"}, {"l", new IData[0]}}));
        map.addNode(ms);
        for (String path : new String[] {"/d/x/k", "/d/l/k"}) {
            SearchData search = new SearchData(path, null, null);
            ms.exactSearchCurrent(search);
            assertEquals(0, search.getList().size(), path);
        }
    }

    @Test
    void fastSearchReportsEachVariableOnce() throws Exception {
        FlowMap map = new FlowMap(new Values());
        new FlowRoot(new Values()).addNode(map);
        FlowMapSet ms = mapSet("/d;2;0", IDataFactory.create(new Object[][] {{"n", IDataFactory.create(new Object[][] {{"s", "%user/name%"}})}}));
        map.addNode(ms);
        // The variable list is filled and searched through private methods called by reflection;
        // the list must exist before the fill.
        ms.variableList = new ArrayList<>();
        Method fill = FlowMapSet.class.getDeclaredMethod("populateVariableList", Object.class);
        Method search = FlowMapSet.class.getDeclaredMethod("performSearchInVariableList", String.class, Collection.class, boolean.class);
        fill.setAccessible(true);
        search.setAccessible(true);
        // The nested "%user/name%" is two levels down, so the fill has to walk into child
        // documents.
        fill.invoke(ms, ms.getInput());
        List<Item> list = new ArrayList<>();
        search.invoke(ms, "user", list, false);
        // One variable gives one hit. The second search, with variables off and the last argument
        // true, adds nothing, so the size stays 1.
        assertEquals(1, list.size());
        ms.setVariables(false);
        search.invoke(ms, "user", list, true);
        assertEquals(1, list.size());
    }
}
