package com.wm.app.log;

import com.wm.util.Config;

/**
 * Base for journal producers. Subclasses supply the eight-argument logEntry and anyListeners.
 * Every overload here funnels into the eight-argument form with full set to true, filling any
 * omitted bundle, product id or level from the defaults below.
 */
public abstract class JournalLogProducer
{
	/**
	 * Bundle used by every overload without a bundle argument; replaced by setDefaultBundle.
	 */
	private String _defaultBundle = "";	// default bundle name for logging
	private String _defaultProductId = "BALOG";	// default product id for logging
	/**
	 * Level used by the overloads that take no level argument; replaced by setDefaultLevel.
	 */
	private int _defaultLevel = 1;
	public static final String LOGGER_ROOT_PREFIX = "IS";
	public static final String LOGGER_SERVER_PREFIX = "SERVER";

	/**
	 * A field initializer, so the flag is read once when each producer is constructed; later
	 * changes to the property do not affect existing producers.
	 */
	private boolean CRLFInjectionEnabled = Config.getBooleanProperty(false, "watt.server.log.forbidCRLF");
	/**
	 * Log entries using the given bundle.  The major and minor
	 * codes are used to lookup the response code, and any needed
	 * substitutions are made.
	 *
	 */
	public abstract void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object [] parms, boolean full);
	
	/**
	 * Returns true if listeners exist for the product id, major code,
	 * and level.  If true, the balog *should* be produced.
	 * <p>
	 * This method allows you to avoid an expensive creation of the
	 * balog message if it will just be thrown away because nobody
	 * is listening.
	 *
	 */
	public abstract boolean anyListeners(String prodId, int major, int level);

	/**
	 * No checks are made, so null is stored as given and reaches later calls. The change affects
	 * only calls made after it.
	 */
	public void setDefaultBundle(String bundle) {
		_defaultBundle = bundle;
	}
	
	public void setDefaultProductId(String id) {
		_defaultProductId = id;
	}
	
	public void setDefaultLevel(int lev) {
		_defaultLevel = lev;
	}
	
	/**
	 * Log an entry to the journal.
	 *
	 * @param bundle the name of the bundle to use.
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param level the log level for the message (used for filtering)
	 * @see com.wm.app.log.LogLevel
	 * @param dfltTxt the default (English) text
	 */
	public void logEntry(String bundle, String productId, int majorCode, int minorCode, int level, String dfltTxt) {
		// None of these convenience overloads can pass full as false; only a direct call to the
		// abstract form can.
		logEntry(bundle, productId, majorCode, minorCode, level, dfltTxt, null, true);
	}

	/**
	 * Log an entry to the journal at the default log level.
	 *
	 * @param bundle the name of the bundle to use.
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param dfltTxt the default (English) text
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry(String bundle, String productId, int majorCode, int minorCode, String dfltTxt) {
		logEntry(bundle, productId, majorCode, minorCode, _defaultLevel, dfltTxt, null, true);
	}

	/**
	 * Log an entry to the journal.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param level the log level for the message (used for filtering)
	 * @param dfltTxt the default (English) text
	 * @param parms substitution parameters, to be used to complete the 
	 *        message text.  String.valueOf(value) will be called on each
	 *        object to get the replacement text.
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode, int level, String dfltTxt, Object[] parms) {
		logEntry(_defaultBundle, productId, majorCode, minorCode, level, dfltTxt, parms, true);
	}

	/**
	 * Log an entry to the journal at the default log level.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param dfltTxt the default (English) text
	 * @param parms substitution parameters, to be used to complete the 
	 *        message text.  String.valueOf(value) will be called on each
	 *        object to get the replacement text.
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode, String dfltTxt, Object[] parms) {
		logEntry(_defaultBundle, productId, majorCode, minorCode, _defaultLevel, dfltTxt, parms, true);
	}
	
	/**
	 * Log an entry to the journal.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param level the log level for the message (used for filtering)
	 * @param dfltTxt the default (English) text
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode, int level, String dfltTxt) {
		logEntry(_defaultBundle, productId, majorCode, minorCode, level, dfltTxt, null, true);
	}

	/**
	 * Log an entry to the journal at the default log level.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param dfltTxt the default (English) text
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode, String dfltTxt) {
		logEntry(_defaultBundle, productId, majorCode, minorCode, _defaultLevel, dfltTxt, null, true);
	}

	/**
	 * Log an entry to the journal at the given log level.  Use only for
	 * messages that do not require a default text value or parameters.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param level the log level for the message (used for filtering)
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode, int level) {
		// The default text and parameters are passed as null, so implementations must accept both
		// being null.
		logEntry(_defaultBundle, productId, majorCode, minorCode, level, null, null, true);
	}

	/**
	 * Log an entry to the journal at the default log level.  Use only for
	 * messages that do not require a default text value or parameters.
	 *
	 * @param productId the product ID associated with the log message.
	 * (used for filtering)
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @see com.wm.app.log.LogLevel
	 */
	public void logEntry (String productId, int majorCode, int minorCode) {
		logEntry(_defaultBundle, productId, majorCode, minorCode, _defaultLevel, null, null, true);
	}

	/**
	 * Log an entry for the default product ID and bundle.
	 * 
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param level the log level for the message (used for filtering)
	 * @see com.wm.app.log.LogLevel
	 * @param dfltTxt the default (English) text
	 * @param parms substitution parameters, to be used to complete the 
	 *        message text.  String.valueOf(value) will be called on each
	 *        object to get the replacement text.
	 */
	public void logEntry (int majorCode, int minorCode, int level, String dfltTxt, Object[] parms) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, level, dfltTxt, parms, true);
	}

	/**
	 * Log an entry to the journal at the default log level.
	 * 
	 * @param majorCode the major code for the message
	 * @param minorCode the minor code for the message
	 * @param dfltTxt the default (English) text
	 * @param parms substitution parameters, to be used to complete the 
	 *        message text.  String.valueOf(value) will be called on each
	 *        object to get the replacement text.
	 */
	public void logEntry (int majorCode, int minorCode, String dfltTxt, Object[] parms) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, _defaultLevel, dfltTxt, parms, true);
	}
	
	/**
	 * A literal null as the third argument does not compile, because it matches both this overload
	 * and the String one. Callers must cast it.
	 */
	public void logEntry (int majorCode, int minorCode, Object[] parms) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, _defaultLevel, null, parms, true);		
	}
	
	public void logEntry (int majorCode, int minorCode, int level, String dfltTxt) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, level, dfltTxt, null, true);		
	}
	
	public void logEntry (int majorCode, int minorCode, int level) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, level, null, null, true);		
	}

	public void logEntry (int majorCode, int minorCode, String dfltTxt) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, _defaultLevel, dfltTxt, null, true);		
	}

	public void logEntry (int majorCode, int minorCode) {
		logEntry(_defaultBundle, _defaultProductId, majorCode, minorCode, _defaultLevel, null, null, true);		
	}
	
    /**
     * Same as the abstract form with full fixed to true.
     */
    public void logEntry (String bundle, String prodId, int majorCode, int minorCode, int level, String dfltTxt, Object[] parms) {
        logEntry(bundle, prodId, majorCode, minorCode, level, dfltTxt, parms, true);
    }

    /**
     * Returns the same array when parms is null or the flag is off. Otherwise it returns a new
     * array of the same length, in which each String has "\n" replaced by "<LF>" and "\r" by
     * "<CR>". Other elements, including nulls, are copied by reference. For example, "a\r\nb"
     * becomes "a<CR><LF>b".
     */
    public Object[] crlfInjectionCheck(Object[] parms)
    {
    	if (parms == null)return parms;
		Object[] newParms = null;
    	if(CRLFInjectionEnabled)
        {
        	// A fresh array is built so the caller's array is never modified.
        	newParms = new Object[parms.length];
        	Object crlf = null;
        	int i = 0;
        	for(Object o:parms)
        	{
        		crlf = o;
        		if(o!=null && o instanceof String)
        		{
        			// The replacement tokens contain neither CR nor LF, so doing LF before CR
        			// cannot produce new matches.
        			crlf=((String)o).replace("\n", "<LF>");
        			crlf=((String)crlf).replace("\r", "<CR>");
        		}
        		newParms[i++]=crlf;
        	}
        	return newParms;

        }else return parms;
    }
    
}
