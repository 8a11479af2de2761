/*
 * Checks that JavaWrapperType.valueOf turns a numeric type code plus a string, or a string array,
 * into the matching wrapper value or typed array, and that the constructor and class lookups
 * answer for a code.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;

class JavaWrapperTypeTest {
    @Test
    void valuesAndArraysOfEachType() {
        assertEquals(Boolean.TRUE, JavaWrapperType.valueOf(1, "TRUE"));
        assertEquals((byte) 7, JavaWrapperType.valueOf(2, "7"));
        // Code 3 keeps only the first character, so "abc" gives 'a'.
        assertEquals('a', JavaWrapperType.valueOf(3, "abc"));
        assertEquals(1.5d, JavaWrapperType.valueOf(4, "1.5"));
        assertEquals(2.5f, JavaWrapperType.valueOf(5, "2.5"));
        assertEquals(42, JavaWrapperType.valueOf(6, "42"));
        assertEquals(9L, JavaWrapperType.valueOf(7, "9"));
        assertEquals((short) 3, JavaWrapperType.valueOf(8, "3"));
        assertEquals(new Date(1704164645000L), JavaWrapperType.valueOf(9, "2024-01-02T03:04:05Z"));
        assertEquals(new BigDecimal("1.50"), JavaWrapperType.valueOf(11, "1.50"));
        assertEquals(new BigInteger("12345678901234567890"), JavaWrapperType.valueOf(12, "12345678901234567890"));
        assertEquals("cid:x", JavaWrapperType.valueOf(13, "cid:x").toString());
        byte[] bytes = {1};
        // Code 10 hands a byte array back as the same instance, not a copy.
        assertSame(bytes, JavaWrapperType.valueOf(10, bytes));

        // Array input yields an array of the wrapper type, with null elements left null.
        assertArrayEquals(new Integer[] {1, null, 3}, (Object[]) JavaWrapperType.valueOf(6, new String[] {"1", null, "3"}));
        Object dates = JavaWrapperType.valueOf(9, new String[] {"2024-01-02"});
        assertTrue(dates instanceof Date[]);
        assertTrue(JavaWrapperType.valueOf(13, new String[] {"cid:y"}) instanceof XOPObject[]);
        // 300 lies above the byte maximum of 127, so parsing fails instead of wrapping around.
        assertThrows(NumberFormatException.class, () -> JavaWrapperType.valueOf(2, "300"));
        assertNotNull(JavaWrapperType.getJavaWrapperTypeConstructor(13));
        // Code 0 maps to the primitive void class.
        assertSame(Void.TYPE, JavaWrapperType.getClazz(0));
    }
}
