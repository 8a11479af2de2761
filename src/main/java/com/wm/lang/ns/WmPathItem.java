package com.wm.lang.ns;

/**
 * One level of a wm path: how the key is chosen (path type, name, position), the type and
 * dimension expected there, and an optional array and table index, each either literal or a
 * %variable% expression read from the pipeline.
 * <p>
 * Path types: 0 the first key with the name, 1 the entry at an absolute position, 2 the
 * (position+1)-th key with the name, 3 never resolves. Index codes: -1 none, -2 variable,
 * otherwise the literal index. Types: -1 any, 1 String, 2 record, 3 object, 4 record reference.
 * Dimensions: -1 any, 0 scalar, 1 list, 2 table.
 */
public class WmPathItem {
	int pathType;
	String name = "";
	int position = -1;
	int arrayIndex = -1;
	String varArrayIndex;
	int tableIndex = -1;
	String varTableIndex;
	int type = -1;
	int nodeDimension = -1;
	int javaType;
	String nsName;

	WmPathItem() {
	}

	public int getPathType() {
		return pathType;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public int getArrayIndex() {
		return arrayIndex;
	}

	public String getVarArrayIndex() {
		return varArrayIndex;
	}

	/** Sets the variable array index; null drops a variable index. */
	public void setVarArrayIndex(String var) {
		varArrayIndex = var;
		if (var != null)
			arrayIndex = -2;
		else if (arrayIndex == -2)
			arrayIndex = -1;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public String getVarTableIndex() {
		return varTableIndex;
	}

	public int getType() {
		return type;
	}

	public int getNodeDimension() {
		return nodeDimension;
	}

	/** The JavaWrapperType code of an object item; 0 when unknown. */
	public int getJavaType() {
		return javaType;
	}

	public void setJavaType(int javaType) {
		this.javaType = javaType;
	}

	/** The full name of the document type a record reference refers to. */
	public String getNSName() {
		return nsName;
	}

	/** The item as path text with its leading "/"; parsing it gives this item back. */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("/").append(escape(name));
		if (pathType == 2)
			b.append('(').append(position).append(')');
		else if (pathType == 1)
			b.append('{').append(position).append('}');
		if (type != -1 || nodeDimension != -1) {
			b.append(';').append(type).append(';').append(nodeDimension);
			if (type == 4 ? nsName != null : javaType != 0)
				b.append(';').append(type == 4 ? nsName : String.valueOf(javaType));
		}
		if (arrayIndex != -1) {
			b.append('[').append(arrayIndex == -2 ? varArrayIndex : String.valueOf(arrayIndex)).append(']');
			if (tableIndex != -1)
				b.append('[').append(tableIndex == -2 ? varTableIndex : String.valueOf(tableIndex)).append(']');
		}
		return b.toString();
	}

	static String escape(String name) {
		StringBuilder b = new StringBuilder();
		for (char c : (name == null ? "" : name).toCharArray()) {
			if ("\\/;[](){}".indexOf(c) >= 0)
				b.append('\\');
			b.append(c);
		}
		return b.toString();
	}
}
