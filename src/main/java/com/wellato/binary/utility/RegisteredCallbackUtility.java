/*
 * Holds one process-wide pair of script callbacks in static fields. Setting either one replaces
 * the earlier one for every later job, and both read as null until they are set.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

/**
 * The universal success and error callbacks that every blob job reports to.
 */
public class RegisteredCallbackUtility {

	private static Function universalSucessCallbackHandler;
	private static Function universalErrorCallbackHandler;

	public static Function getUniversalSucessCallbackHandler() {
		return universalSucessCallbackHandler;
	}

	public static void setUniversalSucessCallbackHandler(Function callback) {
		universalSucessCallbackHandler = callback;
	}

	public static Function getUniversalErrorCallbackHandler() {
		return universalErrorCallbackHandler;
	}

	public static void setUniversalErrorCallbackHandler(Function callback) {
		universalErrorCallbackHandler = callback;
	}
}
