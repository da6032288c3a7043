/*
 * Implements the kony.reactNative namespace. A script registers a function with setCallback, which
 * stores it in the static callback field shared by every instance. sendResult checks an id and a
 * result table and forwards them to KonyReactNativeModule. Function ids index methodNames, and
 * each call returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.CommonUtil;

/*
 * This class handles the execution of the kony.reactNative namespace functions
 */
public final class ReactNativeLibrary extends JSLibrary {
	private String TAG = "JSReactNativeLib";

	/* This method ids are used for switch case in execute method */
	private final static int FUNC_ID_SETCALLBACK = 0;
	private final static int FUNC_ID_SENDRESULTS = 1;
	/**
	 * Static, so a later setCallback from any instance replaces the function stored here.
	 */
	public static Function callback = null;

	private final String[] methodNames;

	public ReactNativeLibrary() {
		methodNames = new String[] { "setCallback", "sendResult" };
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.reactNative";
	}

	@Override
	public final Object[] execute(int funcNameID, Object[] args) {
		switch (funcNameID) {

		case FUNC_ID_SETCALLBACK:
			KonyApplication.getLogger().log(0, TAG, "setCallback API is called ");
			// Absent, nil, null and non-Function first arguments are all rejected with error 101.
			if (args == null || args.length <= 0 || args[0] == LuaNil.nil
					|| args[0] == null || !(args[0] instanceof Function)) {
				throw new LuaError(
						101,
						"Error",
						"kony.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
			}
			callback = (Function) args[0];
			break;

		case FUNC_ID_SENDRESULTS:
			KonyApplication.getLogger().log(0, TAG, "sendResult API is called ");
			if (args == null || args.length < 2 || args[0] == LuaNil.nil
					|| args[0] == null) {
				throw new LuaError(
						101,
						"Error",
						"kony.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");
			}

			// The id may be any non-nil value; it is converted by CommonUtil.convertType and then
			// cast to String.
			String id = (String) CommonUtil.convertType(args[0], 2);

			// The table check runs after the id conversion, so a bad id fails before a bad result
			// argument.
			if (args[1] == LuaNil.nil || args[1] == null
					|| !(args[1] instanceof LuaTable)) {
				throw new LuaError(
						101,
						"Error",
						"resultData argument is null or invalid argument is passed to kony.reactNative.sendResult()");
			}
			LuaTable resultData = ((LuaTable) args[1]);

			KonyReactNativeModule.sendResultToReactNative(id, resultData);
			break;
		// Unknown ids are only logged, not raised as errors, and null is still returned.
		default:
			KonyApplication.getLogger().log(0, TAG, "no method index matching");

		}
		return null;
	}

}
