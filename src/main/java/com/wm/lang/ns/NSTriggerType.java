package com.wm.lang.ns;

import com.wm.util.Values;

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

	/** The type under trigger_type of a node's values, given as text or as a type. */
	public static NSTriggerType create(Values nodeValues) {
		return create(nodeValues.getString("trigger_type"));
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
