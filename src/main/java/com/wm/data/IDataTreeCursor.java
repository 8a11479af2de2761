package com.wm.data;

/**
 * A cursor over an IData; it moves as IDataCursor does.
 */
public interface IDataTreeCursor extends IDataCursor {
}
