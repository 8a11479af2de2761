package com.wm.app.log.impl.sc;

import com.zallador.client.ServerInvokeState;
import com.webmethods.sc.logging.log4j2.message.JournalLogMessageFactory;
import com.webmethods.sc.logging.log4j2.message.MessageFactoryContext;
import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.JournalLogProducer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.logging.log4j.message.Message;

/**
 * Log producer implementation. Creates log messages from a message key built from the product id and
 * the major and minor codes, and a list of substitution parameters.
 */
public class SCLogProducer extends JournalLogProducer
{
	// One format per thread, as a DecimalFormat must not be used by two threads at once.
	private final static ThreadLocal<DecimalFormat> MAJOR_FMT = ThreadLocal.withInitial(() -> new DecimalFormat("0000"));
	
	private final static String LOG_EVENT_SOURCEID = "localhost:port";
	private final static String LOG_EVENT_SOURCETYPE = "Integration Server";
	
	// cache for IS product ids from facility_info
	private static ArrayList<String> IS_PRODUCT_IDS = null;
	// cache for "component" product ids from facility_info
	private static ArrayList<String> COMP_PRODUCT_IDS = null;
	
	private static boolean inILive = false;

	public static ClassLoader CLASS_LOADER = null;
	
	public static IFacilityInfo facility_info = null;
	
	public static final String PROP_MSG_PREFIX = "msg_prefix";
	public static final String PROP_MSG_SUFFIX = "msg_suffix";	
	
	SCLogManager _logMan;
	public SCLogProducer(SCLogManager man)
	{
		super();
		_logMan = man;
	}
	
	@Override
	public void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object[] parms, boolean lookupByMajor)
	{	
		// The product id lists are cached on the first call. facility_info must be assigned before
		// the first logEntry call, or this line throws NullPointerException.
		if (IS_PRODUCT_IDS==null)
			IS_PRODUCT_IDS = facility_info.getISProductIDs();
		if (COMP_PRODUCT_IDS==null)
			COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();
		
		if (!_logMan.anyListeners(prodId, major, level))
			return;
		
		String msgKey = null;
		// Component ids other than "BAS" get a product-qualified, padded key. All other ids use
		// "major.minor", or the minor code alone when lookupByMajor is false.
		if (!"BAS".equals(prodId) && COMP_PRODUCT_IDS.contains(prodId))
			msgKey = buildCompMessageKey(prodId, major, minor);
		else if (lookupByMajor)
			msgKey = buildMessageKey(major, minor);
		else
			msgKey = buildMessageKey(minor);
		
		// Pads to at least four digits: 7 becomes "0007", while 12345 keeps all five digits. This
		// string is also the subcomponent id and part of the logger name.
		String majorStr = MAJOR_FMT.get().format(major);
		MessageFactoryContext factCtx = MessageFactoryContext.getInstance(LOG_EVENT_SOURCEID, LOG_EVENT_SOURCETYPE, LOGGER_ROOT_PREFIX);
		factCtx.setTimestampFormat(getTimestampFormat());			
		factCtx.setComponentId(prodId);
		factCtx.setSubcomponentId(majorStr);
		factCtx.setResourceBundle(bundle, CLASS_LOADER);
		if (inILive)
		{
			// A prefix is added only when a tenant is set. A missing stage or user is left empty,
			// as in "[t1::admin] ".
			String prefix = formatMsgPrefix();
			if (prefix!=null)
				factCtx.setOptionalProperty(PROP_MSG_PREFIX, prefix);
		}
		
		JournalLogMessageFactory msgFact = new JournalLogMessageFactory(factCtx);
		
		Message event = msgFact.newMessage(msgKey, crlfInjectionCheck(parms));		
		_logMan.notifyListeners(event, LevelTranslator.findLog4jLevel(level), getLoggerName(prodId, major));
	}	
	
	public static String getTimestampFormat()
	{
		// An unset or empty property falls back to the default pattern.
		String format = System.getProperty("watt.server.dateStampFmt");
		if (format==null || format.length()==0)
			format = "yyyy-MM-dd HH:mm:ss z";
		return format;
	}
	
	public static void setInILive(boolean b) { inILive = b; }
	
	private String formatMsgPrefix()
	{
		String str = null;
		ServerInvokeState state = ServerInvokeState.getCurrentState();
		if (state!=null)
		{
			String tenant = state.getTenantId();
			if (tenant!=null)
			{
				StringBuilder sb = new StringBuilder("[");
				sb.append(tenant);
				sb.append(':');
				String stage = state.getStage();
				if (stage!=null)
					sb.append(stage);
				sb.append(':');
				String user = state.getUserName();
				if (user!=null)
					sb.append(user);
				sb.append("] ");
				str = sb.toString();
			}
		}
		return str;
	}
	
	/**
	 * @see com.wm.app.log.JournalLogProducer#anyListeners(java.lang.String, int, int)
	 */
	@Override
	public boolean anyListeners(String prodId, int major, int level)
	{
		return _logMan.anyListeners(prodId, major, level);
	}
	
	/**
	 * Builds the message key from the major and minor code, without zero padding.
	 * @param inMajor Event major code
	 * @param inMinor Event minor code
	 * @return the message key name based on the major and minor code
	 */
	private String buildMessageKey(int inMajor, int inMinor) 
	{
		return String.valueOf(inMajor) + "." + String.valueOf(inMinor);
	}
	
	private String buildCompMessageKey(String prodId, int inMajor, int inMinor) 
	{
		// Both codes are padded to four digits, and "BAP" gets one extra zero on the minor. Major
		// 12 with minor 5 gives "XYZ.0012.0005", but "BAP.0012.00005" for "BAP".
		return prodId + "." + MAJOR_FMT.get().format(inMajor) + "." + ("BAP".equals(prodId)?"0":"") + MAJOR_FMT.get().format(inMinor);
	}
	
	/**
	 * Builds the message key based only on the minor code event value.
	 * 
	 * @param inMinor Event minor code
	 * @return the message key name based on the minor code
	 */
	private String buildMessageKey(int inMinor) 
	{
		return String.valueOf(inMinor);
	}
	
	static ArrayList<String> getISProductIds()
	{
		if (IS_PRODUCT_IDS==null)
			IS_PRODUCT_IDS = facility_info.getISProductIDs();
		return IS_PRODUCT_IDS;
	}
	
	/**
	 * IS product ids take their logger from facility_info. Others use "prodId.majorStr", for
	 * example "XYZ.0012".
	 */
	static String getLoggerName(String prodId, int major)
	{
		if (getISProductIds().contains(prodId))
			return facility_info.getLoggerId(major);
		return prodId + "." + MAJOR_FMT.get().format(major);
	}
	
	static ArrayList<String> getCompProductIds()
	{
		if (COMP_PRODUCT_IDS==null)
			COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();
		return COMP_PRODUCT_IDS;
	}
}
