package com.solvavo.libintf;

/**
 * A library whose namespace is a script constructor: createInstance gives the Java peer of each
 * new object, and instance methods arrive as execute(i, [peer, ...]).
 */
public abstract class JSLibrary implements Library {

	public Object createInstance(Object[] args, long jsRef) {
		return null;
	}

	@Override
	public String[] getMethods() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
