package com.webmethods.sc.logging.log4j2.message;

import java.util.HashMap;
import java.util.Map;

/**
 * What a JournalLogMessageFactory builds its messages from: the event's source, timestamp format,
 * component and subcomponent, the resource bundle that holds the texts, and optional properties
 * such as the "msg_prefix" and "msg_suffix" put around each text.
 */
public class MessageFactoryContext
{
	private final String sourceId;
	private final String sourceType;
	private final String loggerRootPrefix;
	private String timestampFormat;
	private String componentId;
	private String subcomponentId;
	private String bundleName;
	private ClassLoader loader;
	private final Map<String, String> optionalProperties = new HashMap<>();

	private MessageFactoryContext(String sourceId, String sourceType, String loggerRootPrefix) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.loggerRootPrefix = loggerRootPrefix;
	}

	/** A new context on every call, so nothing set for one entry reaches the next. */
	public static MessageFactoryContext getInstance(String sourceId, String sourceType, String loggerRootPrefix) {
		return new MessageFactoryContext(sourceId, sourceType, loggerRootPrefix);
	}

	public void setTimestampFormat(String pattern) {
		timestampFormat = pattern;
	}

	public void setComponentId(String id) {
		componentId = id;
	}

	public void setSubcomponentId(String id) {
		subcomponentId = id;
	}

	/** The bundle the texts are looked up in; "" or null for none. A null loader means the context class loader. */
	public void setResourceBundle(String name, ClassLoader loader) {
		bundleName = name;
		this.loader = loader;
	}

	public void setOptionalProperty(String key, String value) {
		optionalProperties.put(key, value);
	}

	String getBundleName() {
		return bundleName;
	}

	ClassLoader getClassLoader() {
		return loader != null ? loader : Thread.currentThread().getContextClassLoader();
	}

	String getOptionalProperty(String key) {
		return optionalProperties.get(key);
	}
}
