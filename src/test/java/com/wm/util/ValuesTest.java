/*
 * Checks that Values.use wraps an existing IData, so reads and writes through the wrapper,
 * including those into a nested document, land in the original.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

class ValuesTest {
    @Test
    void useWorksOnTheGivenDocument() {
        IData d = IDataFactory.create(new Object[][] {{"k", "1"}, {"n", IDataFactory.create()}});
        Values v = Values.use(d);
        // Wrapping a Values returns it unchanged, and null stays null.
        assertSame(v, Values.use(v));
        assertNull(Values.use(null));

        v.put("k", "2");
        v.put("new", Boolean.TRUE);
        v.getValues("n").put("inner", "x");
        IDataCursor c = d.getCursor();
        assertTrue(c.first("k"));
        assertEquals("2", c.getValue());
        // put replaced the value of k in place instead of adding a second k, and the new key went
        // to the end.
        assertFalse(c.next("k"));
        assertTrue(c.last());
        assertEquals("new", c.getKey());
        assertTrue(c.first("n"));
        IDataCursor inner = ((IData) c.getValue()).getCursor();
        assertTrue(inner.first("inner"));
        assertEquals("x", inner.getValue());
        assertEquals(7, v.getInt("missing", 7));
        assertTrue(v.getBoolean("new"));
    }
}
