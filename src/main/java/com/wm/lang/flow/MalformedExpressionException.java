package com.wm.lang.flow;

/**
 * A condition expression that is not well formed.
 */
public class MalformedExpressionException extends Exception {
	public MalformedExpressionException(String message) {
		super(message);
	}
}
