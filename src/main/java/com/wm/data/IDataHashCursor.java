package com.wm.data;

/**
 * A cursor over an IData; it moves as IDataCursor does.
 */
public interface IDataHashCursor extends IDataCursor {
}
