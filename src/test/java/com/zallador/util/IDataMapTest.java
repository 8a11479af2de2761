/*
 * Checks that IDataMap writes straight into the IData it wraps, so the values can be read back
 * through that IData's own cursor. It also checks that a wrapper over null still stores values,
 * and that ISMap orders its entries by key and converts values when they are read.
 */
package com.zallador.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.zallador.is.util.ISMap;

class IDataMapTest {
    @Test
    void writesThroughToTheWrappedData() {
        IData d = IDataFactory.create();
        IDataMap map = new IDataMap(d);
        map.put("a", "1");
        map.put("n", null);
        // putIfAbsent leaves the existing "1" in place, and the key put with null still counts as
        // present.
        map.putIfAbsent("a", "2");
        IDataCursor c = d.getCursor();
        assertTrue(c.first("a"));
        assertEquals("1", c.getValue());
        c.destroy();
        assertTrue(map.containsKey("n"));
        assertSame(d, map.getIData());
        assertEquals(Boolean.FALSE, map.getAsBoolean("missing"));

        // Wrapping a null IData still gives a working map: a value put in can be read back by get.
        IDataMap none = new IDataMap((IData) null);
        assertNull(none.get("a"));
        none.put("a", "1");
        assertEquals("1", none.get("a"));
    }

    @Test
    void sortedEntriesCompareByKey() {
        ISMap map = new ISMap("b", 2, "a", "1", "c", "x");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.sortedOrder()) {
            sb.append(e.getKey());
        }
        assertEquals("abc", sb.toString());
        // The stored string "1" is converted to a Long when read with getAsLong.
        assertEquals(Long.valueOf(1), map.getAsLong("a"));
        assertEquals("{a=1, b=2, c=x}", map.toMap().toString());
    }
}
