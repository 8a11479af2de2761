package com.wm.lang.flow;

import java.util.ArrayList;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * What map rules report while a pipeline is mapped, for debugging: the last field set and the
 * errors. It is kept in the pipeline under KEY; only a pipeline holding one records anything.
 */
public class MapError {
	public static final String KEY = "$mapError";

	private String lastField;
	private final List<String> errors = new ArrayList<>();

	/** The MapError held in the pipeline, or null. */
	public static MapError create(IData pipeline) {
		if (pipeline == null)
			return null;
		IDataCursor c = pipeline.getCursor();
		Object o = IDataUtil.get(c, KEY);
		c.destroy();
		return o instanceof MapError ? (MapError) o : null;
	}

	public void logLastField(String pathID) {
		lastField = pathID;
	}

	public void logError(String op, String msg) {
		errors.add(op + ": " + msg);
	}
}
