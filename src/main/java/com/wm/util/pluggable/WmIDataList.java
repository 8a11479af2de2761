package com.wm.util.pluggable;

import com.wm.data.IData;

/**
 * A value that stands for a list of documents; pipeline paths read it as its items.
 */
public interface WmIDataList {
	IData[] getItems();
}
