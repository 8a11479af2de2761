/*
 * Turns the values the server sends for a node into a client node: package and name come from
 * those values, the type chooses the class, and setValues fills the result from the same values.
 * Types with no class of their own become a generic ClientNode.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * Builds the client node for a node the server sends, by its type, and fills it from the node's
 * values. It never answers null.
 */
public class NSNodeFactory {
	private static final NSNodeFactory instance = new NSNodeFactory();

	public static NSNodeFactory getInstance() {
		return instance;
	}

	public NSNode create(NSType type, NSQuery ns, Values nodeValues, ContextWrapper ctx) {
		NSPackage pkg = ns.getPackage(nodeValues.getString(NSNode.KEY_NSN_PACKAGE));
		NSName name = NSName.create(nodeValues.getString(NSNode.KEY_NSN_NSNAME));
		NSNode node;
		if (type instanceof NSServiceType) {
			node = ns.createService(pkg, name, (NSServiceType) type);
			// createService may give null; then a plain ClientService holding the connection is
			// built.
			if (node == null)
				node = ClientService.create(ns, pkg, name, (NSServiceType) type, ctx);
		} else if (type instanceof NSTriggerType) {
			NSTriggerType triggerType = (NSTriggerType) type;
			// JMS, MQTT and streaming are tested in that order; any other trigger type is a broker
			// trigger.
			if (triggerType.isJMSTrigger())
				node = ClientJMSTrigger.create(ns, nodeValues);
			else if (triggerType.isMQTTTrigger())
				node = ClientMQTTTrigger.create(ns, nodeValues);
			else if (triggerType.isStreamingTrigger())
				node = ClientStreamingTrigger.create(ns, nodeValues);
			else
				node = ClientBrokerTrigger.create(ns, nodeValues);
		} else if (type.equals(NSInterface.TYPE)) {
			node = ClientInterface.create(ns, pkg, name);
		} else if (type.equals(NSRecord.TYPE)) {
			node = new ClientRecord(ns, pkg, name);
		} else {
			node = new ClientNode(ns, pkg, name, type);
		}
		node.setValues(nodeValues);
		return node;
	}
}
