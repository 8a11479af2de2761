package com.wm.lang.ns.rsd;

/**
 * The general part of a REST descriptor.
 */
public class RESTGeneralInfo {
}
