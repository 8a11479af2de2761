/*
 * Pairs each of the 26 keys, 9201 to 9226 as strings, with its text for product component C; the
 * constants name the keys, and contents holds the texts in the same order. In most texts {0} names
 * the input being checked.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages for service inputs that fail validation (facility 18). Every text goes through
 * MessageFormat, so a single quote is written twice.
 */
public class ValidationExceptionBundle extends B2BListResourceBundle {
  public static final String ERROR_PARAM_NULL = String.valueOf(9201);
  public static final String ERROR_PARAM_EMPTY = String.valueOf(9202);
  public static final String ERROR_INVALID_LENGTH = String.valueOf(9203);
  public static final String ERROR_CONTAINS_INVALID_CHARS = String.valueOf(9204);
  public static final String ERROR_INVALID_PARAM_TYPE = String.valueOf(9205);
  /**
   * {1} and {2} are the lower and upper bounds, in that order.
   */
  public static final String ERROR_NOT_IN_RANGE = String.valueOf(9206);
  public static final String ERROR_IDATA_ARRAY = String.valueOf(9207);
  /**
   * {0} is the rejected address and {1} the input it was given for.
   */
  public static final String ERROR_NOT_AN_EMAIL = String.valueOf(9208);
  /**
   * The 255 is fixed in the text; only the address is passed as {0}.
   */
  public static final String ERROR_EMAIL_TOO_LONG = String.valueOf(9209);
  /**
   * Arguments run out of reading order: {0} is the input, {1} the bad value and {2} the allowed
   * values, so the arguments "mode", "x" and "a, b" read "x is not a valid value for mode. Valid
   * values are a, b."
   */
  public static final String ERROR_PARAM_INVALID_VALID_VALUE = String.valueOf(9210);
  public static final String ERROR_NOT_AN_INTEGER = String.valueOf(9211);
  public static final String ERROR_NOT_A_SHORT = String.valueOf(9212);
  public static final String ERROR_NOT_A_LONG = String.valueOf(9213);
  public static final String ERROR_NOT_A_BYTE = String.valueOf(9214);
  public static final String ERROR_NOT_A_BOOLEAN = String.valueOf(9215);
  public static final String ERROR_NOT_A_DOUBLE = String.valueOf(9216);
  public static final String ERROR_NOT_A_FLOAT = String.valueOf(9217);
  public static final String ERROR_NOT_A_CHAR = String.valueOf(9218);
  /**
   * {1} is the kind of number, as in "count must be an integer of zero or more." for count and
   * integer; 9220 uses it the same way.
   */
  public static final String ERROR_NOT_A_POSITIVE_INTEGER = String.valueOf(9219);
  public static final String ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER = String.valueOf(9220);
  public static final String ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2 = String.valueOf(9221);
  /**
   * {1} is the limit that the value named by {0} broke; 9223 is its upper counterpart.
   */
  public static final String ERROR_VAL_LESS_THAN_MIN_LIMIT = String.valueOf(9222);
  public static final String ERROR_VAL_MORE_THAN_MAX_LIMIT = String.valueOf(9223);
  public static final String ERROR_CANNOT_CONTAIN_EOLN = String.valueOf(9224);
  /**
   * Its text takes no arguments, so nothing need be passed.
   */
  public static final String INVALID_TAG = String.valueOf(9225);
  /**
   * {0} is the rejected version text; by the message, a valid one is numbers joined by dots, such
   * as 1.2.3.
   */
  public static final String INVALID_SINCE = String.valueOf(9226);

  @Override
  public String getProdComponent(){return "C";}

  @Override
  public int getFacility(){return Debug2.FAC_UTIL;}

  @Override
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
    {ERROR_PARAM_NULL, "{0} cannot be null."},
    {ERROR_PARAM_EMPTY, "{0} cannot be empty."},
    {ERROR_INVALID_LENGTH, "{0} cannot be longer than {1} characters."},
    {ERROR_CONTAINS_INVALID_CHARS, "{0} cannot contain any of these characters: {1}"},
    {ERROR_INVALID_PARAM_TYPE, "{0} must be of type {1}."},
    {ERROR_NOT_IN_RANGE, "{0} must be between {1} and {2}."},
    {ERROR_IDATA_ARRAY, "{0} must be a document list."},
    {ERROR_NOT_AN_EMAIL, "{0} is not a valid email address for {1}."},
    {ERROR_EMAIL_TOO_LONG, "The email address {0} is longer than 255 characters."},
    {ERROR_PARAM_INVALID_VALID_VALUE, "{1} is not a valid value for {0}. Valid values are {2}."},
    {ERROR_NOT_AN_INTEGER, "{0} must be an integer."},
    {ERROR_NOT_A_SHORT, "{0} must be a short integer."},
    {ERROR_NOT_A_LONG, "{0} must be a long integer."},
    {ERROR_NOT_A_BYTE, "{0} must be a byte."},
    {ERROR_NOT_A_BOOLEAN, "{0} must be true or false."},
    {ERROR_NOT_A_DOUBLE, "{0} must be a double."},
    {ERROR_NOT_A_FLOAT, "{0} must be a float."},
    {ERROR_NOT_A_CHAR, "{0} must be a single character."},
    {ERROR_NOT_A_POSITIVE_INTEGER, "{0} must be an {1} of zero or more."},
    {ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER, "{0} must be an {1} greater than zero."},
    {ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, "{0} must be less than {1}."},
    {ERROR_VAL_LESS_THAN_MIN_LIMIT, "{0} cannot be less than {1}."},
    {ERROR_VAL_MORE_THAN_MAX_LIMIT, "{0} cannot be more than {1}."},
    {ERROR_CANNOT_CONTAIN_EOLN, "{0} cannot contain line breaks."},
    {INVALID_TAG, "A tag cannot contain a comma."},
    {INVALID_SINCE, "{0} is not a valid version: use numbers separated by dots."}
  };
}
