/*
 * The trigger node NSNodeFactory builds for an MQTT trigger type; ClientTrigger stores its values.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;

/**
 * A client MQTT trigger node.
 */
public class ClientMQTTTrigger extends ClientTrigger {
	protected ClientMQTTTrigger(NSQuery ns, IData data) {
		super(ns, data);
	}

	public static ClientMQTTTrigger create(NSQuery ns, IData data) {
		return new ClientMQTTTrigger(ns, data);
	}
}
