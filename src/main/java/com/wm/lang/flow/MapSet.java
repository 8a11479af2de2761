package com.wm.lang.flow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.GlobalVariables;

/**
 * Puts a constant into the pipeline at a path. With variables on, each %path% in its text is
 * replaced by the value at that path in the source pipeline (by "" when there is none); with
 * global variables on, a %name% that is not resolved that way is replaced by the global variable
 * of that name.
 */
public class MapSet {
	private static final Pattern VARIABLE = Pattern.compile("%[^%]+%");

	private final Object data;
	private final boolean variables;
	private final boolean globalVariables;
	private final boolean overwrite;
	private final MapWmPathInfo path;

	public MapSet(Object data, boolean variables, boolean globalVariables, boolean overwrite, MapWmPathInfo path) {
		this.data = data;
		this.variables = variables;
		this.globalVariables = globalVariables;
		this.overwrite = overwrite;
		this.path = path;
	}

	/**
	 * Puts a copy of the constant, with its variables replaced, into the pipeline; without
	 * overwrite, a value already at the path is kept.
	 */
	public void set(IData pipeline, IData source, FlowState fs) {
		if (!overwrite && IDataWmPathProcessor.getNode(pipeline, path.getPathItems()) != null)
			return;
		IDataWmPathProcessor.putNode(pipeline, copy(data, source), path.getPathItems());
	}

	private Object copy(Object o, IData source) {
		if (o instanceof String)
			return variables || globalVariables ? substitute((String) o, source) : o;
		if (o instanceof Object[]) {
			Object[] a = ((Object[]) o).clone();
			for (int i = 0; i < a.length; i++)
				a[i] = copy(a[i], source);
			return a;
		}
		if (o instanceof IData) {
			IData d = IDataFactory.create();
			IDataCursor in = ((IData) o).getCursor(), out = d.getCursor();
			while (in.next())
				out.insertAfter(in.getKey(), copy(in.getValue(), source));
			in.destroy();
			out.destroy();
			return d;
		}
		return o;
	}

	private String substitute(String text, IData source) {
		StringBuilder b = new StringBuilder();
		for (String part : parseVars(text)) {
			String name = VARIABLE.matcher(part).matches() ? part.substring(1, part.length() - 1) : null;
			Object value = null;
			if (name != null && variables) {
				WmPathItem[] items = WmPathInfo.parsePath(name);
				value = items == null ? null : IDataWmPathProcessor.getNode(source, items);
			}
			if (name != null && value == null && globalVariables && GlobalVariables.getInstance().keyExists(name))
				value = GlobalVariables.getInstance().getDecryptedValue(name);
			b.append(value != null ? value : name != null && variables ? "" : part);
		}
		return b.toString();
	}

	/** The text split into literal parts and "%...%" parts: "Hi %a/b%!" gives "Hi ", "%a/b%", "!". Null for null. */
	public static String[] parseVars(String text) {
		if (text == null)
			return null;
		List<String> parts = new ArrayList<>();
		int at = 0;
		for (Matcher m = VARIABLE.matcher(text); m.find(); at = m.end()) {
			if (m.start() > at)
				parts.add(text.substring(at, m.start()));
			parts.add(m.group());
		}
		if (at < text.length())
			parts.add(text.substring(at));
		return parts.toArray(new String[0]);
	}

	/** The parts with each "%path%" replaced by the items of its path (kept as text when it does not parse). Null for null. */
	public static Object[] processPath(String[] parts) {
		if (parts == null)
			return null;
		Object[] out = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			WmPathItem[] items = VARIABLE.matcher(parts[i]).matches() ? WmPathInfo.parsePath(parts[i].substring(1, parts[i].length() - 1)) : null;
			out[i] = items != null ? items : parts[i];
		}
		return out;
	}

	/** The parts joined, each path replaced by the text of its value in the pipeline ("" when there is none). */
	public static String substituteVars(Object[] paths, IData pipe) {
		StringBuilder b = new StringBuilder();
		for (Object p : paths) {
			Object value = p instanceof WmPathItem[] ? IDataWmPathProcessor.getNode(pipe, (WmPathItem[]) p) : p;
			b.append(value == null ? "" : value);
		}
		return b.toString();
	}
}
