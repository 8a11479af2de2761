package com.wm.util.coder;

import com.wm.io.codec.IObjectReferer;

/**
 * The object references of one coded stream; clear starts a new stream.
 */
public interface ReferenceManager extends IObjectReferer {
	void clear();
}
