package com.wm.app.b2b.client;

import com.wm.lang.ns.NSNode;

/**
 * Holds a cached node. Before the node cache drops the node, it asks the holder whether the node
 * may be swapped for a stub, and hands it the stub when every holder agrees.
 */
public interface CachedNSNodeListener {
	boolean isOKToReplaceNode();

	void replaceNode(NSNode stub);
}
