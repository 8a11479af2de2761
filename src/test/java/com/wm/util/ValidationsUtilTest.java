/*
 * Checks ValidationsUtil's typed getters, which read a key from an IDataMap, parse or check its
 * value, and throw a ValidationException that carries a bundle key. It also checks the range,
 * length and content validators. Both tests share the fails helper: it demands the exception,
 * compares the bundle key and returns the formatted message, so a test can also check the text.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.resources.ValidationExceptionBundle;
import com.zallador.util.IDataMap;

class ValidationsUtilTest {
    static String fails(String key, Executable call) {
        ValidationException e = assertThrows(ValidationException.class, call);
        // Comparing the bundle key, not only the exception class, pins which check failed.
        assertEquals(key, e.getInfo().getBundleKey());
        return e.getMessage();
    }

    @Test
    void typedGettersWithAndWithoutDefaults() throws Exception {
        IData doc = IDataFactory.create();
        IDataMap m = new IDataMap(new Object[][] {{"n", "42"}, {"i", 7}, {"e", " "}, {"l", 5L}, {"s", "12"},
                {"b", "TRUE"}, {"d", "2.5"}, {"c", "x"}, {"doc", doc}, {"docs", new IData[] {doc}}, {"str", "v"}});
        // String values are parsed, and Integer values are returned as they are.
        assertEquals(42, ValidationsUtil.getInteger(m, "n"));
        assertEquals(7, ValidationsUtil.getInteger(m, "i"));
        assertEquals(3, ValidationsUtil.getInteger(m, "missing", 3));
        // A blank string counts as absent, so the default 3 is returned.
        assertEquals(3, ValidationsUtil.getInteger(m, "e", 3));
        assertEquals(5L, ValidationsUtil.getLong(m, "l", "L"));
        assertEquals(12, ValidationsUtil.getShort(m, "s", "S"));
        assertTrue(ValidationsUtil.getBoolean(m, "b", "B"));
        // A numeric string is not a boolean, and the message uses the display name S passed in,
        // not the key.
        assertEquals("[ISC.0018.9215] S must be true or false.",
                fails(ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, () -> ValidationsUtil.getBoolean(m, "s", "S")));
        assertEquals(2.5, ValidationsUtil.getDouble(m, "d", "D"));
        assertEquals('x', ValidationsUtil.getCharacter(m, "c", "C"));
        assertSame(doc, ValidationsUtil.getIData(m, "doc"));
        assertEquals(1, ValidationsUtil.getIDataArray(m, "docs").length);
        assertEquals("v", ValidationsUtil.getString(m, "str"));
        // getString with no default throws for the blank value, but this form returns the default.
        assertEquals("dflt", ValidationsUtil.getString(m, "e", null, "dflt"));
        assertEquals(12, ValidationsUtil.getRequiredShortParam(m, "s"));
        // The optional Param getter returns null for a missing key, where the Required form
        // throws.
        assertNull(ValidationsUtil.getIntegerParam(m, "zz"));

        assertEquals("[ISC.0018.9205] l must be of type Integer.",
                fails(ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, () -> ValidationsUtil.getInteger(m, "l")));
        assertEquals("[ISC.0018.9211] e must be an integer.",
                fails(ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, () -> ValidationsUtil.getInteger("e", "x1")));
        fails(ValidationExceptionBundle.ERROR_PARAM_NULL, () -> ValidationsUtil.getInteger(m, "missing"));
        fails(ValidationExceptionBundle.ERROR_PARAM_EMPTY, () -> ValidationsUtil.getString(m, "e"));
        // A single IData where an array is expected is rejected rather than wrapped.
        fails(ValidationExceptionBundle.ERROR_IDATA_ARRAY, () -> ValidationsUtil.getIDataArray(m, "doc"));
        // A String under an IData key is reported as a null parameter.
        fails(ValidationExceptionBundle.ERROR_PARAM_NULL, () -> ValidationsUtil.getIData(m, "str"));
        assertSame(doc, ValidationsUtil.getIData(m, "str", null, doc));
        fails(ValidationExceptionBundle.ERROR_PARAM_NULL, () -> ValidationsUtil.getRequiredIntegerParam(m, "zz"));
    }

    @Test
    void rangeLengthAndContentChecks() throws Exception {
        IDataMap m = new IDataMap(new Object[][] {{"n", "42"}, {"neg", -1}});
        assertEquals("[ISC.0018.9206] n must be between 1 and 10.",
                fails(ValidationExceptionBundle.ERROR_NOT_IN_RANGE, () -> ValidationsUtil.getIntegerInRange(m, "n", 1, 10)));
        assertEquals(42, ValidationsUtil.getIntegerInRange(m, "n", 1, 100));
        fails(ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, () -> ValidationsUtil.getPositiveInteger(m, "neg", "Neg"));
        assertEquals("[ISC.0018.9203] p cannot be longer than 1,000 characters.",
                fails(ValidationExceptionBundle.ERROR_INVALID_LENGTH, () -> ValidationsUtil.validateForLength("p", "x".repeat(1001), 1000)));
        assertTrue(ValidationsUtil.validateEmail("e", "a.b@c.org"));
        assertEquals("[ISC.0018.9208] a@b is not a valid email address for e.",
                fails(ValidationExceptionBundle.ERROR_NOT_AN_EMAIL, () -> ValidationsUtil.validateEmail("e", "a@b")));
        fails(ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS,
                () -> ValidationsUtil.validateForSpecialChars("p", "a#b", ValidationsUtil.SPECIAL_CHARACTERS_ONLY_REGEX, "#"));
        assertEquals("my file-1.txt",
                ValidationsUtil.validateForSpecialChars("p", "my file-1.txt", ValidationsUtil.FILE_NAME_REGEX, ""));
        assertEquals("[ISC.0018.9210] c is not a valid value for mode. Valid values are [a, b].",
                fails(ValidationExceptionBundle.ERROR_PARAM_INVALID_VALID_VALUE,
                        () -> ValidationsUtil.validateStringExistsInList("m", "mode", "c", new String[] {"a", "b"})));
        // Empty tags pass; only the comma is rejected.
        assertTrue(ValidationsUtil.validateTags(new String[] {"a", "", "b"}));
        assertEquals("[ISC.0018.9225] A tag cannot contain a comma.",
                fails(ValidationExceptionBundle.INVALID_TAG, () -> ValidationsUtil.validateTags(new String[] {"a,b"})));
        assertTrue(ValidationsUtil.validateSince("1.2.3"));
        fails(ValidationExceptionBundle.INVALID_SINCE, () -> ValidationsUtil.validateSince("1.a"));
        // URL-encoded carriage return and line feed are caught in either hex case, as is a raw
        // newline.
        fails(ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, () -> ValidationsUtil.checkForEndOfLineCharacters("f", "a%0db"));
        fails(ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, () -> ValidationsUtil.checkForEndOfLineCharacters("f", "a%0Ab"));
        fails(ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, () -> ValidationsUtil.checkForEndOfLineCharacters("f", "a\nb"));
        // Equal values fail, so the check is a strict less-than.
        fails(ValidationExceptionBundle.ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, () -> ValidationsUtil.isValue1LessThanValue2(2, 2, "a", "b"));
        assertEquals("[ISC.0018.9223] max cannot be more than 5.",
                fails(ValidationExceptionBundle.ERROR_VAL_MORE_THAN_MAX_LIMIT, () -> ValidationsUtil.isValueMoreThanMaxLimit(6, "max", 5)));
        ValidationException wrapped = assertThrows(ValidationException.class,
                () -> ValidationsUtil.throwAsValidationException(new IllegalStateException("boom")));
        // The wrapping exception's message is the cause's toString.
        assertEquals("java.lang.IllegalStateException: boom", wrapped.getMessage());
    }
}
