package com.wm.lang.ns;

/**
 * Finds and creates the fields of a document type along a wm path.
 */
public class NSRecordWmPathProcessor {
	/**
	 * Creates the fields along the path under root, each level before the last as a record
	 * (kept where one of that name is already there), and returns the field at the end; null,
	 * with nothing changed, when the path does not parse.
	 */
	public static NSField create(NSRecord root, String path) {
		WmPathItem[] items = WmPathInfo.parsePath(path);
		if (root == null || items == null)
			return null;
		NSRecord rec = root;
		for (int i = 0; i < items.length; i++) {
			WmPathItem item = items[i];
			boolean last = i == items.length - 1;
			NSField f = get(rec, item);
			if (f == null || (!last && !(f instanceof NSRecord))) {
				int type = last || NSField.isRecordType(item.getType()) ? item.getType() : 2;
				f = NSField.isRecordType(type) ? new NSRecord(rec.getNamespace()) : new NSField(rec.getNamespace(), null, null, NSField.TYPE);
				f.name = item.getName();
				f.type = type;
				f.dimensions = item.getNodeDimension() < 0 ? 0 : item.getNodeDimension();
				f.javaWrapperType = item.getJavaType();
				if (type == 4)
					f.setNSName(NSName.create(item.getNSName()));
				rec.addField(f);
			}
			if (last)
				return f;
			rec = (NSRecord) f;
		}
		return null;
	}

	/**
	 * The field of rec with the item's name, and with its type and dimension where the item states
	 * them (the two record types match each other); null when there is none.
	 */
	public static NSField get(NSRecord rec, WmPathItem item) {
		if (rec == null || item == null)
			return null;
		for (NSField f : rec.getFields()) {
			if (f.getName() != null && f.getName().equals(item.getName())
					&& (item.getType() == -1 || item.getType() == f.getType() || (NSField.isRecordType(item.getType()) && NSField.isRecordType(f.getType())))
					&& (item.getNodeDimension() == -1 || item.getNodeDimension() == f.getDimensions()))
				return f;
		}
		return null;
	}

	/**
	 * Fills the unknown types, dimensions and Java types of the items from the fields they reach
	 * in rec, as far as the path resolves.
	 */
	public static void typeItems(NSRecord rec, WmPathItem[] items) {
		for (int i = 0; rec != null && items != null && i < items.length; i++) {
			NSField f = get(rec, items[i]);
			if (f == null)
				return;
			if (items[i].type == -1)
				items[i].type = f.getType();
			if (items[i].nodeDimension == -1)
				items[i].nodeDimension = f.getDimensions();
			if (items[i].javaType == 0)
				items[i].javaType = f.getJavaWrapperType();
			rec = f instanceof NSRecord ? (NSRecord) f : null;
		}
	}
}
