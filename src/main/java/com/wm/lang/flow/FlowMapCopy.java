package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A MAPCOPY rule: copies the value at the from path to the to path, when its condition holds.
 */
public class FlowMapCopy extends FlowElement {
	String mapFrom;
	String mapTo;
	String condition;
	MapWmPathInfo parsedFrom;
	MapWmPathInfo parsedTo;

	public FlowMapCopy(Values val) {
		super(val);
		type = "MAPCOPY";
	}

	public String getMapFrom() {
		return mapFrom;
	}

	public void setMapFrom(String mapFrom) {
		this.mapFrom = mapFrom;
		parsedFrom = MapWmPathInfo.create(mapFrom);
	}

	public String getMapTo() {
		return mapTo;
	}

	public void setMapTo(String mapTo) {
		this.mapTo = mapTo;
		parsedTo = MapWmPathInfo.create(mapTo);
	}

	/** The parsed from path; null when it does not parse. */
	public MapWmPathInfo getParsedFrom() {
		return parsedFrom;
	}

	/** The parsed to path; null when it does not parse. */
	public MapWmPathInfo getParsedTo() {
		return parsedTo;
	}

	public String getCondition() {
		return condition;
	}

	/**
	 * Sets the condition; an expression whose brackets or quotes are not balanced is refused and
	 * the condition kept.
	 */
	public void setCondition(String condition) throws MalformedExpressionException {
		StringBuilder open = new StringBuilder();
		char quote = 0;
		for (char c : (condition == null ? "" : condition).toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if ("([{".indexOf(c) >= 0) {
				open.append(c);
			} else if (")]}".indexOf(c) >= 0) {
				if (open.length() == 0 || "([{".indexOf(open.charAt(open.length() - 1)) != ")]}".indexOf(c))
					throw new MalformedExpressionException("Unbalanced '" + c + "' in " + condition);
				open.setLength(open.length() - 1);
			}
		}
		if (quote != 0 || open.length() > 0)
			throw new MalformedExpressionException("Unclosed " + (quote != 0 ? String.valueOf(quote) : open) + " in " + condition);
		this.condition = condition;
	}
}
