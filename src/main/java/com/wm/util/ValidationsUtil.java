/*
 * Reads typed values out of an IDataMap and checks plain strings, reporting problems as a
 * ValidationException built from a ValidationExceptionBundle key plus message arguments such as
 * the parameter name, a range or a list of allowed values. The numeric, boolean and character
 * readers share one shape. Each fetches the raw object and handles null. It returns the object
 * directly when it already has the wanted wrapper type, parses a string through a same-named
 * String overload, and rejects any other type with ERROR_INVALID_PARAM_TYPE. Most readers come in
 * a required form, which throws when the value is null, and a form taking a default, which returns
 * the default for null and, for parsed types, for a whitespace-only string. No state is kept
 * between calls; the fields are regular-expression constants, one of which validateTags uses.
 */
package com.wm.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationsUtil {
	/**
	 * Anchored at both ends, so a whole string matches only if its first character is an ASCII
	 * letter and every later one is a letter, digit, underscore or space: "a1 b_c" matches, while
	 * "1abc" and "" do not.
	 */
	public static final String NAME_WITH_SPACE_REGEX   = "^[a-zA-Z]{1,}[0-9a-zA-Z_ ]{0,}$";
	/**
	 * Each of these three constants is a single bracketed character class, so it matches one
	 * character at a time, which suits validateForSpecialChars; this set also includes the space
	 * and the hyphen.
	 */
	public static final String REMOTE_SERVER_ALIAS_REGEX = "[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Same kind of set as the previous one but without the space, so "my name" passes and
	 * "my-name" fails.
	 */
	public static final String SPECIAL_CHARACTERS_ONLY_REGEX = "[-#&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Leaves out the hyphen, the dot and the space found in the previous sets, so "report-1.txt"
	 * passes while "a/b" or "a:b" fails.
	 */
	public static final String FILE_NAME_REGEX = "[#&@^!%*:$/\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Matches a single comma; validateTags uses find(), so a comma anywhere in a tag rejects it.
	 */
	public static final String TAG_REGEX = "[,]";

	/**
	 * replaceFirst removes the first match of regularExp, so with a one-character class such as
	 * the constants above the result differs from value whenever any character of the class is
	 * present. With SPECIAL_CHARACTERS_ONLY_REGEX, "ab#c" becomes "abc" and throws, while "abc"
	 * comes back unchanged. charSet only fills the message and is not checked against the pattern.
	 * A null value throws NullPointerException rather than a ValidationException.
	 */
	public static String validateForSpecialChars(String paramKey, String value, String regularExp, String charSet) throws ValidationException {
        String result = value.replaceFirst(regularExp, ""); 
        if(!value.equals(result)) {
        	throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "", paramKey, charSet);
        }
        return result;
	}

	/**
	 * Length is counted in UTF-16 chars and maxLen is inclusive: with maxLen 10 a 10-char value
	 * passes and an 11-char one throws. A null value throws NullPointerException.
	 */
	public static String validateForLength(String paramKey, String value, int maxLen) throws ValidationException {
        int length = value.length();
	    if(length > maxLen) {
	    	throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_LENGTH, "", paramKey, maxLen);
	    }
		return value;
	}

	/**
	 * Null is checked before emptiness because validateForEmpty calls length() and would fail with
	 * NullPointerException on null. Only the zero-length string counts as empty here, so "  "
	 * passes.
	 */
	public static String validateForNullAndEmpty(String paramKey, String value) throws ValidationException {
		validateForNull(paramKey, value);
		validateForEmpty(paramKey, value);
		return value;
	}

	/**
	 * Returns the value unchanged so the call can be used inline in an assignment.
	 */
	public static String validateForNull(String paramKey, String value) throws ValidationException {
		if(value == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		return value;
	}

	/**
	 * Tests length alone, without trimming, so whitespace-only text passes, unlike isEmpty and
	 * isNullOREmpty. The value must be non-null, which validateForNullAndEmpty ensures by checking
	 * null first.
	 */
	public static String validateForEmpty(String paramKey, String value) throws ValidationException {
		if(value.length() == 0) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
		}
		return value;
	}

	/**
	 * Trims before parsing, so " 42 " gives 42. Any failure, including null input or a value
	 * outside the int range such as "2147483648", is caught and reported as ERROR_NOT_AN_INTEGER.
	 */
	public static int getInteger(String paramKey, String value) throws ValidationException {
		try {
	        return Integer.parseInt(value.trim());
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		}
	}

	/**
	 * Null or whitespace-only input yields defaultValue. Otherwise the string is parsed as given,
	 * without trimming, so " 42" raises ERROR_NOT_AN_INTEGER here while the two-argument form
	 * returns 42.
	 */
	public static int getInteger(String paramKey, String strValue, int defaultValue) throws ValidationException {
		if(isNullOREmpty(strValue)) {
			return defaultValue;
		}
		try {
	        return Integer.parseInt(strValue);
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		}
	}

	/**
	 * Accepts an Integer or a numeric string; anything else, such as a Long 5L or a Double, throws
	 * ERROR_INVALID_PARAM_TYPE. The string must have at least one character and is then trimmed
	 * and parsed, so "   " passes the emptiness check but fails parsing with ERROR_NOT_AN_INTEGER.
	 */
	public static int getInteger(IDataMap map, String paramKey) throws ValidationException {
		Object o = map.get(paramKey);
		validateObjectForNull(paramKey, o);
		if(o instanceof Integer) {
			return ((Integer)o).intValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramKey, strValue);
			return getInteger(paramKey, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
	}

	/**
	 * A missing key, a null value or a whitespace-only string yields defaultValue, because isEmpty
	 * trims and treats "   " as blank. Non-blank strings go through the trimming parser, and
	 * values that are neither Integer nor String still throw.
	 */
	public static int getInteger(IDataMap map, String paramKey, int defaultValue) throws ValidationException {
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Integer) {
			return ((Integer)objVal).intValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getInteger(paramKey, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
	}

	/**
	 * Reads a required integer and then checks min <= value <= max, with both bounds inclusive.
	 */
	public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max) throws ValidationException {
		int value = getInteger(map, paramKey);
		return getIntegerInRange(paramKey, value, min, max);
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static int getIntegerInRange(IDataMap map, String paramKey, String paramDisplayName, int min, int max) throws ValidationException {
		// Works like the previous overload, but the range error names paramDisplayName; the
		// lookup's null, empty and type errors still use paramKey.
		int value = getInteger(map, paramKey);
		return getIntegerInRange(paramDisplayName, value, min, max);
	}

	public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max, int defaultValue) throws ValidationException {
		// The default also goes through the range check, so a defaultValue outside [min, max]
		// makes an absent key throw ERROR_NOT_IN_RANGE.
		int value = getInteger(map, paramKey, defaultValue);
		return getIntegerInRange(paramKey, value, min, max);
	}

	/**
	 * With min 1 and max 10, both 1 and 10 are returned while 0 and 11 throw; if min is greater
	 * than max, every value throws.
	 */
	private static int getIntegerInRange(String paramKey, int value, int min, int max) throws ValidationException {
		if(min <= value && value <= max) {
			return value;
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_IN_RANGE, "", paramKey, min, max);
	}

	/**
	 * Whitespace-only text counts as empty because trim() strips leading and trailing characters
	 * up to U+0020 before the length test; the value itself is not changed.
	 */
	public static boolean isNullOREmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static String getString(IDataMap map, String paramKey) throws ValidationException {
		// The key doubles as the name shown in error messages.
		return getString(map, paramKey, paramKey);
	}

	public static String getString(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// getObject enforces presence and String type, throwing ERROR_PARAM_NULL or
		// ERROR_INVALID_PARAM_TYPE; a blank string then throws ERROR_PARAM_EMPTY. A non-blank
		// result is returned untrimmed, so " a " stays " a ".
		String result = (String)getObject(map, paramKey, paramDisplayName, String.class);
		if(isNullOREmpty(result)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramDisplayName);
		}
		return result;
	}

	public static String getString(IDataMap map, String paramKey, String paramDisplayName, String defaultValue) throws ValidationException {
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		// How a non-string value is turned into text is decided by getAsString; a null or
		// whitespace-only result gives defaultValue, and any other result is returned untrimmed.
		String strValue = map.getAsString(paramKey);
		if(isNullOREmpty(strValue)) {
			return defaultValue;
		}
		return strValue;
	}

	public static IData getIData(IDataMap map, String paramKey) throws ValidationException {
		// The key doubles as the name shown in error messages.
		return getIData(map, paramKey, paramKey);
	}

	public static IData getIData(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		// Only a null result from getAsIData is rejected, with ERROR_PARAM_NULL naming
		// paramDisplayName, or paramKey when the display name is null.
		IData value = map.getAsIData(paramKey);
		if(isNull(value)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}
		return value;
	}

	public static IData[] getIDataArray(IDataMap map, String paramKey, String paramDisplayName, IData[] defaultValue) throws ValidationException {
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		// A null value or a value of any other type yields defaultValue instead of an error; an
		// empty IData[] is returned as is, not replaced by the default.
		Object value = map.get(paramKey);
		//do not throw exception if value is null or not IData[]
		if(isNull(value) || !(value instanceof IData[])) {
			return defaultValue;
		} else {
			return (IData[])value;
		}
	}

	public static IData[] getIDataArray(IDataMap map, String paramKey) throws ValidationException {
		// Required form whose error messages name the key.
		return getIDataArray(map, paramKey, paramKey);
	}

	public static IData[] getIDataArray(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		// Null and wrong type are told apart: null gives ERROR_PARAM_NULL, while a single IData or
		// a String gives ERROR_IDATA_ARRAY. An empty array passes and is returned.
		Object value = map.get(paramKey);
		if(isNull(value)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}
		if(!(value instanceof IData[])) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_IDATA_ARRAY, "", paramDisplayName);
		}
		return (IData[])value;
	}

	public static IData getIData(IDataMap map, String paramKey, String paramDisplayName, IData defaultValue) throws ValidationException {
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		// Lenient counterpart of the required getIData: a null result from getAsIData gives
		// defaultValue and nothing is thrown for it.
		IData value = map.getAsIData(paramKey);
		if(isNull(value)) {
			return defaultValue;
		}
		return value;
	}

	private static boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Unlike validateForEmpty, this trims first, so null, "" and "   " all count as empty; the
	 * default-taking readers rely on this to treat a blank string like a missing value.
	 */
	private static boolean isEmpty(String value) {
		if(isNull(value)) {
			return true;
		}
		if(value.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Never returns normally. A ValidationException is rethrown as is, so it keeps its bundle key
	 * and arguments instead of being wrapped a second time; any other Throwable is wrapped in a
	 * new ValidationException.
	 */
	public static void throwAsValidationException(Throwable th) throws ValidationException {
		if(th instanceof ValidationException) {
			throw (ValidationException)th;
	    }
		throw new ValidationException(th);
	}


	public static Object getObject(IDataMap map, String paramKey, Class clazz) throws ValidationException {
		// The key doubles as the name shown in error messages.
		return getObject(map, paramKey, paramKey, clazz);
	}

	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz) throws ValidationException {
		// isInstance accepts subclasses and implementations, so asking for Object.class accepts
		// any non-null value. When clazz is an array type, a zero-length array throws
		// ERROR_PARAM_EMPTY, and that message uses paramKey.
		Object obj = map.get(paramKey);
		if(obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}
		if(!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());
		}
		if(clazz.isArray()) {
			// The cast comes after the isInstance check, so for object arrays such as String[] or
			// IData[] it is known to succeed.
			Object[] objArray = (Object[])obj;
			if(objArray.length == 0) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
			}
		}
		return obj;
	}

	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz, Object defaultValue) throws ValidationException {
		// A null value or a zero-length array of the requested array type gives defaultValue, but
		// a present value of the wrong type still throws ERROR_INVALID_PARAM_TYPE.
		Object obj = map.get(paramKey);
		if(obj == null) {
			return defaultValue;
		}
		if(!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());
		}
		if(clazz.isArray()) {
			Object[] objArray = (Object[])obj;
			if(objArray.length == 0) {
				return defaultValue;
			}
		}
		return obj;
	}

	public static Object getObject(IDataMap map, String paramKey, Class clazz, Object defaultValue) throws ValidationException {
		// Like the previous overload but without the empty-array step, so an empty array is
		// returned rather than the default; type errors name paramKey.
		Object obj = map.get(paramKey);
		if(obj == null) {
			return defaultValue;
		}
		if(!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, clazz.getSimpleName());
		}
		return obj;
	}

	public static Object getObject(IDataMap map, String paramKey) throws ValidationException {
		// Only presence is checked; any non-null value of any type is returned.
		Object obj = map.get(paramKey);
		if(obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		return obj;
	}

	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Presence-only check whose error names paramDisplayName as given, with no fallback to the
		// key.
		Object obj = map.get(paramKey);
		if(obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}
		return obj;
	}

	public static boolean validateEmail(String paramKey, String value) throws ValidationException {
		validateForNullAndEmpty(paramKey, value);
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(value);
		if(!matcher.matches()) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_AN_EMAIL, "", value, paramKey);
		}
		// The length limit is checked only after the pattern, so an overlong malformed address
		// reports ERROR_NOT_AN_EMAIL; 255 characters pass and 256 throw. The method returns true
		// or throws, never false.
		if(value.length() > 255) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_EMAIL_TOO_LONG, "", value);
		}
		return true;
	}

	public static void validateStringExistsInList(String paramKey, String paramDisplayName, String value, String[] validValues) throws ValidationException {
		// Matching is exact and case-sensitive, so with validValues {"asc","desc"} the value "ASC"
		// throws. A null or whitespace-only value always throws, even if the list holds "" or "
		// ". The message lists the allowed values in Arrays.asList form, such as "[asc, desc]".
		if(!isNullOREmpty(value)) {
			for(String validValue : validValues) {
				if(value.equals(validValue)) {
					return;
				}
			}
		}
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_INVALID_VALID_VALUE, "", paramDisplayName, value, Arrays.asList(validValues).toString());
	}

	public static void validateObjectForNull(String paramKey, Object value) throws ValidationException {
		// Object counterpart of validateForNull for values of any type; it returns nothing.
		if(value == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static int getInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Follows the same conversion as getInteger(map, paramKey), except that emptiness, parse
		// and type errors name the display name; the null check still reports paramKey.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramKey, o);
		if(o instanceof Integer) {
			return ((Integer)o).intValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getInteger(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Integer.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static int getInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue) throws ValidationException {
		// Null, missing or blank strings give defaultValue; other strings are parsed with
		// trimming, as in getInteger(String, String).
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Integer) {
			return ((Integer)objVal).intValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getInteger(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Integer.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static short getShort(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Only a Short instance or a string is accepted, so an Integer such as 5 throws
		// ERROR_INVALID_PARAM_TYPE. Strings are parsed untrimmed by getShort(String, String), so "
		// 5" fails.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Short) {
			return ((Short)o).shortValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getShort(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Short.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static short getShort(IDataMap map, String paramKey, String paramDisplayName, short defaultValue) throws ValidationException {
		// A null value or whitespace-only string yields defaultValue; everything else follows the
		// rules of the required form.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Short) {
			return ((Short)objVal).shortValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getShort(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Short.class.getSimpleName());
	}

	/**
	 * Short.parseShort accepts only -32768 to 32767 in base ten with an optional sign, so "40000",
	 * "5.0" or a null string all map to ERROR_NOT_A_SHORT.
	 */
	public static short getShort(String paramDisplayName, String strValue) throws ValidationException{
		try {
			return Short.parseShort(strValue);
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// A Boolean is returned as is; a string must be non-empty and is then checked for the true
		// or false spelling. Other types, numbers included, throw ERROR_INVALID_PARAM_TYPE.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getBoolean(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Boolean.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName, boolean defaultValue) throws ValidationException {
		// A null value or whitespace-only string gives defaultValue, so "  " never reaches the
		// true/false check.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Boolean) {
			return ((Boolean)objVal).booleanValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getBoolean(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Boolean.class.getSimpleName());
	}

	/**
	 * After the spelling check, parseBoolean returns true only for "true" in any case, so "FALSE"
	 * gives false. A null string fails in equalsIgnoreCase with NullPointerException, which the
	 * catch turns into ERROR_NOT_A_BOOLEAN, just as it does the IllegalArgumentException thrown
	 * above.
	 */
	public static boolean getBoolean(String paramDisplayName, String strValue) throws ValidationException {
		try {
			// Only "true" or "false", in any letter case, is accepted; "yes", "1" or "on" is rejected.
			if (!strValue.equalsIgnoreCase("true") && !strValue.equalsIgnoreCase("false"))
				throw new IllegalArgumentException(strValue);
			return Boolean.parseBoolean(strValue);
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static double getDouble(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Only a Double or a string is accepted; a Float, Integer or Long value throws
		// ERROR_INVALID_PARAM_TYPE even though it could be widened.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Double) {
			return ((Double)o).doubleValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getDouble(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Double.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static double getDouble(IDataMap map, String paramKey, String paramDisplayName, double defaultValue) throws ValidationException {
		// A null value or whitespace-only string gives defaultValue; a Double is returned directly
		// and other strings go to getDouble(String, String).
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Double) {
			return ((Double)objVal).doubleValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getDouble(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Double.class.getSimpleName());
	}

	public static double getDouble(String paramDisplayName, String strValue) throws ValidationException {
		try {
			//parseDouble may return NaN or Infinite if strValue represents
			//either infinity or a not-a-number, so below we check for this
			Double d = Double.parseDouble(strValue);
			// parseDouble ignores surrounding whitespace and accepts forms like "1e3", "0x1p3" and
			// a trailing "d" or "f". Overflow turns into infinity and is rejected here, so "1e400"
			// throws, while "1e-400" underflows to 0.0 and is returned. This ValidationException
			// is caught below and replaced by one with the same key, so callers see one error
			// either way.
			if(Double.isInfinite(d) || Double.isNaN(d)) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", new Object[]{paramDisplayName});
			}
			return d.doubleValue();
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static float getFloat(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Only a Float or a string is accepted; a Double such as 1.0 throws
		// ERROR_INVALID_PARAM_TYPE.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Float) {
			return ((Float)o).floatValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getFloat(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Float.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static float getFloat(IDataMap map, String paramKey, String paramDisplayName, float defaultValue) throws ValidationException {
		// A null value or whitespace-only string gives defaultValue; a Float is returned directly.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Float) {
			return ((Float)objVal).floatValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getFloat(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Float.class.getSimpleName());
	}

	public static float getFloat(String paramDisplayName, String strValue) throws ValidationException {
		try {
			//parseFloat may return NaN or Infinite if strValue represents
			//either infinity or a not-a-number, so below we check for this
			Float f = Float.parseFloat(strValue);
			// The float range is narrower than the double range: "3.5e38" parses to float infinity
			// and is rejected, while "3.4e38" is accepted. Results are rounded to float precision,
			// so "0.1" returns the nearest float rather than exactly 0.1.
			if(Float.isInfinite(f) || Float.isNaN(f)) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", new Object[]{paramDisplayName});
			}
			return f.floatValue();
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Accepts a Character or a string; a string must be non-empty and then exactly one char
		// long.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Character) {
			return ((Character)o).charValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getCharacter(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Character.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName, char defaultValue) throws ValidationException {
		// A whitespace-only string counts as blank, so the string " " yields defaultValue here,
		// while the required form returns the space character.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Character) {
			return ((Character)objVal).charValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getCharacter(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Character.class.getSimpleName());
	}

	public static char getCharacter(String paramDisplayName, Object obj) throws ValidationException {
		// obj must be a String or null; any other type raises ClassCastException from this cast,
		// which is not caught here. Exactly one UTF-16 char is required, so "ab" and "" fail, and
		// so does a character outside the Basic Multilingual Plane, which is stored as two chars.
		String strVal = (String)obj;
		if(strVal == null || strVal.length() > 1 || strVal.length() == 0) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_CHAR, "", new Object[]{paramDisplayName});
		}
		return strVal.charAt(0);
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static long getLong(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Accepts a Long or a string; an Integer such as 5 is rejected with
		// ERROR_INVALID_PARAM_TYPE.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Long) {
			return ((Long)o).longValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getLong(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Long.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static long getLong(IDataMap map, String paramKey, String paramDisplayName, long defaultValue) throws ValidationException {
		// A null value or whitespace-only string gives defaultValue; a Long is returned directly.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Long) {
			return ((Long)objVal).longValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getLong(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Long.class.getSimpleName());
	}

	public static long getLong(String paramDisplayName, String strValue) throws ValidationException {
		try {
			// Long.parseLong does not trim and rejects decimals, so "9223372036854775808" (one
			// past Long.MAX_VALUE) or "1.0" gives ERROR_NOT_A_LONG.
			return Long.parseLong(strValue);
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_LONG, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static byte getByte(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Accepts a Byte or a string; other numeric wrappers throw ERROR_INVALID_PARAM_TYPE.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object o = map.get(paramKey);
		validateObjectForNull(paramDisplayName, o);
		if(o instanceof Byte) {
			return ((Byte)o).byteValue();
		}
		if(o instanceof String) {
			String strValue = (String)o;
			validateForEmpty(paramDisplayName, strValue);
			return getByte(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Byte.class.getSimpleName());
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static byte getByte(IDataMap map, String paramKey, String paramDisplayName, byte defaultValue) throws ValidationException {
		// A null value or whitespace-only string gives defaultValue; a Byte is returned directly.
		paramDisplayName = paramDisplayName != null? paramDisplayName: paramKey;
		Object objVal = map.get(paramKey);
		if(isNull(objVal)) {
			return defaultValue;
		}
		if(objVal instanceof Byte) {
			return ((Byte)objVal).byteValue();
		}
		if(objVal instanceof String) {
			String strValue = (String)objVal;
			if(isEmpty(strValue)) {
				return defaultValue;
			}
			return getByte(paramDisplayName, strValue);
		}
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Byte.class.getSimpleName());
	}

	public static byte getByte(String paramDisplayName, String strValue) throws ValidationException {
		try {
			// The byte range is -128 to 127, so "127" passes and "128" or "200" gives
			// ERROR_NOT_A_BYTE.
			return Byte.parseByte(strValue);
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_BYTE, "", new Object[]{paramDisplayName});
		}
	}

	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Zero is accepted; only values below zero throw ERROR_NOT_A_POSITIVE_INTEGER, so 0 and 5
		// pass and -1 fails.
		int val = getInteger(map, paramKey, paramDisplayName);
		if (val<0){
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}

	public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue) throws ValidationException {
		// The default goes through the check too, so a negative defaultValue makes a missing key
		// throw.
		int val = getInteger(map, paramKey, paramDisplayName, defaultValue);
		if (val<0){
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}


	// paramKey stands for the key to be used to get info from map
	// paramDisplayName stands for the parameter name that will be showing on error message
	public static int getPositiveNonZeroInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		// Rejects zero as well as negatives: 1 passes, while 0 and -3 throw.
		int val = getInteger(map, paramKey, paramDisplayName);
		if (val<=0){
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}

	public static boolean isValue1LessThanValue2(int value1, int value2, String paramDisplayName1, String paramDisplayName2) throws ValidationException{
		// Returns true or throws, never false. The comparison is strict, so value1 3 with value2 3
		// throws, while 2 and 3 pass.
		if (value1 >= value2) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, "",  paramDisplayName1, paramDisplayName2);
		}
		return true;
	}
	
	public static boolean isValueLessThanMinLimit(int value, String paramDisplayName, int limit) throws ValidationException{
		// Returns true when value >= limit and throws when value < limit; with limit 5, 5 passes
		// and 4 throws. It never returns false.
		if (value < limit) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL_LESS_THAN_MIN_LIMIT, "",  paramDisplayName, ""+limit);
		}
		return true;
	}
	
	public static boolean isValueMoreThanMaxLimit(int value, String paramDisplayName, int limit) throws ValidationException{
		// Returns true when value <= limit; with limit 100, 100 passes and 101 throws. It never
		// returns false.
		if (value > limit) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL_MORE_THAN_MAX_LIMIT, "",  paramDisplayName, ""+limit);
		}
		return true;
	}

	public static void checkForEndOfLineCharacters(String fieldName, String str) throws ValidationException {
	    // This detects a real line feed or carriage return, or the literal text "%0a" or "%0d" in
	    // either case, as in "a%0Db". The ".*" on each side, with (?s), lets it appear anywhere.
	    String re = "(?s).*(%0[adAD]|[\\r\\n]).*";
	    // A null str throws NullPointerException from matches(), and an empty string passes.
	    if (str.matches(re)) {
	    	throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, "",  fieldName);
	    }
	}
	
	public static short getRequiredShortParam(IDataMap data, String paramKey) throws ValidationException {
		// Only a missing key gives ERROR_PARAM_NULL; a key present with a null value fails in
		// toString() and is reported as ERROR_NOT_A_SHORT. Any value whose toString() parses will
		// do, such as Short 7, Integer 7 or String "7", but Double 7.0 prints "7.0" and fails.
		if (!data.containsKey(paramKey)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "",  paramKey);
		} 
		
		Object value = data.get(paramKey);
		
		try {
		    Short val = Short.parseShort(value.toString());
		    if (val.shortValue()>=0) {
		        // The arithmetic gives back the parsed value unchanged: for 32767 it computes
		        // 32766 and then 32767 in int arithmetic, where no overflow can occur, so the
		        // exact-math calls cannot throw for a short.
		        return (short) Math.addExact(Math.subtractExact(val.shortValue(), 1), 1) ;
		    } else {
		        return (short) Math.subtractExact(Math.addExact(val.shortValue(), 1), 1) ;
		    }
		} catch(Exception e) {
		    throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", new Object[]{paramKey});
		} 
		
	}
	
	public static Integer getIntegerParam(IDataMap data, String paramKey) throws ValidationException {
		// A missing key returns null rather than throwing, so callers must handle a null Integer;
		// a key present with a null value throws ERROR_NOT_AN_INTEGER.
		if (!data.containsKey(paramKey)) {
			return null;
		}
		Object value = data.get(paramKey);
		
		 try{
		        Integer val = Integer.parseInt(value.toString());
		        // Subtracting before adding for non-negative values, and adding before subtracting
		        // for negative ones, keeps every step in range. Integer.MAX_VALUE goes to
		        // MAX_VALUE - 1 and back, and Integer.MIN_VALUE goes to MIN_VALUE + 1 and back, so
		        // the value returns unchanged and the exact-math calls never throw.
		        if (val.intValue()>=0) {
					return Math.addExact(Math.subtractExact(val.intValue(), 1), 1) ;
		        }else {
					return Math.subtractExact(Math.addExact(val.intValue(), 1), 1) ;
		        }
		} catch(Exception e) {
		    throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		} 
		 		
	}
	
	public static int getRequiredIntegerParam(IDataMap data, String paramKey) throws ValidationException {
		// Required form: a missing key gives ERROR_PARAM_NULL; otherwise parsing matches
		// getIntegerParam and a primitive is returned.
		if (!data.containsKey(paramKey)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "",  paramKey);
		}
		Object value = data.get(paramKey);
		try{
			Integer val = Integer.parseInt(value.toString());
			if (val.intValue()>=0) {
				return Math.addExact(Math.subtractExact(val.intValue(), 1), 1) ;	        	
			}else {
				return Math.subtractExact(Math.addExact(val.intValue(), 1), 1) ;	        	
			}
		} catch(Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		} 

				 		
	}

	public static boolean validateTags(String[] tagsArr) throws ValidationException{
		try {
			// Entries that Strings.isEmpty treats as empty are skipped; any other entry containing
			// a comma throws INVALID_TAG, so {"a", "b,c"} fails and {"a", "b"} passes. A null
			// array fails in the loop and, like every exception in this block, ends as
			// INVALID_TAG. The method returns true or throws.
			for(String strTag : tagsArr) {
				if(!com.wm.util.text.Strings.isEmpty(strTag)) {
					Pattern nodeNamePattern = Pattern.compile(TAG_REGEX);
					Matcher nodeNameMatcher = nodeNamePattern.matcher(strTag);
					if(nodeNameMatcher.find()) {
						throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_TAG, "");
					}
				}		
			}
			return true;
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_TAG, "");
		} 
	}
	
	public static boolean validateSince(String since) throws ValidationException{
		try {
			// StringTokenizer drops the empty pieces between dots, so "1..2" and ".3." pass as
			// {1,2} and {3}, while "" or "..." yields no tokens and throws INVALID_SINCE. A null
			// argument fails in the tokenizer constructor and is caught as INVALID_SINCE.
			StringTokenizer st = new StringTokenizer(since, ".");
			Vector<String> versions = new Vector<String>();
			while (st.hasMoreTokens()) {
				versions.addElement(st.nextToken());
			}
			if(versions.size() == 0) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
			}
			// Each piece must parse as an int, so "10.2.1" passes and "1.x" fails; a signed piece
			// such as "-1" passes because parseInt allows a sign, and a piece past the int range
			// fails.
			for(String version : versions) {
				try {
					Integer.parseInt(version);
				} catch(NumberFormatException nfe) {
					throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
				}
			}
			return true;
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
		} 
	}
}
