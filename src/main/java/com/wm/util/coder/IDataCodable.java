package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that is written to and read from an IData.
 */
public interface IDataCodable
{
	IData getIData();

	void setIData(IData data);
}
