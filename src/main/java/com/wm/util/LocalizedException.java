package com.wm.util;

import com.wm.data.IData;

import java.util.Locale;

/**
 * <code>LocalizedException</code> provides a mechanism for IS exceptions to support
 * localized messages.
 */
public class LocalizedException extends Exception implements SpecifiedLocale
{
	private static final long serialVersionUID = 1L;

	LocalizedExceptionInfo info;

	/**
	 * Stored only; none of the message methods read these details.
	 */
	IData details;

	public IData getErrorDetails()
	{
		return details;
	}

	public void setErrorDetails(IData details)
	{
		this.details = details;
	}

	/**
	 * Returns the message string of this <code>LocalizedException</code>. The string is created
	by calling the <code>format</code> method of its <code>LocalizedExceptionInfo</code>,
	which looks up the message in the resource bundle and substitutes the message parameters.

	If no info was provided to the exception at construction time, this method returns
	the plain exception message; if there is none, it returns an empty string.
	 *
	 * @return     the message string of this <code>LocalizedException</code>, never null.
	 */
	public String getLocalizedMessage()
	{
		String s;
		if (info == null)
		{
			s = super.getLocalizedMessage();
		}
		else
		{
			s = info.format();
		}
		// Never null: with neither info nor a plain message the result is the empty string, unlike
		// getMessage().
		return s == null ? "" : s;
	}
	
	/**
	 * Returns the wrapped exception, if any.
	 *
	 * @return     the exception that was wrapped by this <code>LocalizedException</code> or null.
	 * @deprecated Use {@link #getCause()} instead.
	 */
	@Deprecated
	public Throwable getWrappedException()
	{
		return getCause();
	}

	/**
	 * Creates a <code>String</code> containing the Locale-specific message. The string is created
	by calling the <code>format</code> method of its <code>LocalizedExceptionInfo</code>,
	which looks up the message in the resource bundle and substitutes the message parameters.
	If no info was provided to the exception at construction time, this method returns the
	plain exception message; if there is none, it returns an empty string. If the locale is
	<code>null</code>, the default locale is used.
	 *
	 * @param     locale     Locale that dictates which message to display based upon the
	 *                       currently specified locale.
	 *
	 * @return    the message string of this <code>LocalizedException</code>, never null.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		String s;
		// With no info the locale is ignored.
		if (info == null)
		{
			s = super.getLocalizedMessage();
		}
		else
		{
			// A null locale falls back to info.format(), which uses Locale.getDefault().
			s = locale == null ? info.format() : info.format(locale);
		}
		return s == null ? "" : s;
	}

	/**
	 * Returns the message of the exception, using the local server Locale.
	 *
	 * @return    The message.
	 */
	public String getMessage()
	{
		// May return null when there is neither info nor a plain message. Whether the message ID
		// is included depends on the watt.server.response.displayISErrorCode property.
		if (info == null)
			// have no info, try standard locale method
			return super.getMessage();
		// have info
		return info.format(LocalizedMessage.NULL_LOCALE);
	}

	/**
	 * Returns the message ID of the exception, i.e., the full message
	that would be returned minus the localized message text.  This
	can be useful for external systems that may have the localized
	text and message parm values but may not have the ability to
	do localized message parameter substitution.
	 *
	 * @return    The message ID or null if no info.
	 */
	public String getMsgId()
	{
		// For a plain resource bundle the message type is ignored, so this returns the whole
		// message text rather than an ID.
		return info == null ? null : info.formatMsgId(LocalizedMessage.NULL_LOCALE);
	}

	/**
	 * Returns the message only of the exception, i.e., just the
	formatted localized message text without the message ID (in all
	probability).
	 *
	 * @return    The message or null if no info.
	 */
	public String getMsgOnly()
	{
		// Delegates with LocalizedMessage.NULL_LOCALE rather than the default locale.
		return getMsgOnly(LocalizedMessage.NULL_LOCALE);
	}

	/**
	 * Returns the message only of the exception, i.e., just the
	formatted localized message text without the message ID (in all
	probability).
	 *
	 * @param      locale   The specific locale object that is used to
	 *                      find a message in the appropriate language
	 *                      that may also contain parameters.
	 *
	 * @return    The message or null if no info.
	 */
	public String getMsgOnly(Locale locale)
	{
		if (info == null)
			// have no info
			return null;
		// have info
		if(locale == null)
		{
			locale = Locale.getDefault();
		}
		// Always omits the message ID, whatever the displayISErrorCode property says.
		return info.formatMsgOnly(locale);
	}

	/**
	 * Returns the info used to format the messages of this exception.
	 *
	 * @return    The LocalizedExceptionInfo object.
	 */
	final public LocalizedExceptionInfo getInfo()
	{
		// The same object is handed on to exceptions that wrap this one.
		return info;
	}

	/**
	 * Creates a non-localized server exception.  The message is exactly
	what was passed in.
	 *
	 * @param    s                   The non-localized exception text
	 */
	public LocalizedException(String s)
	{
		// The message is kept verbatim. Info stays null, so getMsgId() and getMsgOnly() return
		// null.
		super(s);
	}

	/**
	 * Creates a <code>LocalizedException</code> that wraps some other exception.
	 * If the cause is itself a <code>LocalizedException</code>, its info is taken over.
	 *
	 * @param    cause                the exception being wrapped
	 */
	public LocalizedException(Throwable cause)
	{
		super(cause);
		// Wrapping a LocalizedException shares the cause's info object, so both report the same
		// localized text. Any other cause leaves info null, and the message is the one Throwable
		// derives from the cause.
		if (cause instanceof LocalizedException)
		{
			this.info = ((LocalizedException) cause).getInfo();
		}
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 */
	public LocalizedException()
	{
		super();
	}

	/**
	 * Creates a <code>LocalizedException</code> that wraps some other exception.
	 * @param    cause                the exception being wrapped (not null)
	 * @param    bundleBaseName       used to identify the resource bundle to be used for looking up
	the error message.
	 * @param    bundleKey            the error message key to use for looking up the error message.
	 * @param    substitutions        the error message parameters that are added to the error message.
	 * @param    theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedException(String bundleBaseName, String bundleKey, Throwable cause, Object[] substitutions, ClassLoader theBundleClassLoader)
	{
		// The cause is kept for getCause(), but the message comes only from info.
		super(cause);
		// LocalizedExceptionInfo throws IllegalArgumentException when bundleBaseName or bundleKey
		// is null.
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleKey            the error message key to use for locating the message.
	 * @param    substitutions        the error message parameters that are added to the error message.
	 * @param    bundleBaseName       used to identify the resource bundle to be used for looking up
	the error message.
     * @param    theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleBaseName       Used to identify the resource bundle to be used for looking up
	the error message.  This will be the fully-qualified Java
	package name of the resource bundles.
	 * @param    bundleKey            The error message key to use for locating the message.
     * @param    theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
	{
		super();
		// Without substitutions the bundle text is used verbatim, so quotes and braces are not
		// interpreted.
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleBaseName       Used to identify the resource bundle to be used for looking up
	the error message.
	 * @param    bundleKey            The error message key to use for looking up the error message.
	 * @param    substitutions        The error message parameter that is added to the error message.
     * @param    theBundleClassLoader the specified classloader to use when accessing the message bundle
	 */
	public LocalizedException(String bundleBaseName, String bundleKey, String substitutions, ClassLoader theBundleClassLoader)
	{
		super();
		// A null substitution is turned into an empty string, so {0} renders as nothing rather
		// than "null".
		this.info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Creates a <code>LocalizedException</code> that wraps some other exception.
	 *
	 * @param    cause                the exception being wrapped (not null)
	 * @param    bundleClass          Used to identify the resource bundle to be used for looking up
	the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey            The error message key to use for looking up the error message.
	 * @param    sourceID             IGNORED.
	 * @param    substitutions        The error message parameters that are added to the error message.
	 * @deprecated Use the version that takes a bundle base name
	 */
	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] substitutions)
	{
		super(cause);
		// sourceID is not stored anywhere. The bundle class name becomes the bundle base name, and
		// nulls are not rejected.
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleClass          Used to identify the resource bundle to be used for looking up
	the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey            The error message key to use for looking up the error message.
	 * @param    sourceID             IGNORED.
	 * @param    substitutions        The error message parameters that are added to the error message.
	 * @deprecated Use the newer version without the 'class'
	 */
	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleClass          Used to identify the resource bundle to be used for looking up
	the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey            The error message key to use for locating the message.
	 * @param    sourceID             IGNORED.
	 * @deprecated Use the newer version without the 'class'
	 */
	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	/**
	 * Creates a <code>LocalizedException</code>.
	 * @param    bundleClass          Used to identify the resource bundle to be used for looking up
	the error message.  Its name is the resource bundle base name.
	 * @param    bundleKey            The error message key to use for looking up the error message.
	 * @param    sourceID             IGNORED.
	 * @param    substitutions        The error message parameter that is added to the error message.
	 * @deprecated Use the newer version without the 'class'
	 */
	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, String substitutions)
	{
		super();
		this.info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Make a new exception with just this LocalizedExceptionInfo.
	 *
	 * @param    localizedExceptionInfo refers to a new info
	 */
	public LocalizedException(LocalizedExceptionInfo localizedExceptionInfo)
	{
		super();
		// A null info is allowed. The exception then acts as one with no message, giving "" from
		// getLocalizedMessage() and null from getMessage().
		this.info = localizedExceptionInfo;
	}
}
