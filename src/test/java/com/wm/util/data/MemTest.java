/*
 * Exercises the cursor of a Mem document: insertion order with repeated keys, search by key,
 * deletion, and where the cursor stands after each step. dump prints a document as space-separated
 * key=value pairs and is also used by CoderWrapperTest.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

class MemTest {
    static String dump(IData d) {
        StringBuilder sb = new StringBuilder();
        IDataCursor c = d.getCursor();
        // A fresh cursor stands before the first element, so the first next() lands on it; an
        // empty document gives an empty string after trim.
        while (c.next()) {
            sb.append(c.getKey()).append('=').append(c.getValue()).append(' ');
        }
        c.destroy();
        return sb.toString().trim();
    }

    @Test
    void createInsertWalkFindDelete() {
        IData d = Mem.create();
        IDataCursor c = d.getCursor();
        c.insertAfter("a", "1");
        c.insertAfter("b", "2");
        // insertAfter moves the cursor onto the new element, so entries follow the call order and
        // the second a is kept beside the first rather than replacing it.
        c.insertAfter("a", "3");
        c.destroy();
        assertEquals("a=1 b=2 a=3", dump(d));

        c = d.getCursor();
        assertTrue(c.first("a"));
        assertEquals("1", c.getValue());
        assertTrue(c.next("a"));
        assertEquals("3", c.getValue());
        assertFalse(c.next("a"));
        assertFalse(c.first("x"));
        assertTrue(c.first("b"));
        assertTrue(c.delete());
        c.destroy();
        assertEquals("a=1 a=3", dump(d));
    }

    @Test
    void cursorPositionAfterInsertAndDelete() {
        IData d = Mem.create();
        IDataCursor c = d.getCursor();
        // On an empty document first() is false; insertBefore then leaves the cursor on the
        // inserted a, with b after it.
        assertFalse(c.first());
        c.insertAfter("b", "2");
        c.insertBefore("a", "1");
        assertEquals("a", c.getKey());
        assertTrue(c.hasMoreData());
        // A failed previous() leaves the cursor before the first element, which is why the next
        // insertAfter puts z at the head.
        assertFalse(c.previous());
        c.insertAfter("z", "0");
        assertEquals("z=0 a=1 b=2", dump(d));

        // a second cursor sees the first one's change
        IDataCursor other = d.getCursor();
        assertTrue(c.last());
        c.delete();
        // Deleting the last element leaves the cursor past the end, with no key and no next
        // element.
        assertNull(c.getKey());
        assertFalse(c.next());
        assertTrue(other.last());
        assertEquals("a", other.getKey());
        // After home() the cursor is before the first element again, so next() lands on z.
        c.home();
        assertTrue(c.next());
        assertEquals("z", c.getKey());
    }

    @Test
    void deleteLeavesTheCursorOnTheFollowingElement() {
        // a key rename: insert the new key after the old, step back, delete the old
        IData d = Mem.create();
        IDataCursor c = d.getCursor();
        c.insertAfter("a", "1");
        c.insertAfter("b", "2");
        c.insertAfter("c", "3");
        c.first("b");
        c.insertAfter("B", c.getValue());
        // insertAfter left the cursor on B, so previous() returns to b; after the delete the
        // cursor rests on B, the element that followed.
        c.previous();
        assertTrue(c.delete());
        assertEquals("B", c.getKey());
        assertTrue(c.next());
        assertEquals("c", c.getKey());
        assertEquals("a=1 B=2 c=3", dump(d));
    }
}
