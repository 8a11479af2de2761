/*
 * Checks that a byte array put into a CoderWrapper survives getAsData and setFromData unchanged.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;

class CoderWrapperTest {
    @Test
    void bytesRoundTripThroughData() {
        byte[] coded = {1, 2, 3, -1};
        IData data = new CoderWrapper(coded).getAsData();
        // An array's string form is its type and identity hash, so this holds only when the single
        // entry CODEDOBJECT holds that same array.
        assertEquals("CODEDOBJECT=" + coded, MemTest.dump(data));

        CoderWrapper copy = new CoderWrapper();
        copy.setFromData(data);
        assertArrayEquals(coded, copy.getObject());
    }
}
