/*
 * Tests for the static IDataWmPathProcessor helpers that read, write and delete values in an IData
 * pipeline by path string. Paths can carry typed segments, fixed or %var% array and table indexes,
 * occurrence "(n)" and position "{n}" selectors. getNode gives null for malformed or unreachable
 * paths. putNode creates missing documents and grows arrays, changes nothing when an index cannot
 * be resolved, and replaces values of the wrong shape.
 */
package com.wm.lang.flow;

import static com.wm.lang.flow.IDataWmPathProcessor.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.WmPathInfo;
import com.wm.net.mime.MimeData;

class IDataWmPathProcessorTest {
    /**
     * Pairs up the arguments as key, value rows; with an odd count the last argument is dropped.
     */
    static IData doc(Object... kv) {
        Object[][] rows = new Object[kv.length / 2][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new Object[] {kv[2 * i], kv[2 * i + 1]};
        return IDataFactory.create(rows);
    }

    @Test
    void getNodeReadsNestedPathsWithVariableIndexes() {
        IData p = doc("i", "1", "doc", doc("items", new String[] {"a", "b"}));
        // %i% is read from the pipeline as "1", so it selects index 1 of items, "b".
        assertEquals("b", getNode(p, "/doc;2;0/items;1;1[%i%]"));
        assertNull(getNode(p, "/a[1"));
        assertNull(getNode(p, "/doc/items[%nope%]"));
        // A malformed path, an unknown index variable, an index past the array end, and a step
        // into a string all read as null.
        assertNull(getNode(p, "/doc/items[7]"));
        assertNull(getNode(p, "/i/x"));
    }

    @Test
    void putNodeCreatesDocumentsAndGrowsArrays() {
        IData p = IDataFactory.create();
        // The missing list d is created with one document at index 0, and k is written inside it.
        putNode(p, "v", "/d;2;1[0]/k;1;0");
        assertEquals("v", getNode(p, "/d;2;1[0]/k"));
        assertTrue(getNode(p, "/d") instanceof IData[]);

        IData s = doc("s", new String[] {null, null, "y"});
        // Writing index 4 of a length-3 array grows it to length 5 and fills index 3 with null.
        putNode(s, "z", "/s;1;1[4]");
        assertArrayEquals(new String[] {null, null, "y", null, "z"}, (String[]) getNode(s, "/s"));

        IData t = doc("i", "1");
        // For a table, the first index picks the row (%i% = 1) and the second the column, 2.
        putNode(t, "q", "/t;1;2[%i%][2]");
        assertEquals("q", ((String[][]) getNode(t, "/t"))[1][2]);
    }

    @Test
    void unresolvedIndexChangesNothing() {
        IData p = doc("s", new String[] {"a"});
        putNode(p, "x", "/s;1;1[%nope%]");
        assertArrayEquals(new String[] {"a"}, (String[]) getNode(p, "/s"));
        // When the index cannot be resolved, putNode returns null and does not create the d list.
        assertNull(putNode(p, "x", "/d;2;1[%nope%]/k;1;0"));
        assertNull(getNode(p, "/d"));
        assertNull(putNode(p, "x", "/s[1"));

        IData t = doc("t", new String[][] {{"a"}});
        assertNull(getNode(t, "/t;1;2[0][%nope%]"));
        assertNull(getNode(t, "/t;1;2[%nope%][0]"));
        putNode(t, "x", "/t;1;2[0][%nope%]");
        assertArrayEquals(new String[][] {{"a"}}, (String[][]) getNode(t, "/t"));
    }

    @Test
    void variableIndexBelowTopLevelResolvesAgainstThePipeline() {
        IData p = doc("i", "1", "a", IDataFactory.create());
        // A %i% index in a segment below the top level is still looked up in the pipeline root,
        // not inside document a.
        putNode(p, "v", "/a;2;0/d;2;1[%i%]/k;1;0");
        assertEquals("v", getNode(p, "/a/d[1]/k"));
    }

    @Test
    void putGrowsAnEmptyTable() {
        IData t = doc("t", new String[0][]);
        // An empty table grows to one row holding a single column.
        putNode(t, "x", "/t;1;2[0][0]");
        assertArrayEquals(new String[][] {{"x"}}, (String[][]) getNode(t, "/t"));
    }

    @Test
    void putReplacesAValueOfTheWrongShape() {
        IData p = doc("s", "text");
        // A plain string at s is replaced by a new array, because a string cannot take an array
        // index.
        putNode(p, "y", "/s;1;1[1]");
        assertArrayEquals(new String[] {null, "y"}, (String[]) getNode(p, "/s"));
    }

    @Test
    void deleteNodeRemovesOnlyTheLeaf() {
        IData p = doc("a", doc("b", "1", "c", "2"));
        deleteNode(p, "/a/b");
        assertNull(getNode(p, "/a/b"));
        assertEquals("2", getNode(p, "/a/c"));
    }

    @Test
    void duplicateKeysAreReachedByOccurrenceAndPosition() {
        IData p = doc("a", "1", "b", "2", "a", "3");
        // findByName returns every position of the key: "a" sits at 0 and 2.
        assertArrayEquals(new int[] {0, 2}, findByName(p, "a"));
        // "(1)" picks the second occurrence of a name, and "{1}" picks position 1 in the document,
        // here b's value "2".
        assertEquals("3", getNode(p, "/a(1)"));
        assertEquals("2", getNode(p, "/b{1}"));
        assertNull(getNode(p, "/a(2)"));
        // Item b;1;0 is found at position 1 by its name and type.
        assertEquals(1, findByType(p, WmPathInfo.parsePath("/b;1;0")[0]));
        // Writing through "(1)" replaces only the second "a" and leaves the first one as "1".
        putNode(p, "4", "/a(1)");
        assertEquals("1", getNode(p, "/a"));
        assertEquals("4", getNode(p, "/a(1)"));
    }

    @Test
    void findByNameReleasesItsCursor() {
        IData m = new MimeData();
        IDataCursor c = m.getCursor();
        c.destroy();
        findByName(m, "a");
        // assertSame checks that the next getCursor hands back the cursor destroyed above, which
        // the test takes as proof that findByName destroyed the cursor it used.
        assertSame(c, m.getCursor());
    }

    @Test
    void indexFromPipeline() {
        IData p = doc("i", "3", "n", "x");
        // The variable must name a numeric string; a missing variable and the text "x" both give
        // -1.
        assertEquals(3, getIndexFromPipe("%i%", p));
        assertEquals(-1, getIndexFromPipe("%nope%", p));
        assertEquals(-1, getIndexFromPipe("%n%", p));
    }
}
