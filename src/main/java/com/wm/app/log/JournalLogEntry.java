package com.wm.app.log;

/**
 * One journal entry as a producer hands it to its listeners: the message's bundle, product id,
 * major and minor codes, level, default text and substitution parameters.
 */
public interface JournalLogEntry
{
	String getBundle();

	String getProductId();

	int getMajor();

	int getMinor();

	int getLevel();

	/** The default (English) text, or null. */
	String getDefaultText();

	/** The substitution parameters, or null. */
	Object[] getParams();

	/** True when the text is looked up under "major.minor", false when under "minor" alone. */
	boolean isLookupByMajor();

	/** The message text, filled in with the parameters. */
	String getText();
}
