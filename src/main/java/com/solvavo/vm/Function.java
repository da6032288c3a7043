package com.solvavo.vm;

/**
 * A callable value. The VM subclasses it to wrap a script function; Java code subclasses it to
 * hand a callback to the script.
 */
public abstract class Function {

	public Function() {
	}

	public abstract Object[] execute(Object[] args) throws Exception;

	/** The script function behind this value, or null for a Java function. */
	public Object getJSCallback() {
		return null;
	}

	/** Calls with the script function the caller took from getJSCallback(). */
	public Object[] executeCallback(Object jsCallback, Object[] args, long flags) throws Exception {
		return execute(args);
	}
}
