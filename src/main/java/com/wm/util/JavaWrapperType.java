package com.wm.util;

import com.wm.util.xform.DateTimeDT;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * JavaWrapperType specifies a set of common data types that can be used
 * as Java wrapper types, and converts string values to them.
 */
public class JavaWrapperType
{
	/** The unknown Java type. */
	public static final int JAVA_TYPE_UNKNOWN     = 0;

	/** The boolean Java type. */
	public static final int JAVA_TYPE_BOOLEAN     = 1;

	/** The byte Java type. */
	public static final int JAVA_TYPE_BYTE        = 2;

	/** The character Java type. */
	public static final int JAVA_TYPE_CHARACTER   = 3;

	/** The double Java type. */
	public static final int JAVA_TYPE_DOUBLE      = 4;

	/** The float Java type. */
	public static final int JAVA_TYPE_FLOAT       = 5;

	/** The integer Java type. */
	public static final int JAVA_TYPE_INTEGER     = 6;

	/** The long Java type. */
	public static final int JAVA_TYPE_LONG        = 7;

	/** The short Java type. */
	public static final int JAVA_TYPE_SHORT       = 8;

	/** The date Java type. */
	public static final int JAVA_TYPE_DATE        = 9;

	/** The byte[] Java type. */
	public static final int JAVA_TYPE_byte_ARRAY  = 10;

	/** The BigDecimal Java type. */
	public static final int JAVA_TYPE_BIG_DECIMAL = 11;

	/** The BigInteger Java type. */
	public static final int JAVA_TYPE_BIG_INTEGER = 12;
	
	/** The XOPObject Java type. */
	public static final int JAVA_TYPE_XOP_OBJECT = 13;

	/** The Java wrapper type names. */
	private static final String[] java_wrapper_types =
	{
		"UNKNOWN",
		Boolean.class.getName(),
		Byte.class.getName(),
		Character.class.getName(),
		Double.class.getName(),
		Float.class.getName(),
		Integer.class.getName(),
		Long.class.getName(),
		Short.class.getName(),
		Date.class.getName(),
		"byte [ ]",
		BigDecimal.class.getName(),
		BigInteger.class.getName(),
		XOPObject.class.getName()
	};

	/** The Java wrapper type classes. */
	private static final Class[] java_wrapper_classes =
	{
		Void.TYPE,
		Boolean.class,
		Byte.class,
		Character.class,
		Double.class,
		Float.class,
		Integer.class,
		Long.class,
		Short.class,
		Date.class,
		byte[].class,
		BigDecimal.class,
		BigInteger.class,
		XOPObject.class
	};

	/**
	 * Constructors for Java wrapper type classes.
	 * @see JavaWrapperType#getJavaWrapperTypeConstructor
	 */
	private static Constructor[] java_wrapper_constructors;

	/**
	 * Static Java wrapper type constructor initializer.
	 * @see JavaWrapperType#getJavaWrapperTypeConstructor
	 */
	static
	{
		// Each slot must sit at the index of its JAVA_TYPE_* constant. Slots 0 and 10 stay null
		// because the unknown and byte[] types have no constructor taking text. Character is
		// looked up with a char parameter because it has no String constructor.
		try {
            java_wrapper_constructors =
            		new Constructor[]    {
            					null,
            					java_wrapper_classes[JAVA_TYPE_BOOLEAN].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_BYTE].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_CHARACTER].getDeclaredConstructor(Character.TYPE),
            					java_wrapper_classes[JAVA_TYPE_DOUBLE].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_FLOAT].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_INTEGER].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_LONG].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_SHORT].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_DATE].getDeclaredConstructor(String.class),
            					null,
            					java_wrapper_classes[JAVA_TYPE_BIG_DECIMAL].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_BIG_INTEGER].getDeclaredConstructor(String.class),
            					java_wrapper_classes[JAVA_TYPE_XOP_OBJECT].getDeclaredConstructor(String.class)
            		};
        } catch (SecurityException | NoSuchMethodException e)
        {
            // If any single lookup fails, the array is never assigned, so
            // getJavaWrapperTypeConstructor returns null for every type. Class loading still goes
            // on.
            System.err.println(e.toString());
        }
	}

	private static String[] _displayNames;

	/**
	 * Gets the Java wrapper type names.
	 *
	 * @return The Java wrapper type names.
	 */
	public static String[] getNames()
	{
		return java_wrapper_types;
	}

	/**
	 * Gets the Java wrapper type classes.
	 *
	 * @return The Java wrapper type classes.
	 */
	public static Class[] getClasses()
	{
		return java_wrapper_classes;
	}

	/**
	 * Gets the Java wrapper type class for the specified Java wrapper type.
	 *
	 * @return The Java wrapper type class.
	 */
	public static Class getClazz(int type)
	{
		// type must lie between 0 and 13, and any other value throws
		// ArrayIndexOutOfBoundsException. Type 0 yields Void.TYPE.
		return java_wrapper_classes[type];
	}

	/**
	 * Gets the Java wrapper type names for display purposes.
	 *
	 * @return The Java wrapper type names for display purposes.
	 */
	public static String[] getDisplayNames()
	{
		// copy of the type names, built on first use
		if (_displayNames == null)
		{
			// Edits made to the returned copy persist for later callers but never reach
			// getNames().
			_displayNames = new String[java_wrapper_types.length];
			System.arraycopy(java_wrapper_types, 0, _displayNames, 0, java_wrapper_types.length);
		}
		return _displayNames;
	}

	/**
	 * Gets the Java wrapper type constructor for the specified Java wrapper type.
	 *
	 * @param	type	the Java wrapper type.
	 * @return	The Java wrapper type constructor, if deterministic.
	 * @deprecated	Replaced by {@link JavaWrapperType#valueOf}.
	 */
	@Deprecated
	public static Constructor getJavaWrapperTypeConstructor(int type)
	{
		return java_wrapper_constructors == null ? null : java_wrapper_constructors[type];
	}

	/**
	 * Creates a Java wrapper type value from the specified Java wrapper type
	 * and value.
	 *
	 * @param	type the Java wrapper type.
	 * @param	value the Java wrapper type value as a String
	 * @return A Java wrapper type value
	 */
	public static Object valueOf(int type, Object value)
	{
		// null value?
		if( value == null ) return null;

		// unknown or byte array type?
		if( type == JAVA_TYPE_UNKNOWN || type == JAVA_TYPE_byte_ARRAY ) return value;

		// array value?
		if( value.getClass().isArray() )
		{
			// Array values must be reference arrays; a primitive array such as int[] fails this
			// cast with ClassCastException.
			Object[] objectValues = (Object[]) value;

		// create a compatible array to hold the types we'll return
			Object[] returnValues = (Object[])Array.newInstance(java_wrapper_classes[type], objectValues.length);

			// build array of specified object types
			for( int i=0; i<objectValues.length; i++)
			{
				// Null elements stay null, so positions in the result match the input.
				if( objectValues[i] != null )
				{
					// Elements must be Strings; anything else throws ClassCastException rather
					// than being converted with toString.
					returnValues[i] = valueOf(type, String.class.cast(objectValues[i]));
				}
			}

			// The component type is the wrapper class, so type 6 gives an Integer[] of the same
			// length as the input.
			return returnValues;
		}
		// one value?
		else
		{
			return valueOf(type, String.class.cast(value));
		}
	}

	/**
	 * Creates a Java wrapper type value from the specified Java wrapper type
	 * and value.
	 *
	 * @param	type the Java wrapper type.
	 * @param	value the Java wrapper type value as a String
	 * @return A Java wrapper type value
	 */
	private static Object valueOf(int type, String value)
	{
		// Malformed numbers throw NumberFormatException, including values out of range such as
		// "300" for a byte. Boolean.valueOf never throws and gives false for anything but "true"
		// in any letter case.
		switch (type)
		{
			case JAVA_TYPE_BOOLEAN:
				return Boolean.valueOf(value);
			case JAVA_TYPE_BYTE:
				return Byte.valueOf(value);
			case JAVA_TYPE_CHARACTER:
				// Only the first character is kept, so "abc" gives 'a'. An empty string throws
				// StringIndexOutOfBoundsException.
				return value.charAt(0);
			case JAVA_TYPE_DOUBLE:
				return Double.valueOf(value);
			case JAVA_TYPE_FLOAT:
				return Float.valueOf(value);
			case JAVA_TYPE_INTEGER:
				return Integer.valueOf(value);
			case JAVA_TYPE_LONG:
				return Long.valueOf(value);
			case JAVA_TYPE_SHORT:
				return Short.valueOf(value);
			case JAVA_TYPE_DATE:
				return DateTimeDT.decode(value);
			case JAVA_TYPE_BIG_DECIMAL:
				return new BigDecimal(value);
			case JAVA_TYPE_BIG_INTEGER:
				return new BigInteger(value);
			case JAVA_TYPE_XOP_OBJECT:
				return new XOPObject(value);
			// Type numbers without a case here get the string back unchanged.
			default:
				return value;
		}
	}
}
