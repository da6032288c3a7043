/*
 * Gives scripts the native view behind a NativeContainerWidget: execute matches the id against the
 * value methodIndex stores for getContainerView and returns the widget's result.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class NativeContainerLib implements Library {
	private static String[] methodNames = { "getContainerView", };

	private HashMap<String, Integer> methodIndex;

	public NativeContainerLib() {
		methodIndex = CommonUtil.indexMethods(this);
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.NativeContainer";
	}

	@Override
	final public Object[] execute(int id, Object[] arg) {
		Object[] retval = null;
		if (id == methodIndex.get("getContainerView")) {
			KonyApplication.getLogger().log(0, "JSNativeContainerLib",
					"Executing getContainerView method");
			// arg[0] is cast with no count or type check, and the widget's Object[] result is
			// returned as is; any other id returns null.
			retval = ((NativeContainerWidget) arg[0]).getContainerView();
		}
		return retval;
	}
}
