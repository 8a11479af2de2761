package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that can be written into Values and read back from them.
 */
public interface ValuesCodable {
	Values getValues();

	void setValues(Values values);
}
