/*
 * Tests for WmPathInfo, which parses a path string into WmPathItem segments and builds typed path
 * strings. Each parsed item is written back with toString, parsed again, and must give the same
 * fields. Malformed input gives null rather than an exception, and names with path characters are
 * escaped with a backslash.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WmPathInfoTest {
    /**
     * Joins the fields of an item in a fixed order so that one string compare checks all of them;
     * unset numbers appear as -1, or 0 for the Java type.
     */
    static String fields(WmPathItem i) {
        return i.getPathType() + "|" + i.getName() + "|" + i.getPosition() + "|" + i.getType() + "|" + i.getNodeDimension() + "|"
                + i.getJavaType() + "|" + i.getNSName() + "|" + i.getArrayIndex() + "|" + i.getVarArrayIndex() + "|"
                + i.getTableIndex() + "|" + i.getVarTableIndex();
    }

    @Test
    void parsesEveryItemFormAndWritesItBack() {
        // As the expected strings show, a %var% index is stored as -2 with its text kept, "(n)"
        // gives path type 2, "{n}" gives type 1, and the bare "/" gives type 3 with an empty name.
        String[][] cases = {
            {"/name;1;0", "0|name|-1|1|0|0|null|-1|null|-1|null"},
            {"a/b", "0|a|-1|-1|-1|0|null|-1|null|-1|null", "0|b|-1|-1|-1|0|null|-1|null|-1|null"},
            {"/doc;2;0/items;1;1[%i%]", "0|doc|-1|2|0|0|null|-1|null|-1|null", "0|items|-1|1|1|0|null|-2|%i%|-1|null"},
            {"/t;1;2[1][%row/j%]", "0|t|-1|1|2|0|null|1|null|-2|%row/j%"},
            {"/addr;4;0;my.docs:Address/zip;1;0", "0|addr|-1|4|0|0|my.docs:Address|-1|null|-1|null", "0|zip|-1|1|0|0|null|-1|null|-1|null"},
            {"/n;3;0;6", "0|n|-1|3|0|6|null|-1|null|-1|null"},
            {"/a(1)", "2|a|1|-1|-1|0|null|-1|null|-1|null"},
            {"/a{2};1;-1", "1|a|2|1|-1|0|null|-1|null|-1|null"},
            {"/we\\/ird;1;0", "0|we/ird|-1|1|0|0|null|-1|null|-1|null"},
            {"/x[%a[1]%]", "0|x|-1|-1|-1|0|null|-2|%a[1]%|-1|null"},
            {"/", "3||-1|-1|-1|0|null|-1|null|-1|null"},
        };
        for (String[] c : cases) {
            WmPathItem[] items = WmPathInfo.parsePath(c[0]);
            assertEquals(c.length - 1, items.length, c[0]);
            for (int i = 0; i < items.length; i++) {
                assertEquals(c[i + 1], fields(items[i]), c[0]);
                // Each item on its own must print to text that parses back to one item with the
                // same fields.
                WmPathItem[] back = WmPathInfo.parsePath(items[i].toString());
                assertEquals(1, back.length, items[i].toString());
                assertEquals(c[i + 1], fields(back[0]), items[i].toString());
            }
        }
    }

    @Test
    void malformedTextGivesNull() {
        // Each of these breaks the grammar, for example an unclosed bracket, a non-numeric type, a
        // missing dimension, three indexes, an empty index, or a trailing backslash.
        for (String bad : new String[] {null, "", "/a[1", "/a;x;0", "/a;1", "/a[1][2][3]", "/a[1]x", "/a[]", "/a(x)", "/a{1", "/n;3;0;x", "/a\\"})
            assertNull(WmPathInfo.parsePath(bad), bad);
    }

    @Test
    void buildsTypedPaths() {
        assertEquals("/n;1;0", WmPathInfo.getPath("n", 1, 0));
        // The '[' in "b[c" is escaped on the way out and read back as a plain character.
        assertEquals("/a;2;0/b\\[c;1;1", WmPathInfo.getPath(new String[] {"a", "b[c"}, new int[] {2, 1}, new int[] {0, 1}));
        // Names, types and dimensions must have matching lengths; otherwise the result is null.
        assertNull(WmPathInfo.getPath(new String[] {"a"}, new int[] {2, 1}, new int[] {0}));
        assertEquals("b[c", WmPathInfo.parsePath("/a;2;0/b\\[c;1;1")[1].getName());
    }
}
