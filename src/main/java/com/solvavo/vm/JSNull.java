package com.solvavo.vm;

/** The script's null, where it must be told apart from undefined. */
public final class JSNull {
	public static JSNull jsNull = new JSNull();

	private JSNull() {
	}
}
