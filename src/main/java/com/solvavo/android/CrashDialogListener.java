/*
 * Dialog callback that, when the user confirms, forwards the stored throwable to the crash
 * thread's previously installed uncaught-exception handler.
 */
package com.solvavo.android;

import com.solvavo.api.ui.KonyAlertDialog;

final class CrashDialogListener implements KonyAlertDialog.DialogListener {
    private Throwable error;

	CrashDialogListener(StartupInitializer owner, Throwable th) {
	    this.error = th;
    }

	@Override
	public final void onConfirm(boolean confirm) {
		if(confirm) {
			StartupInitializer.crashThread.previousHandler.uncaughtException(StartupInitializer.crashThread, error);
		}
	}
}
