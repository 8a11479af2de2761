/*
 * The trigger node NSNodeFactory builds for a streaming type; JMS and MQTT are tested before
 * streaming.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;

/**
 * A client streaming trigger node.
 */
public class ClientStreamingTrigger extends ClientTrigger {
	protected ClientStreamingTrigger(NSQuery ns, IData data) {
		super(ns, data);
	}

	public static ClientStreamingTrigger create(NSQuery ns, IData data) {
		return new ClientStreamingTrigger(ns, data);
	}
}
