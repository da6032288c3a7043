package com.wellato.binarydatamanager.exception;

/**
 * A failed binary operation: its error code, a message, the cause if any, and the context it
 * concerns (a file id, filter or task name).
 */
public class BinaryDataException extends Exception {

	private final int errorCode;
	private final String context;

	public BinaryDataException(int errorCode, String message, String context) {
		this(errorCode, message, null, context);
	}

	public BinaryDataException(int errorCode, String message, Throwable cause, String context) {
		super(message, cause);
		this.errorCode = errorCode;
		this.context = context;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getContext() {
		return context;
	}
}
