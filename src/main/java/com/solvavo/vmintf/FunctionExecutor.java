/*
 * Runs VM Functions on the main thread and doubles as a compile listener. runOnMain always queues
 * a FunctionCallTask, while executeOrPost runs inline when the caller is already on the main
 * handler's thread and posts a FunctionCallTaskAlt otherwise. Compile status code 1 is reported to
 * the VM's error reporter as code 605.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaTable;

public class FunctionExecutor implements KonyJavaScriptVM.CompileListener {
	private KonyJavaScriptVM vm;

    FunctionExecutor(KonyJavaScriptVM aVM) {
        this.vm = aVM;
    }

	public static void runOnMain(Function func, Object arg) {
		KonyMain.runOnMainThread(new FunctionCallTask(arg, func));
	}

	public static void executeOrPost(Function func, Object arg) {
		// run directly when already on the main thread, else post to it
		if (Thread.currentThread() == KonyMain.getMainHandler().getThread()) {
			try {
				// executes the javascript function
				Object[] values = null;

				// A LuaTable contributes its list elements as arguments; anything else, null
				// included, calls execute with null.
				if (null != arg && arg instanceof LuaTable) {
					values = ((LuaTable) arg).list.toArray();
				}

				func.execute(values);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor",
						Log.getStackTraceString(e));
			}
		} else {
			// Posting defers the call, so off the main thread executeOrPost returns before the
			// function has run.
			KonyMain.getMainHandler().post(new FunctionCallTaskAlt(arg, func));
		}
	}

	@Override
	public final void onFileCompiled(String msg, int code, KonyJSException e) {
		// Only status code 1 triggers a report; the exception argument is not forwarded.
		if (1 == code) {
			new StringBuilder("Compilation Error.\nError Message::\n")
					.append(msg);
			vm.errorReporter.reportError(605, null);
		}
	}
}
