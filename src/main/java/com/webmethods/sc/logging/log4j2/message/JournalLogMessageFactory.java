package com.webmethods.sc.logging.log4j2.message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

/**
 * Builds journal log messages: the context's bundle text for a key, formatted with the
 * parameters, between the context's "msg_prefix" and "msg_suffix".
 */
public class JournalLogMessageFactory
{
	public static final String MSG_PREFIX = "msg_prefix";
	public static final String MSG_SUFFIX = "msg_suffix";

	private final MessageFactoryContext ctx;

	public JournalLogMessageFactory(MessageFactoryContext ctx) {
		this.ctx = ctx;
	}

	/** Without a bundle text for the key, the message shows the key followed by the parameters. */
	public Message newMessage(String key, Object... params) {
		String pattern = lookup(key);
		StringBuilder sb = new StringBuilder();
		String prefix = ctx.getOptionalProperty(MSG_PREFIX);
		if (prefix != null)
			sb.append(prefix);
		if (pattern != null)
			sb.append(params == null ? pattern : MessageFormat.format(pattern, params));
		else {
			sb.append(key);
			for (int i = 0; params != null && i < params.length; i++)
				sb.append(i == 0 ? " " : ", ").append(params[i]);
		}
		String suffix = ctx.getOptionalProperty(MSG_SUFFIX);
		if (suffix != null)
			sb.append(suffix);
		return new SimpleMessage(sb.toString());
	}

	private String lookup(String key) {
		String name = ctx.getBundleName();
		if (name == null || name.length() == 0)
			return null;
		try {
			Object o = ResourceBundle.getBundle(name, Locale.getDefault(), ctx.getClassLoader()).getObject(key);
			return o instanceof String ? (String) o : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
