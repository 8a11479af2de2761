package com.wm.data;

import com.wm.util.data.MemData;

/**
 * Creates in-memory IData documents.
 */
public class IDataFactory {
	private static final class Data extends MemData {
		@Override
		public MemData newInstance() {
			return new Data();
		}
	}

	/** An empty document. */
	public static IData create() {
		return new Data();
	}

	/** An empty document; the size is a hint only. */
	public static IData create(int size) {
		return new Data();
	}

	/** A document holding the rows {key, value} in order, null values kept. */
	public static IData create(Object[][] rows) {
		IData data = new Data();
		IDataCursor c = data.getCursor();
		if (rows != null) {
			for (Object[] row : rows) {
				c.insertAfter((String) row[0], row.length > 1 ? row[1] : null);
			}
		}
		c.destroy();
		return data;
	}
}
