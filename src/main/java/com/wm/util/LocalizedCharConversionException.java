package com.wm.util;

import java.io.CharConversionException;
import java.util.Locale;

/**
 * <code>LocalizedCharConversionException</code> is a character conversion exception that supports
 * localized messages.
 */
public class LocalizedCharConversionException
	extends CharConversionException
	implements SpecifiedLocale
{
	/**
	 * Null after the plain-message and no-argument constructors; in that case every message method
	 * returns the superclass text.
	 */
	LocalizedExceptionInfo info;

	/**
	 * The Char conversion exception by message only.
	 * 
	 * @param message The message identifying the specific exception
	 */
	public LocalizedCharConversionException(String message)
	{
		// No bundle lookup; the message is returned as given.
		super(message);
	}

	/**
	 * Constructs a new Char conversion exception.
	 */
	public LocalizedCharConversionException()
	{
		super();
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> with error message parameters.
	 * 
	 * @param bundleBaseName the exception's message category (i.e., base class)
	 * @param bundleKey the message key to use for looking up the message
	 * @param substitutions the message parameters that are added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCharConversionException(String bundleBaseName, String bundleKey,
		Object[] substitutions, ClassLoader theBundleClassLoader)
	{
		// Nothing is passed to the superclass, so only info supplies text.
		// IllegalArgumentException comes from LocalizedExceptionInfo when bundleBaseName or
		// bundleKey is null.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions,
				theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> without error message parameters.
	 * 
	 * @param bundleBaseName the exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for locating the message.
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCharConversionException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
	{
		// A message without substitutions skips MessageFormat, so its quotes and braces stay
		// unchanged.
		super();
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> with an error message parameter.
	 * 
	 * @param bundleBaseName the exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for looking up the message
	 * @param substitutions  The message parameter that is added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCharConversionException(String bundleBaseName, String bundleKey,
		String substitutions, ClassLoader theBundleClassLoader)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> with error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameters that are added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCharConversionException(Class bundleClass, String bundleKey, String sourceID,
		Object[] substitutions)
	{
		// The bundle base name is the class name, and the bundle is loaded with that class's
		// loader. sourceID is not kept, and nulls pass unchecked.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> without error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @deprecated Use the 3-arg version instead
	 */
	@Deprecated
	public LocalizedCharConversionException(Class bundleClass, String bundleKey, String sourceID)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	/**
	 * Creates a <code>LocalizedCharConversionException</code> with an error message parameter.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameter that is added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCharConversionException(Class bundleClass, String bundleKey, String sourceID,
		String substitutions)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Returns the message string of this <code>LocalizedCharConversionException</code>. 
	 *
	 * @return     the message string of this <code>LocalizedCharConversionException</code> or null
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage()
	{
		// Default locale. The watt.server.response.displayISErrorCode property decides whether the
		// message ID is prefixed. Returns the possibly null superclass message when info is
		// absent.
		return (info == null ? super.getLocalizedMessage() : info.format());
	}

	/**
	 * Creates a <code>String</code> containing the Locale-specific message. The string is 
	 * created by calling the <code>format</code> method of its <code>LocalizedExceptionInfo</code>, 
	 * which looks up the message in the resource bundle and substitutes the message parameters. 
	 * 
	 * @param     locale     <code>Locale</code> that dictates which message to display 
	 *                       based upon the currently specified locale.           
	 *
	 * @return    The message string of this <code>LocalizedCharConversionException</code> or null 
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		// The locale only matters when info is present.
		return (info == null ? super.getLocalizedMessage() : info.format(locale));
	}

	/**
	 * Returns the detail message string of this <code>LocalizedCharConversionException</code>, 
	 * using the local server Locale.
	 *
	 * @return     The message string of this <code>LocalizedCharConversionException</code> or null.
	 */
	public String getMessage()
	{
		// NULL_LOCALE is taken from SpecifiedLocale. A missing resource bundle throws
		// MissingResourceException from this call.
		return (info == null ? super.getMessage() : info.format(NULL_LOCALE));
	}	
}
