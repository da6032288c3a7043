/*
 * Carries a script error's message, file, source line, line number and stack text as public fields
 * for reporting; the message is also the exception's own.
 */
package com.solvavo.vm;

/** A script error with where it happened. */
public class KonyJSException extends RuntimeException {
	public String message;
	public String fileName;
	public String sourceLine;
	public String stackTrack;
	public int lineNumber;

	public KonyJSException(String message, String fileName, String sourceLine, int lineNumber, String stackTrack) {
		super(message);
		this.message = message;
		this.fileName = fileName;
		this.sourceLine = sourceLine;
		this.lineNumber = lineNumber;
		this.stackTrack = stackTrack;
	}
}
