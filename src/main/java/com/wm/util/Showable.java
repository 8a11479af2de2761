package com.wm.util;

/**
 * An object with a readable view of its parts.
 */
public interface Showable {
    Values getView();
}
