/*
 * The trigger node NSNodeFactory builds for a JMS trigger type; ClientTrigger keeps its values.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;

/**
 * A client JMS trigger node.
 */
public class ClientJMSTrigger extends ClientTrigger {
	protected ClientJMSTrigger(NSQuery ns, IData data) {
		super(ns, data);
	}

	public static ClientJMSTrigger create(NSQuery ns, IData data) {
		return new ClientJMSTrigger(ns, data);
	}
}
