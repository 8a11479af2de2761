package com.wm.lang.flow;

import java.util.Collection;
import java.util.Vector;

import com.wm.data.IData;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.Values;

/**
 * An element of a flow: its type, label, scope and timeout, its parent and its child elements.
 * The constructors load the attributes through the overridable setValues / setFromData.
 */
public abstract class FlowElement implements Cloneable {
	static final String KEY_TYPE = "type";
	static final String KEY_LABEL = "label";
	static final String KEY_SCOPE = "scope";
	static final String KEY_TIMEOUT = "timeout";

	String type;
	Vector<FlowElement> nodes = new Vector<>();
	FlowElement parent;
	String name;
	String scope;
	String timeout;

	protected FlowElement(Values val) {
		setValues(val);
	}

	protected FlowElement(IData data) {
		setFromData(data);
	}

	public String getFlowType() {
		return type;
	}

	/** A copy of the same class with copies of the children. */
	public Object deepClone() {
		try {
			FlowElement copy = (FlowElement) super.clone();
			copy.nodes = new Vector<>();
			for (FlowElement child : nodes)
				copy.addNode((FlowElement) child.deepClone());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The attributes, in a new Values on each call. */
	public Values getValues() {
		return attributes();
	}

	public void setValues(Values val) {
		load(val);
	}

	/** The attributes, in a new document on each call. */
	public IData getAsData() {
		return attributes();
	}

	public void setFromData(IData data) {
		load(Values.use(data));
	}

	private Values attributes() {
		return new Values(new Object[][] { { KEY_TYPE, type }, { KEY_LABEL, name }, { KEY_SCOPE, scope }, { KEY_TIMEOUT, timeout } });
	}

	private void load(Values val) {
		if (val == null)
			return;
		type = val.getString(KEY_TYPE);
		name = val.getString(KEY_LABEL);
		scope = val.getString(KEY_SCOPE);
		timeout = val.getString(KEY_TIMEOUT);
	}

	/** The attributes for display, in a new Values on each call. */
	public Values getReportable() {
		return attributes();
	}

	public FlowElement getParent() {
		return parent;
	}

	/** Appends a child element. */
	public void addNode(FlowElement node) {
		nodes.add(node);
		node.parent = this;
	}

	/** The child at index, or null when there is none. */
	public FlowElement getNodeAt(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	/** Replaces the child at index. */
	public void setNodeAt(FlowElement node, int index) {
		nodes.set(index, node);
		node.parent = this;
	}

	/** The label. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getTimeoutString() {
		return timeout;
	}

	public void setTimeoutString(String timeout) {
		this.timeout = timeout;
	}

	/** The map applied before an invoke; null for other elements. */
	public FlowMap getInputMap() {
		return null;
	}

	/** The map applied after an invoke; null for other elements. */
	public FlowMap getOutputMap() {
		return null;
	}

	public void setInputMap(FlowMap map) {
	}

	public void setOutputMap(FlowMap map) {
	}

	/** Adds the hits of a search string in this element's own attributes to list; none here. */
	public void regexSearchCurrent(String searchString, Collection<Item> list, boolean checkSubs) {
	}

	/** Adds the uses of the search path in this element's own attributes to the search's list; none here. */
	public void exactSearchCurrent(SearchData searchData) {
	}
}
