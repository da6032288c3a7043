/*
 * Compile listener that logs every compile callback at log level 0 under the VM's tag, then passes
 * the status code and exception to the VM's error reporter.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

final class CompileStatusReporter implements KonyJavaScriptVM.CompileListener {
	private KonyJavaScriptVM vm;

	CompileStatusReporter(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	@Override
	public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
        KonyApplication.getLogger().log(0, KonyJavaScriptVM.TAG, new StringBuilder("onFileCompiled : ")
                .append("statusMsg=[").append(statusMsg).append("] ")
                .append("statusCode=[").append(statusCode).append("] ")
                .append("expObj=[").append(expObj).append("]").toString());

		// With a null exception the callback is only logged and nothing is reported.
		if (null != expObj) {
			vm.errorReporter.reportError(statusCode, expObj);
		}
	}
}
