/*
 * Encodes five simple values into one byte pool, each with its own broker coder. It then checks
 * the pool's size and leading bytes, and decodes the values in the same order to compare them with
 * the originals.
 */
package com.wm.broker.encoding;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

class BrokerCodersTest {
    @Test
    void valuesRoundTripThroughTheBytePool() {
        IBrokerSimpleTypeCoder[] coders = {new CharacterCoder(), new ShortCoder(), new FloatCoder(), new DoubleCoder(), new LongCoder()};
        // Values at the edges of their types: a char near the top of its range, negative short and
        // float, the smallest positive double, and a long just above its minimum.
        Object[] values = {'\uFFFE', (short) -2, -1.5f, Double.MIN_VALUE, Long.MIN_VALUE + 1};
        BytePoolWriter w = new BytePoolWriter();
        for (int i = 0; i < coders.length; i++) {
            coders[i].encode(w, values[i]);
        }
        byte[] pool = w.toByteArray();
        // 24 bytes is char 2 + short 2 + float 4 + double 8 + long 8, so nothing is written
        // between the values.
        assertEquals(2 + 2 + 4 + 8 + 8, pool.length);
        // The first eight bytes cover the char, the short and the float, fixing their byte layout.
        assertArrayEquals(new byte[] {-1, -2, -1, -2, -65, -64, 0, 0}, java.util.Arrays.copyOf(pool, 8));
        BytePoolReader r = new BytePoolReader(pool);
        for (int i = 0; i < coders.length; i++) {
            // The reader must follow the write order, because the pool holds no type marks.
            assertEquals(values[i], coders[i].decode(r));
        }
    }
}
