package com.wm.lang.flow;

/**
 * The state of a running flow, handed to the steps it runs.
 */
public class FlowState {
}
