package com.wm.util;

/**
 * A name that a QName asks to judge equality; its equals must accept a QName.
 */
public interface QNameComparable {
}
