package com.solvavo.libintf;

/**
 * A native library bound into the script VM: getNameSpace() is the dotted script path ("" is the
 * global object), getMethods()[i] is the script name of execute(i, args).
 */
public interface Library {
	Object[] execute(int index, Object[] args);

	String[] getMethods();

	String getNameSpace();
}
