/*
 * Runnable that invokes a VM Function and logs any Exception thrown, at log level 2, rather than
 * propagating it.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionCallTaskAlt implements Runnable {
	private Object arg;
	private Function function;

	FunctionCallTaskAlt(Object msg, Function func) {
		this.arg = msg;
		this.function = func;
	}

	public final void run() {
		try {
			// executes the javascript function
			Object[] values = null;
			// A LuaTable argument becomes an array of its list elements; any other argument,
			// including null, leaves values null.
			if (null != arg && arg instanceof LuaTable) {
				values = ((LuaTable) arg).list.toArray();
			}
			function.execute(values);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor",
					Log.getStackTraceString(e));
		}
	}
}
