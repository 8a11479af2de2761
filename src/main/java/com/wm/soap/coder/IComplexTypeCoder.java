package com.wm.soap.coder;

import com.wm.data.IData;

/**
 * A coder between a Java container object and the IData of its children.
 */
public interface IComplexTypeCoder
{
    /** The container holding the given children. */
    Object createContainer(IData children);

    /** The children of the given container. */
    IData breakup(Object data);
}
