package com.wm.util;

import java.security.cert.CertificateExpiredException;
import java.util.Locale;

/**
 * <code>LocalizedCertificateExpiredException</code> is a general certificate exception that supports
 * localized messages.
 */
public class LocalizedCertificateExpiredException
	extends CertificateExpiredException
	implements SpecifiedLocale
{
	/**
	 * Stays null for the plain-message and no-argument constructors, and the message methods then
	 * defer to the superclass.
	 */
	LocalizedExceptionInfo info;

	

	/**
	 * The Certificate expiration exception by message only.
	 * 
	 * @param message The message identifying the specific exception
	 */
	public LocalizedCertificateExpiredException(String message)
	{
		// The message is kept verbatim, with no resource bundle involved.
		super(message);
	}

	/**
	 * Constructs a new Certificate expiration exception.
	 */
	public LocalizedCertificateExpiredException()
	{
		super();
	}

	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> with error message parameters.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey the message key to use for looking up the message
	 * @param substitutions the message parameters that are added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateExpiredException(String bundleBaseName, String bundleKey,
		Object[] substitutions, ClassLoader theBundleClassLoader)
	{
		// The superclass gets no message, so text comes only from info. A null bundleBaseName or
		// bundleKey makes LocalizedExceptionInfo throw IllegalArgumentException.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions,
				theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> without error message parameters.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for locating the message.
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateExpiredException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
	{
		// With no substitutions, MessageFormat is never applied, so the bundle text keeps its
		// quotes and braces as written.
		super();
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	
	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> with an error message parameter.
	 * 
	 * @param bundleBaseName the certificate exception's message category (i.e., base class)
	 * @param bundleKey      The message key to use for looking up the message
	 * @param substitutions  The message parameter that is added to the message
	 * @param theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedCertificateExpiredException(String bundleBaseName, String bundleKey,
		String substitutions, ClassLoader theBundleClassLoader)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> with error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameters that are added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCertificateExpiredException(Class bundleClass, String bundleKey, String sourceID,
		Object[] substitutions)
	{
		// The class name becomes the bundle base name, loaded through that class's loader.
		// sourceID is dropped, and null arguments are not checked.
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> without error message parameters.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @deprecated Use the 3-arg version instead
	 */
	@Deprecated
	public LocalizedCertificateExpiredException(Class bundleClass, String bundleKey, String sourceID)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	/**
	 * Creates a <code>LocalizedCertificateExpiredException</code> with an error message parameter.
	 * 
	 * @param    bundleClass         Used to identify the resource bundle to be used for looking up
	 *                               the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey           The error message key to use for looking up the error message.
	 * @param    sourceID            IGNORED.
	 * @param    substitutions       The error message parameter that is added to the error message.
	 * @deprecated Use the version that takes a bundle base name instead
	 */
	@Deprecated
	public LocalizedCertificateExpiredException(Class bundleClass, String bundleKey, String sourceID,
		String substitutions)
	{
		super();
		this.info =
			new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Returns the message string of this <code>LocalizedCertificateExpiredException</code>. 
	 *
	 * @return     the message string of this <code>LocalizedCertificateExpiredException</code> or null
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage()
	{
		// Formats with the default locale. The message ID appears only when the
		// watt.server.response.displayISErrorCode property says so. With no info the result can be
		// null.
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
	 * @return    The message string of this <code>LocalizedCertificateExpiredException</code> or null 
	 * 			if no message was provided.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		// Without info the locale plays no part.
		return (info == null ? super.getLocalizedMessage() : info.format(locale));
	}

	/**
	 * Returns the detail message string of this <code>LocalizedCertificateExpiredException</code>, 
	 * using the local server Locale.
	 *
	 * @return     The message string of this <code>LocalizedCertificateExpiredException</code> or null.
	 */
	public String getMessage()
	{
		// NULL_LOCALE is inherited from SpecifiedLocale. If the resource bundle cannot be found,
		// MissingResourceException escapes from here.
		return (info == null ? super.getMessage() : info.format(NULL_LOCALE));
	}	
}
