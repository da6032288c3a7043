package com.solvavo.vm;

/** The script's undefined, where it must be told apart from null. */
public final class JSUndefined {
	public static JSUndefined jsUndefined = new JSUndefined();

	private JSUndefined() {
	}
}
