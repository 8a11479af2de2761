package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JavaWrapperType;

/**
 * The pipeline path of a map rule. Its last item is the data item, which names the value the
 * rule reads or writes.
 */
public class MapWmPathInfo extends WmPathInfo {
	MapWmPathInfo(String path, WmPathItem[] items) {
		super(path, items);
	}

	/** The parsed path, or null when the text does not parse. */
	public static MapWmPathInfo create(String path) {
		WmPathItem[] items = parsePath(path);
		return items == null ? null : new MapWmPathInfo(path, items);
	}

	public WmPathItem getDataPathItem() {
		return items[items.length - 1];
	}

	public String getDataName() {
		return getDataPathItem().getName();
	}

	public int getDataType() {
		return getDataPathItem().getType();
	}

	/** The dimension of the value addressed: the data item's, less one for each index given. */
	public int getDataDimension() {
		WmPathItem item = getDataPathItem();
		int dim = item.getNodeDimension();
		if (dim > 0 && item.getArrayIndex() != -1)
			dim--;
		if (dim > 0 && item.getTableIndex() != -1)
			dim--;
		return dim;
	}

	/** The type of each item. */
	public int[] getTypeInfo() {
		int[] types = new int[items.length];
		for (int i = 0; i < types.length; i++)
			types[i] = items[i].getType();
		return types;
	}

	/** The path text made from the items as they are now. */
	public String getPathString() {
		StringBuilder b = new StringBuilder();
		for (WmPathItem item : items)
			b.append(item);
		return b.toString();
	}

	/** What identifies the path in map debugging: its text. */
	public String getPathID() {
		return getPathString();
	}

	/** Sets the Java type of the data item from the class of an object value, when it is a known wrapper. */
	public void setClassName(String className) {
		Class<?>[] classes = JavaWrapperType.getClasses();
		for (int i = 1; className != null && i < classes.length; i++)
			if (classes[i].getName().equals(className) && getDataPathItem().getJavaType() == 0)
				getDataPathItem().setJavaType(i);
	}

	/** Fills the unknown types and dimensions of the items from the target document type, if any. */
	public void compile(NSRecord target) {
		NSRecordWmPathProcessor.typeItems(target, items);
	}
}
