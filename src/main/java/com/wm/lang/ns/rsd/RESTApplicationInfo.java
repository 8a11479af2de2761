package com.wm.lang.ns.rsd;

/**
 * The application part of a REST descriptor.
 */
public class RESTApplicationInfo {
}
