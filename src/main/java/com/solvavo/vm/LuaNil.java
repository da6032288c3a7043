/*
 * Only one nil exists: readResolve returns it after deserialization, so comparing by identity
 * still works.
 */
package com.solvavo.vm;

import java.io.Serializable;

/** The nil value; compared by identity. */
public final class LuaNil implements Serializable {
	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	private Object readResolve() {
		return nil;
	}

	@Override
	public String toString() {
		return "nil";
	}
}
