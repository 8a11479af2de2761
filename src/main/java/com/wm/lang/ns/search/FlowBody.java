package com.wm.lang.ns.search;

/**
 * Where a hit lies: inside a flow body.
 */
public class FlowBody {
}
