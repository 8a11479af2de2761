package com.zallador.is.util;

import com.zallador.lang.Closure;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.math.BigDecimal;

/**
 * Utility classes for dealing with IData (IN-based) objects
 */
public class DataConverter {
    /**
     * Returns the data object value as the type requested.<br>
     * If the value is already of the correct type, then that is returned.<br>
     * If a Closure object is provided, then its invocation should perform the conversion.<br>
     * 
     * Note: this method is used by the other get type IO methods in this class. It should not be considered 
     * reliable in retrieving any object as a different type.  For the typed methods themselves, then those methods 
     * should be reliable to return objects of the correct type.
     * 
     * @param <Type> the requested type
     * @param cls the requested type class
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or the Closure yields null
     * @param clos a Closure allowing for custom retrieval of the requested type object
     * @return the object as the requested type, or null if it cannot be converted and no Closure is provided
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type getAsType(Class cls, Object obj, Type defVal, Closure<Object, Type> clos) {
        // A null value returns defVal before any type test or Closure call, so a Closure is never
        // invoked with null.
        if (obj == null) {
            return defVal;
        }

        // The test is assignability, so subclasses and implementers also match; with
        // IDataMap.class, for example, an ISMap value comes back unchanged.
        if (cls.isAssignableFrom(obj.getClass())) {
            return (Type) obj;
        } else if (clos == null) {
            // A value of another type with no Closure yields null, not defVal; here defVal only
            // covers a null input.
            return null;
        }

        // The Closure only sees non-null values of another type. A null result from it is replaced
        // by defVal, so returning null also means "cannot convert".
        Type val = clos.invoke(obj);
        return (val == null) ? defVal : val;
    }

    /**
     * Returns the data object value as the type requested with a default value when not available.<br>
     * If the value is already of the correct type, then that is returned.<br>
     * 
     * Note: this method is used by the other get type IO methods in this class. It should not be considered 
     * reliable in retrieving any object as a different type.  For the typed methods themselves, then those methods 
     * should be reliable to return objects of the correct type.
     * 
     * @param <Type> the requested type
     * @param cls the requested type class
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as the requested type, or null if it is of another type
     */
    public static <Type> Type getAsType(Class cls, Object obj, Type defVal) {
        // The cast selects the four-argument overload; with no Closure, a value of another type
        // comes back as null.
        return getAsType(cls, obj, defVal, (Closure<Object, Type>) null);
    }

    /**
     * Returns the data object value as a Boolean.<br>
     * Boolean.FALSE is returned when the value is not available or cannot be converted.<br>
     * Accepts Boolean and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a Boolean
     */
    public static Boolean getAsBoolean(Object obj) {
        return getAsBoolean(obj, Boolean.FALSE);
    }

    /**
     * Returns the data object value as a Boolean.<br>
     * Accepts Boolean and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as a Boolean
     */
    public static Boolean getAsBoolean(Object obj, final Boolean defVal) {
        return getAsType(Boolean.class, obj, defVal, new Closure<Object, Boolean>() {
                                                         @Override
                                                         public Boolean invoke(Object val) {
                                                             // Only Strings are parsed. Boolean.valueOf gives
                                                             // TRUE just for "true" in any letter case, so "yes",
                                                             // "1" or "" give FALSE rather than defVal. Other
                                                             // types, such as Integer, give defVal.
                                                             return (val instanceof String) ? Boolean.valueOf(val.toString()) : defVal;
                                                         }
                                                     });
    }

    /**
     * Converts the data object to an IData (may be the same underlying object).<br>
     * null is returned when the value is not available.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as an IData or null
     */
    public static IData getAsIData(Object obj) {
        return getAsIData(obj, (IData) null);
    }

    /**
     * Converts the data object to an IData (may be the same underlying object).
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as an IData or null
     */
    public static IData getAsIData(Object obj, IData defVal) {
        // There is no Closure, so a non-IData value returns null even when defVal is given.
        return getAsType(IData.class, obj, defVal);
    }

    /**
     * Converts the data object to an IData array (may be the same underlying object).
     * null is returned when the value is not available.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as an IData array or null
     */
    public static IData[] getAsIDataArray(Object obj) {
        return getAsIDataArray(obj, (IData[]) null);
    }

    /**
     * Converts the data object to an IData array (may be the same underlying object).
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as an IData array or null
     */
    public static IData[] getAsIDataArray(Object obj, IData[] defVal) {
        // Only an actual IData[] or an array of an IData subtype matches; a plain Object[] holding
        // IData elements returns null.
        return getAsType(IData[].class, obj, defVal);
    }

    /**
     * Returns the data object value as a Integer.<br>
     * null is returned when the value is not available.<br>
     * Accepts Integer and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as an Integer or null
     */
    public static Integer getAsInteger(final Object obj) {
        return getAsInteger(obj, null);
    }

    /**
     * Returns the data object value as a Integer.<br>
     * Accepts Integer and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as an Integer or null
     */
    public static Integer getAsInteger(Object obj, final Integer defVal) {
        return getAsType(Integer.class, obj, defVal, new Closure<Object, Integer>() {
                                                         @Override
                                                         public Integer invoke(Object val) {
                                                             try {
                                                                 // Any type is parsed through its toString. A Long 42
                                                                 // gives 42, but a Double 4.2 ("4.2"), " 7" with
                                                                 // spaces, or "3000000000" (beyond int range) throw
                                                                 // NumberFormatException and yield defVal.
                                                                 return Integer.parseInt(val.toString());
                                                             } catch (NumberFormatException ex) {
                                                                 return defVal;
                                                             }
                                                         }
                                                     });
    }

    /**
     * Returns the data object value as a Long.<br>
     * null is returned when the value is not available.<br>
     * Accepts Long and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a Long or null
     */
    public static Long getAsLong(final Object obj) {
        return getAsLong(obj, null);
    }

    /**
     * Returns the data object value as a Long.<br>
     * Accepts Long and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as a Long or null
     */
    public static Long getAsLong(Object obj, final Long defVal) {
        return getAsType(Long.class, obj, defVal, new Closure<Object, Long>() {
                                                      @Override
                                                      public Long invoke(Object val) {
                                                          try {
                                                              // Same parsing with long range: "3000000000"
                                                              // converts, while "9223372036854775808" falls back
                                                              // to defVal.
                                                              return Long.parseLong(val.toString());
                                                          } catch (NumberFormatException ex) {
                                                              return defVal;
                                                          }
                                                      }
                                                  });
    }

    /**
     * Returns the data object value as a BigDecimal.<br>
     * null is returned when the value is not available.<br>
     * Accepts BigDecimal and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a BigDecimal or null
     */
    public static BigDecimal getAsBigDecimal(final Object obj) {
        return getAsBigDecimal(obj, (BigDecimal) null);
    }

    /**
     * Returns the data object value as a BigDecimal.<br>
     * Accepts BigDecimal and String objects or stored values.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as a BigDecimal or null
     */
    public static BigDecimal getAsBigDecimal(Object obj, final BigDecimal defVal) {
        return getAsType(BigDecimal.class, obj, defVal, new Closure<Object, BigDecimal>() {
                                                            @Override
                                                            public BigDecimal invoke(Object val) {
                                                                try {
                                                                    if(val instanceof BigDecimal) 
                                                                        return (BigDecimal)val;
                                                                    // The text is trimmed first, so " 1.50 " becomes
                                                                    // 1.50 with scale 2. Exponent forms are accepted,
                                                                    // e.g. "1e3" becomes 1E+3.
                                                                    String decimalString = Strings.getAsTrimmedString(val);
                                                                    // A null trimmed string returns defVal without
                                                                    // reaching the constructor.
                                                                    if (decimalString == null) 
                                                                        return defVal;
                                                                    return new BigDecimal(decimalString);
                                                                } catch (NumberFormatException ex) {
                                                                    // Anything the BigDecimal constructor rejects, such
                                                                    // as "1,5", returns defVal.
                                                                    return defVal;
                                                                }
                                                            }
                                                        });
    }

    /**
     * Returns the data object value as a String.<br>
     * null is returned when the value is not available.<br>
     * Any object (or stored value) will be returned as a String based on its toString method.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a String or null
     */
    public static String getAsString(Object obj) {
        return getAsString(obj, (String) null);
    }

    /**
     * Returns the data object value as a String.<br>
     * Any object (or stored value) will be returned as a String based on its toString method.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as a String or null
     */
    public static String getAsString(Object obj, String defVal) {
        return getAsType(String.class, obj, defVal, new Closure<Object, String>() {
                                                        @Override
                                                        public String invoke(Object val) {
                                                            // Every non-null value converts, so defVal only
                                                            // applies to null input or a null toString result.
                                                            // An array gives the Object.toString type-and-hash
                                                            // text, not its elements.
                                                            return val.toString();
                                                        }
                                        });
    }

    /**
     * Returns the data object value as a non empty String.<br>
     * Null or empty objects are returned as null.<br>
     * Any object (or stored value) will be returned as a String based on its toString method.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a String or null
     */
    public static String getAsNonEmptyString(Object obj) {
        return getAsNonEmptyString(obj, (String) null);
    }

    /**
     * Returns the data object value as a non empty String.<br>
     * Any object (or stored value) will be returned as a String based on its toString method.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted or is empty
     * @return the object as a non empty String or null
     */
    public static String getAsNonEmptyString(Object obj, String defVal) {
        // The one-argument form is used, so null stays null here and defVal is applied once below.
        String str = getAsString(obj);

        // Only zero length counts as empty; a whitespace-only string such as " " is returned as
        // is.
        if ((str == null) || (str.length() == 0)) {
            return defVal;
        }
        return str;
    }

    /**
     * Returns the data object value as a String array.<br>
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as a String array
     */
    public static String[] getAsStringArray(Object obj) {
        return getAsStringArray(obj, (String[]) null);
    }

    /**
     * Returns the data object value as a String array.<br>
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as a String array
     */
    public static String[] getAsStringArray(Object obj, String[] defVal) {
        // Array getters have no Closure. A String[] is returned as is, while an Object[] holding
        // Strings, or a single String, returns null.
        return getAsType(String[].class, obj, defVal);
    }

    /**
     * Returns the data object value as an Integer array.<br>
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as an Integer array
     */
    public static Integer[] getAsIntegerArray(Object obj, Integer[] defVal) {
        // Only Integer[] matches; an int[] is not assignable and returns null.
        return getAsType(Integer[].class, obj, defVal);
    }

    /**
     * Returns the data object value as a Long array.<br>
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null
     * @return the object as a Long array
     */
    public static Long[] getAsLongArray(Object obj, Long[] defVal) {
        // Only Long[] matches; a long[] is not assignable and returns null.
        return getAsType(Long[].class, obj, defVal);
    }

    /**
     * Returns the data object value as a IDataMap.<br>
     * If the object is an IData object, then it is mapped and returned.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @return the object as an IDataMap or null
     */
    public static IDataMap getAsIDataMap(Object obj) {
        return getAsIDataMap(obj, (IDataMap) null);
    }

    /**
     * Returns the data object value as a IDataMap.<br>
     * If the object is an IData object, then it is mapped and returned.
     *
     * @param obj the object to be tested against / retrieved as the type requested
     * @param defVal a default value to be returned if the object is null or cannot be converted
     * @return the object as an IDataMap or null
     */
    public static IDataMap getAsIDataMap(Object obj, final IDataMap defVal) {
        return getAsType(IDataMap.class, obj, defVal, 
                         new Closure<Object, IDataMap>() {
                             @Override
                             public IDataMap invoke(Object val) {
                                 // An IDataMap, or a subclass such as ISMap, has already matched
                                 // in getAsType. Only a raw IData is wrapped in a new IDataMap;
                                 // any other type yields defVal.
                                 return (val instanceof IData) ? new IDataMap((IData) val) : defVal;
                             }
                         });
    }
}
