package com.wm.util;

import java.security.cert.CertificateException;
import java.util.Locale;

/**
 * <code>LocalizedCertificateException</code> is a general certificate exception that supports
 * localized messages.
 */
public class LocalizedCertificateException
	extends CertificateException
	implements SpecifiedLocale
{
	/**
	 * Null when the exception is built from a plain message or with no arguments; every message
	 * method then falls back to the superclass.
	 */
	LocalizedExceptionInfo info;

	

	/**
	 * The Certificate exception by message only.
	 * 
	 * @param message The message identifying the specific exception
	 */
	public LocalizedCertificateException(String message)
	{
		// The text is returned exactly as given, and no bundle lookup happens.
		super(message);
	}

	/**
	 * Constructs a new Certificate exception.
	 */
	public LocalizedCertificateException()
	{
		super();
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> with error message parameters.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey the message key to use for looking up the message
	 * @param substitutions the message parameters that are added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey,
		Object[] substitutions, ClassLoader theBundleClassLoader)
	{
		// No message reaches the superclass, so all text comes from info. LocalizedExceptionInfo
		// throws IllegalArgumentException here when bundleBaseName or bundleKey is null.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions,
				theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> without error message parameters.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for locating the message.
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
	{
		super();
		// Without substitutions the bundle text is returned verbatim, so quotes and braces in it
		// are not processed by MessageFormat.
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> with an error message parameter.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for looking up the message
	 * @param substitutions  The message parameter that is added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey,
		String substitutions, ClassLoader theBundleClassLoader)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> with error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameters that are added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID,
		Object[] substitutions)
	{
		// The class name serves as the bundle base name, and its class loader loads the bundle.
		// sourceID is accepted but never stored, and unlike the String-based constructors, nulls
		// are not rejected here.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> without error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @deprecated Use the 3-arg version instead
	 */
	@Deprecated
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	/**
	 * Creates a <code>LocalizedCertificateException</code> with an error message parameter.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameter that is added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID,
		String substitutions)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Returns the message string of this <code>LocalizedCertificateException</code>. 
	 *
	 * @return     the message string of this <code>LocalizedCertificateException</code> or null
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage()
	{
		// Uses the default locale. Whether the message ID is shown depends on the
		// watt.server.response.displayISErrorCode property. Without info this may return null.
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
	 * @return    The message string of this <code>LocalizedCertificateException</code> or null 
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		// The locale is ignored when there is no info.
		return (info == null ? super.getLocalizedMessage() : info.format(locale));
	}

	/**
	 * Returns the detail message string of this <code>LocalizedCertificateException</code>, 
	 * using the local server Locale.
	 *
	 * @return     The message string of this <code>LocalizedCertificateException</code> or null.
	 */
	public String getMessage()
	{
		// NULL_LOCALE comes through the SpecifiedLocale interface. A missing resource bundle
		// surfaces as MissingResourceException from this call instead of a message.
		return (info == null ? super.getMessage() : info.format(NULL_LOCALE));
	}	
}
