package com.solvavo.vm;

/**
 * An error raised by a library towards the script: a numeric code, a type name and a message.
 */
public class LuaError extends RuntimeException {
	private final int code;
	private final String type;
	private final String errorMessage;

	public LuaError(int code, String type, String msg) {
		super(msg);
		this.code = code;
		this.type = type;
		this.errorMessage = msg;
	}

	public LuaError(String msg, int code) {
		this(code, "Error", msg);
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorType() {
		return type;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
