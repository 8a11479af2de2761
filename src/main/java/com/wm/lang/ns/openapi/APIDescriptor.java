package com.wm.lang.ns.openapi;

/**
 * A descriptor of an API.
 */
public interface APIDescriptor {
}
