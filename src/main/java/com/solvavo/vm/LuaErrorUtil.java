package com.solvavo.vm;

public final class LuaErrorUtil {
	/** Code given to a failure that is not already a LuaError. */
	public static final int UNEXPECTED_ERROR = 1000;

	public static LuaError toLuaError(Throwable t) {
		if (t instanceof LuaError) {
			return (LuaError) t;
		}
		LuaError e = new LuaError(UNEXPECTED_ERROR, "Error", t == null ? "Unexpected error" : String.valueOf(t));
		if (t != null) {
			e.initCause(t);
		}
		return e;
	}
}
