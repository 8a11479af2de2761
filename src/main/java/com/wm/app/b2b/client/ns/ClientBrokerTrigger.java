/*
 * The trigger node NSNodeFactory builds when the type is neither JMS, MQTT nor streaming.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;

/**
 * A client broker trigger node.
 */
public class ClientBrokerTrigger extends ClientTrigger {
	protected ClientBrokerTrigger(NSQuery ns, IData data) {
		super(ns, data);
	}

	public static ClientBrokerTrigger create(NSQuery ns, IData data) {
		return new ClientBrokerTrigger(ns, data);
	}
}
