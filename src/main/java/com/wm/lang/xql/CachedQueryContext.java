package com.wm.lang.xql;

/**
 * The context of an evaluation over a cached tree. It carries nothing: the only call that takes it,
 * getNodeById, is not supported on cached trees.
 */
public class CachedQueryContext {
}
