package com.wm.data;

/**
 * An object that can be written into an IData and read back from one.
 */
public interface IDataPortable {
	IData getAsData();

	void setFromData(IData data);
}
