/*
 * Pins down two contracts: DataConverter's getters fall back to a default or to null instead of
 * failing, while ISMap.fetch tells a key stored with null apart from an absent key, which throws
 * with a message naming the key.
 */
package com.zallador.is.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.wm.data.IDataFactory;

class DataConverterTest {
    @Test
    void convertsLeniently() {
        // 4.2 has a fraction, so the result is the default -1 rather than 4; the next line shows
        // that surrounding blanks are dropped and that the scale of 1.50 is kept.
        assertEquals(Integer.valueOf(-1), DataConverter.getAsInteger(4.2, -1));
        assertEquals(new BigDecimal("1.50"), DataConverter.getAsBigDecimal(" 1.50 "));
        assertEquals("d", DataConverter.getAsNonEmptyString("", "d"));
        assertNull(DataConverter.getAsIData("x"));
        ISMap map = new ISMap("a", 1);
        assertSame(map, DataConverter.getAsIData(map));
    }

    @Test
    void mapFetchesStrictly() {
        ISMap map = new ISMap("b", 2, "a", null);
        assertNull(map.fetch("a"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> map.fetch("c"));
        assertEquals("no entry found for key: 'c'", e.getMessage());
        Iterator<Map.Entry<String, Object>> sorted = map.sortedEntries().iterator();
        assertEquals("a", sorted.next().getKey());
        assertEquals("b", sorted.next().getKey());

        // After toDeepMap, the nested document read back through fetchAsIData prints in map form
        // as {y=1}.
        ISMap deep = new ISMap("x", IDataFactory.create(new Object[][] {{"y", 1}})).toDeepMap();
        assertEquals("{y=1}", deep.fetchAsIData("x").toString());
    }
}
