package com.wm.lang.flow;

import java.lang.reflect.Array;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JavaWrapperType;

/**
 * Value shapes of map paths.
 */
public class MapWmPathUtil {
	/**
	 * True when data fits the value the item addresses: the item's type, and its dimension less
	 * one for each index given (so "x" fits /a;1;1[0]). Null fits anything; an unknown type or
	 * dimension is not checked.
	 */
	public static boolean dataCheck(Object data, WmPathItem item, IData env) {
		int dim = item.getNodeDimension(), type = item.getType();
		if (dim > 0 && item.getArrayIndex() != -1)
			dim--;
		if (dim > 0 && item.getTableIndex() != -1)
			dim--;
		if (data == null || (dim == -1 && !(type == 1 || NSField.isRecordType(type))))
			return true;
		Class<?> base = type == 1 ? String.class : NSField.isRecordType(type) ? IData.class : Object.class;
		if (dim == -1)
			return base.isInstance(data) || Array.newInstance(base, 0).getClass().isInstance(data)
					|| (type == 1 && data instanceof String[][]);
		if (dim == 0)
			return base == Object.class || base.isInstance(data);
		return Array.newInstance(base, new int[dim]).getClass().isInstance(data);
	}

	/** A table of the type's class: String[][] for type 1, else Object[][]. */
	public static Object[][] createTable(int type, int len1, int len2) {
		return type == 1 ? new String[len1][len2] : new Object[len1][len2];
	}

	/**
	 * A list of the type's class: String[] for type 1, IData[] for the record types, an array of
	 * the wrapper class for an object of a known Java type, else Object[].
	 */
	public static Object[] createList(int type, int javaType, int len) {
		if (type == 1)
			return new String[len];
		if (NSField.isRecordType(type))
			return new IData[len];
		if (type == 3 && javaType > 0 && javaType < JavaWrapperType.getClasses().length)
			return (Object[]) Array.newInstance(JavaWrapperType.getClazz(javaType), len);
		return new Object[len];
	}
}
