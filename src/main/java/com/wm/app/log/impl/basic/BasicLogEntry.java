package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogEntry;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A journal entry as BasicLogProducer builds it. Its text is looked up in the named bundle when
 * asked for.
 */
public class BasicLogEntry implements JournalLogEntry
{
	private final String bundle;
	private final String prodId;
	private final int major;
	private final int minor;
	private final int level;
	private final String dfltTxt;
	private final Object[] parms;
	private final boolean lookupByMajor;

	public BasicLogEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object[] parms,
			boolean lookupByMajor) {
		this.bundle = bundle;
		this.prodId = prodId;
		this.major = major;
		this.minor = minor;
		this.level = level;
		this.dfltTxt = dfltTxt;
		this.parms = parms;
		this.lookupByMajor = lookupByMajor;
	}

	public String getBundle() { return bundle; }

	public String getProductId() { return prodId; }

	public int getMajor() { return major; }

	public int getMinor() { return minor; }

	public int getLevel() { return level; }

	public String getDefaultText() { return dfltTxt; }

	public Object[] getParams() { return parms; }

	public boolean isLookupByMajor() { return lookupByMajor; }

	/**
	 * The bundle's text for "major.minor" (or "minor"), else the default text, filled in with the
	 * parameters; with neither, the key followed by the parameters.
	 */
	public String getText() {
		String key = lookupByMajor ? major + "." + minor : String.valueOf(minor);
		String text = null;
		if (bundle != null && bundle.length() > 0) {
			try {
				Object o = ResourceBundle.getBundle(bundle).getObject(key);
				if (o instanceof String)
					text = (String) o;
			} catch (MissingResourceException e) {
				// no such bundle or key: the default text is used
			}
		}
		if (text == null)
			text = dfltTxt;
		if (text != null)
			return parms == null ? text : MessageFormat.format(text, parms);
		StringBuilder sb = new StringBuilder(key);
		for (int i = 0; parms != null && i < parms.length; i++)
			sb.append(i == 0 ? " " : ", ").append(parms[i]);
		return sb.toString();
	}
}
