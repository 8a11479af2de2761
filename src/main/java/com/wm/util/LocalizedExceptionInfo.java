package com.wm.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * LocalizedExceptionInfo holds the resource bundle, message key and message
parameters of a localized message and formats the message.  Methods from this class
can be used for non-exception based messages.
 *
 * When the resource bundle is a B2BListResourceBundle, the full message
has the following format:
<br><br>
<br><code>
[PROD_GROUP PROD_COMPONENT.FACILITY.MSG_ID] The message
</code>
<br>
<br>
where the product group and component are written without a separator.
*/
public class LocalizedExceptionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

     // Formats used to build the full message, the message ID only and
     // the message text only.
     private final String format = "[{0}{1}.{2,number,0000}.{3,number,0000}] {4}";
     /**
      * Arguments are product group, product component, facility, numeric bundle key and message
      * text; the full format above adds brackets and the text. The 0000 patterns pad to four
      * digits, so group "X", component "Y", facility 5 and key "12" give "XY.0005.0012".
      */
     private final String msgIdFormat = "{0}{1}.{2,number,0000}.{3,number,0000}";
     /**
      * Selects only argument 4, the already substituted text, and the inserted string is not
      * parsed again as a pattern.
      */
     private final String msgOnlyFormat = "{4}";

     // internal constants
     private static final int ENTIRE_MSG = 1;
     /**
      * Any other message type value is treated as ENTIRE_MSG by format(Locale, int).
      */
     private static final int ONLY_MSGID = 2;
     private static final int ONLY_MSG = 3;

     // Local data
     private String bundleBaseName;
     private String bundleKey;
     /**
      * Null means the bundle text is returned verbatim. Any non-null array, even an empty one,
      * sends the text through MessageFormat, which consumes single quotes, so "can't" becomes
      * "cant".
      */
     private Object substitutions[];

     /**
      * When set, this wins over bundleBaseName for both the bundle name and the class loader.
      */
     private Class bundleClass;

     /**
      * Used only when no bundleClass is set; null falls back to this class's own loader.
      * Not serialized, so a deserialized copy uses that fallback.
      */
     private transient ClassLoader resourceClassLoader=null;

     ///////////////////////////////////////////////////////////////////////
     //
     // Constructor(s)
     //
     ///////////////////////////////////////////////////////////////////////

     /**
	  * Creates an object with multiple substitution parameters.
      *
	  * @param    aBundleBaseName       used to identify the resource bundle to be used for looking up
                                     the error message.
	  * @param    aBundleKey            used to identify the specific error message to be used for
                                     looking up the associated error message.
	  * @param    someSubstitutions     an array of zero-to-many substitutions to be used when
                                     formatting the message.
	  * @param	  aClassLoader		the classloader to be used when accessing the resource bundle.
	  */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, Object someSubstitutions[], ClassLoader aClassLoader)
	{
		super();

		// ensure the input was valid
		assertNotNull(aBundleBaseName, aBundleKey);

		// Only the String-based constructors reject a null base name or key; the Class-based ones
		// below store whatever they get.
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(someSubstitutions);
	    setResourceClassLoader(aClassLoader);
	}

    /**
	 * Creates an object without substitution parameters.
	 *
	 * @param    aBundleBaseName       used to identify the resource bundle to be used for looking up
                                     the error message.
	 * @param    aBundleKey            used to identify the specific error message to be used for
                                     looking up the associated error message.
     * @param	 aClassLoader		   the classloader to use when access the resource bundle.
	 */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader)
    {
	    super();

		// ensure the input was valid
		assertNotNull(aBundleBaseName, aBundleKey);

		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(null);
	    setResourceClassLoader(aClassLoader);
	}

    /**
	 * Creates an object with a single substitution parameter.
      *
	 * @param    aBundleBaseName       used to identify the resource bundle to be used for looking up
                                     the error message.
	 * @param    aBundleKey            used to identify the specific error message to be used for
                                     looking up the associated error message.
	 * @param    aSubstitution         a String value to be used when formatting the message.
	 * @param	 aClassLoader		   the classloader to use when access the resource bundle.
	 */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader)
	{
		super();

		// ensure the input was valid
		assertNotNull(aBundleBaseName, aBundleKey);

		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);

		// A null substitution becomes "" so {0} renders empty instead of "null", and MessageFormat
		// always runs.
		if (aSubstitution == null)
			aSubstitution = "";

        setSubstitutions(new Object[] { aSubstitution });
	    setResourceClassLoader(aClassLoader);
	}

	/////////////////////////////////////////////////////////////////////
     //
     // Public methods
     //
     /////////////////////////////////////////////////////////////////////

     /**
      *  Uses the 'default' java.util.Locale object to find a message
	  *  in the appropriate language that may also contain parameters,
	  *  formats the message using the message's parameters and returns
	  *  the formatted message.
	 */
	public String format()
	{
		return this.format(Locale.getDefault());
	}

	/**
	  *  Uses the 'default' java.util.Locale object to find a message
	  *  in the appropriate language that may also contain parameters,
	  *  formats the message using the message's parameters and returns
	  *  the formatted message text only.
	  *
	  */
	public String formatMsgOnly()
	{
		return this.formatMsgOnly(Locale.getDefault());
	}

	/**
	  *  Uses the 'default' java.util.Locale object to find a message
	  *  in the appropriate language that may also contain parameters,
	  *  formats the message using the message's parameters and returns
	  *  the message ID.
	  */
	public String formatMsgId()
	{
		return this.formatMsgId(Locale.getDefault());
	}

	/**
	 *  Uses the 'aLocale' java.util.Locale object to find a message
	 *  in the appropriate language that may also contain parameters,
	 *  formats the message using the message's parameters and returns
	 *  the formatted message.
	 *
	 *  Whether the message ID is included depends on the
	 *  watt.server.response.displayISErrorCode setting.
	 */
	public String format(Locale aLocale)
	{
		// The message ID is included only when the watt.server.response.displayISErrorCode
		// property reads exactly "true"; otherwise only the text is returned.
		return "true".equals(Config.getProperty(Boolean.toString(true), "watt.server.response.displayISErrorCode"))?
				this.format(aLocale, ENTIRE_MSG) :
				this.format(aLocale, ONLY_MSG);
	}

	/**
	 *  Uses the 'aLocale' java.util.Locale object to find a message
	 *  in the appropriate language that may also contain parameters,
	 *  formats the message using the message's parameters and returns
	 *  the formatted message.
	 *
	 *  This only returns the message and not the complete format.
	 */
	public String formatMsgOnly(Locale aLocale)
	{
		return this.format(aLocale, ONLY_MSG);
	}

	/**
	 *  Uses the 'aLocale' java.util.Locale object to find a message
	 *  in the appropriate language that may also contain parameters,
	 *  formats the message using the message's parameters and returns
	 *  the message ID.
	 */
	public String formatMsgId(Locale aLocale)
	{
		return this.format(aLocale, ONLY_MSGID);
	}

     /**
      *  Uses the 'aLocale' java.util.Locale object to find a message
	  *  in the appropriate language that may also contain parameters,
	  *  formats the message using the message's parameters and returns
	  *  the part of the message selected by the message type.
	  */
	public String format(Locale aLocale, int aMessageType)
	{
		// getBundle throws MissingResourceException when no bundle is found. That call is outside
		// the try below, so the exception reaches the caller.
		String msg = null;

		// get the appropriate resource bundle
        ResourceBundle resourceBundle = getResourceBundle(aLocale);

		// Only B2BListResourceBundle entries carry the ID parts. For any other bundle,
		// aMessageType is ignored and the plain text is returned.
		if (resourceBundle instanceof B2BListResourceBundle)
		{
			try
			{
				B2BListResourceBundle b2bListRB = (B2BListResourceBundle) resourceBundle;
				// A missing key throws here and is caught below, so the result is null rather than
				// an exception.
				Object bundleObject = b2bListRB.getObject(getBundleKey());

				// The entry is either the message itself or an array
				// holding the message text in its third element.
				if (bundleObject instanceof String)
				{
					msg = (String) bundleObject;
				}
				else if (bundleObject instanceof Object[])
				{
					Object[] msgArray = (Object[]) bundleObject;

					// An array entry needs at least three elements with the text at index 2; a
					// non-String there leaves msg null.
					if (msgArray[2] instanceof String)
					{
						msg = (String) msgArray[2];
					}
				}

				// Implement the substitutions, if they were specified...
				if (this.substitutions != null)
				{
					msg = MessageFormat.format(msg, substitutions);
				}

				// Format the result into a B2B compliant message and create the final
				// message text using the appropriate formatXXX() function.
				Object[] msgArgs =
					new Object[] {b2bListRB.getProdGroup(), b2bListRB.getProdComponent(), b2bListRB.getFacility(), Integer.valueOf(
						this.getBundleKey()), msg };

				// Integer.valueOf above needs a numeric bundle key. A key like "abc" throws before
				// this switch, and the catch then returns the text already substituted, without an
				// ID.
				switch (aMessageType)
				{
					case ONLY_MSGID :
						msg = MessageFormat.format(this.getMsgIdFormat(), msgArgs);
						break;

					case ONLY_MSG :
						msg = MessageFormat.format(this.getMsgOnlyFormat(), msgArgs);
						break;

					case ENTIRE_MSG :
					default :
						msg = MessageFormat.format(this.getFormat(), msgArgs);
						break;
				}
			}
			catch (Exception e)
			{
				// Failures are logged, not thrown, and msg keeps whatever was built so far, which
				// can be null.
				JournalLogger.log(Debug2.LOG_EXCEPTION, Debug2.FAC_WMUTIL, e);
			}
		}

		// Plain resource bundle: look up the message without the message ID.
		else
		{
			// A missing key throws MissingResourceException here, uncaught, unlike the B2B branch.
			msg = resourceBundle.getString(this.getBundleKey());

			// Fill in the values in the message.
			if (this.substitutions != null)  msg = MessageFormat.format(msg, this.substitutions);
		}

		return msg;
	}

	/////////////////////////////////////////////////////////////////////
     //
     // Non-standard accessor methods.
     //
     /////////////////////////////////////////////////////////////////////

     // Returns the message parameters.
     public Object[] getSubstitutions()
     {
     	return this.substitutions;
     }

     /////////////////////////////////////////////////////////////////////
     //
     // Private/local data access methods
     //
     /////////////////////////////////////////////////////////////////////

     /**
	  * Returns the error message basename, e.g., com.wm.app.b2b.server.resources.ISErrors
	  *
	  * @return    the resource bundle basename.
	  */
     private String getBundleBaseName()
     {
     	// Reachable only through the Class-based constructors given a null class, since the others
     	// reject a null base name.
     	if ( (this.bundleBaseName == null) && (this.getBundleClass() == null) )
        {
            throw new IllegalStateException();
        }

        if (this.getBundleClass() != null )
        {
        	return this.getBundleClass().getName();
        }
        else
        {
        	return this.bundleBaseName;
        }
     }

     /**
  	  *  Returns the appropriate ResourceBundle object for use
  	  *  in looking up the message of the current exception.
  	  */
    private ResourceBundle getResourceBundle(Locale aLocale)
    {
    	ClassLoader bndlClassLoader = null;

    	// Loader order is the bundle class's loader, then the supplied loader, then this class's
    	// own loader.
    	if (this.getBundleClass() != null )
        	bndlClassLoader = this.getBundleClass().getClassLoader();
    	else
    		bndlClassLoader = ((getResourceClassLoader()!=null) ? getResourceClassLoader() : this.getClass().getClassLoader() );

        return ResourceBundle.getBundle(getBundleBaseName(), aLocale, bndlClassLoader);
    }

    private void assertNotNull(String aBundleBaseName, String aBundleKey)
	{
    	if ((aBundleBaseName == null) || (aBundleKey == null))
		{
			throw new IllegalArgumentException();
		}
	}

	/**
     *  Returns the current format used when creating the message.
     *
     *  This function returns the FULL FORMAT, i.e., including the
     *  message ID and B2B component.
     */
    private String getFormat()
    {
	    return this.format;
    }

	 /**
	  *  Returns the current format for creating a message id.
	  *
	  *  This function returns just the message ID and resides here
	  *  since it has the message data to be formatted.
	  */
	private String getMsgIdFormat()
    {
    	return this.msgIdFormat;
    }

    /**
	  *  Returns the current format for creating a message ONLY.
	  *
	  *  This function returns ONLY THE MESSAGE, without the message
	  *  ID and B2B component.
	  */
	private String getMsgOnlyFormat()
    {
    	return this.msgOnlyFormat;
    }

	/**
	 * Returns the error message key.
	 *
	 * @return    bundle key.
	 */
	public String getBundleKey()
	{
		return this.bundleKey;
	}

	/**
	 * Returns the the 'base class' used when looking up translated messages
	 *
	 * @return    bundle class.
	 */
	private Class getBundleClass()
	{
		return this.bundleClass;
	}

	/**
	 * we may receive a classloader from component or outside plugin
	 */
	private ClassLoader getResourceClassLoader()
	{
		return resourceClassLoader;
	}

	//////////////////////////////////////////////
     //
     // Local data setter methods
     //
     //////////////////////////////////////////////

     /**
	  * Sets the error message basename, e.g., com.wm.app.b2b.server.resources.ISErrors
	  */
	private void setBundleBaseName(String bundleBaseName)
	{
		this.bundleBaseName = bundleBaseName;
	}

	/**
	  * Sets the error message bundle key (message number).
	  */
	private void setBundleKey(String bundleKey)
	{
		this.bundleKey = bundleKey;
	}

	/**
	  * Sets the substitution used when creating the message.
	  */
	private void setSubstitutions(Object[] substitutions)
	{
		this.substitutions = substitutions;
	}

	/**
	  * Sets the class whose name is used as the resource bundle base name
	  * when looking up translated text.
	  *
	  * @param    bundleClass         the class whose name is the resource bundle base name.
	  *
	  */
	private void setBundleClass(Class bundleClass)
	{
		this.bundleClass = bundleClass;
	}

	private void setResourceClassLoader(ClassLoader resourceClassLoader)
	{
	   this.resourceClassLoader = resourceClassLoader;
	}

	/////////////////////////////////////////////////////////////////////
     //
     // Constructors taking a 'Class' whose name is the resource bundle
     // base name.  The 3rd parameter is ignored.
     //
     ////////////////////////////////////////////////////////////////////

     /**
	  * Creates an object with multiple substitution parameters.
      *
	  * @param    bundleClass         Used to identify the resource bundle to be used for looking up
                                     the error message. Its name is the resource bundle base name.
	  * @param    bundleKey           The error message key to use for looking up the error message.
	  * @param    sourceID            IGNORED.
	  * @param    substitutions       The error message parameters that are added to the error message.
	  */
     @Deprecated
     public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
     {
		 super();
		 // No null checks: a null bundleClass makes every later format call throw
		 // IllegalStateException.
		 setBundleClass(bundleClass);
		 setBundleKey(bundleKey);
		 setSubstitutions(substitutions);
	 }

     /**
	  * Creates an object without substitution parameters.
	  *
	  * @param    bundleClass         Used to identify the resource bundle to be used for looking up
                                     the error message. Its name is the resource bundle base name.
	  * @param    bundleKey           The error message key to use for looking up the error message.
	  * @param    sourceID            IGNORED.
	  */
	@Deprecated
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID)
	{
		 super();
		 setBundleClass(bundleClass);
		 setBundleKey(bundleKey);
		 setSubstitutions(null);
	 }

    /**
	  * Creates an object with a single substitution parameter.
      *
	  * @param    bundleClass         Used to identify the resource bundle to be used for looking up
                                     the error message. Its name is the resource bundle base name.
	  * @param    bundleKey           The error message key to use for looking up the error message.
	  * @param    sourceID            IGNORED.
	  * @param    substitution        The error message parameter that is added to the error message.
	  */
     @Deprecated
     public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, String substitution)
     {
		 super();
		 setBundleClass(bundleClass);
		 setBundleKey(bundleKey);

		 if (substitution == null)
			substitution = "";

		 // Same null-to-empty rule as the String-based single-substitution constructor.
		 setSubstitutions(new Object[] { substitution });
	 }
}
