package com.solvavo.api.ui;

/** Whether the loading screen (LoadingDialog) is up. */
public final class LoadingIndicator {

	public static boolean isShowing() {
		return LoadingDialog.current != null && LoadingDialog.current.isShowing();
	}

	/** Takes the loading screen down and forgets it. */
	public static void reset() {
		if (LoadingDialog.current != null) {
			LoadingDialog.current.dismiss();
			LoadingDialog.current = null;
		}
	}
}
