package com.wm.lang.ns.search;

/**
 * Where a hit lies: on the node itself.
 */
public class Root {
}
