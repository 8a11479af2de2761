package com.wm.lang.ns;

import com.wm.util.IntEnum;
import com.wm.util.Values;

/**
 * A field of a document type.
 */
public class NSField extends NSNode {
	public static final NSType TYPE = NSType.create("field");

	static final String KEY_NAME = "field_name";
	static final String KEY_TYPE = "field_type";
	static final String KEY_DIM = "field_dim";
	static final String KEY_WRAPPER_TYPE = "wrapper_type";
	private static final IntEnum TYPES = new IntEnum(4);

	static {
		TYPES.addInt("string", 1);
		TYPES.addInt("record", 2);
		TYPES.addInt("object", 3);
		TYPES.addInt("recref", 4);
	}

	// The name, type (1 String, 2 record, 3 object, 4 record reference), dimension (0 scalar,
	// 1 list, 2 table) and Java wrapper type of the field.
	String name;
	int type;
	int dimensions;
	int javaWrapperType;

	protected NSField(Namespace ns, NSPackage pkg, NSName name, NSType type) {
		super(ns, pkg, name, type);
	}

	/** The field that values describe, an NSRecord for the record types; null for null. */
	public static NSField create(Namespace ns, Values values) {
		if (values == null)
			return null;
		NSField f = isRecordType(TYPES.getInt(values.getString(KEY_TYPE), -1)) ? new NSRecord(ns) : new NSField(ns, null, null, TYPE);
		f.setValues(values);
		return f;
	}

	/** True for a record (2) and a record reference (4). */
	public static boolean isRecordType(int type) {
		return type == 2 || type == 4;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public int getDimensions() {
		return dimensions;
	}

	public int getJavaWrapperType() {
		return javaWrapperType;
	}

	@Override
	public Values getValues() {
		Values v = super.getValues();
		v.put(KEY_NAME, name);
		v.put(KEY_TYPE, TYPES.getString(type, "unknown"));
		v.put(KEY_DIM, String.valueOf(dimensions));
		v.put(KEY_WRAPPER_TYPE, String.valueOf(javaWrapperType));
		return v;
	}

	@Override
	public void setValues(Values values) {
		if (values == null)
			return;
		super.setValues(values);
		name = values.getString(KEY_NAME);
		type = TYPES.getInt(values.getString(KEY_TYPE), -1);
		dimensions = values.getInt(KEY_DIM, 0);
		javaWrapperType = values.getInt(KEY_WRAPPER_TYPE, 0);
	}
}
