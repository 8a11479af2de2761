/*
 * Holds documents in order and returns them as an IData array.
 */
package com.wm.util;

import java.util.Vector;

import com.wm.data.IData;

/**
 * Rows of documents.
 */
public class Table extends Vector<IData> {
	public IData[] getItems() {
		return toArray(new IData[0]);
	}
}
