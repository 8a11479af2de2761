/*
 * Checks the DataUtils settings read from system properties: the defaults, the length at which
 * long text is cut, and the rejection of block sizes that are not powers of two.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataUtilsTest {
    @Test
    void settingsFromProperties() {
        assertEquals(8192, DataUtils.getBlockSize());
        assertTrue(DataUtils.isUseLegacyBlockBuffer());
        assertTrue(DataUtils.isClassLoaderLegacy());
        // 2 to the 13th is 8192, so the shift matches the default block size.
        assertEquals(13, DataUtils.getBlockSizeBitShift());

        System.setProperty(DataUtils.MAX_TO_STRING_LENGTH_PROP, "10");
        DataUtils.setMaxStringLength(-1);
        try {
            // With the property at 10, a 300-character text is expected cut to its first 200
            // characters followed by " ... ", while a short text comes back whole.
            assertEquals("x".repeat(200) + " ... ", DataUtils.truncateToString(new StringBuilder("x".repeat(300))));
            assertEquals("short", DataUtils.truncateToString(new StringBuilder("short")));
        } finally {
            System.clearProperty(DataUtils.MAX_TO_STRING_LENGTH_PROP);
        }
    }

    @Test
    void blockSizeMustBeAPowerOfTwo() {
        // 24576 is 3 × 8192 and not a power of two, so both getters are expected to throw.
        System.setProperty(DataUtils.DATA_BLOCK_SIZE_PROP, "24576");
        DataUtils.setBlockSize(-1);
        try {
            assertThrows(RuntimeException.class, DataUtils::getBlockSize);
            assertThrows(RuntimeException.class, DataUtils::getBlockSizeBitShift);
        } finally {
            System.clearProperty(DataUtils.DATA_BLOCK_SIZE_PROP);
            DataUtils.setBlockSize(-1);
        }
    }
}
