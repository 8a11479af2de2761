package com.wm.lang.ns.search;

/**
 * The outcome of one refactoring step on a hit, with an optional message.
 */
public class Info {
	public enum InfoCode {
		REFACTORED_OK, NOT_REFACTORED
	}

	private final InfoCode code;
	private final String message;

	public Info(InfoCode code) {
		this(code, null);
	}

	public Info(InfoCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public InfoCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
