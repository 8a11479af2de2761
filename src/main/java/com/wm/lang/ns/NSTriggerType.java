package com.wm.lang.ns;

/**
 * The kind of a trigger: "broker-trigger" (the default), "jms-trigger", "mqtt-trigger" or
 * "streaming-trigger".
 */
public class NSTriggerType extends NSType {
	protected NSTriggerType(String triggerType) {
		super(triggerType, null);
	}

	public static NSTriggerType create(String triggerType) {
		return new NSTriggerType(triggerType == null ? "broker-trigger" : triggerType);
	}

	public boolean isJMSTrigger() {
		return "jms-trigger".equals(getType());
	}

	public boolean isMQTTTrigger() {
		return "mqtt-trigger".equals(getType());
	}

	public boolean isStreamingTrigger() {
		return "streaming-trigger".equals(getType());
	}
}
