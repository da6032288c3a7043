package com.solvavo.api.ui;

import android.content.Context;

/** Tells the user why the app has to close; the listener then ends it. */
public final class ExitHandler {
	public interface Listener {
		void onExit(boolean result);
	}

	public static void show(Context context, String title, String message, final Listener listener) {
		KonyAlertDialog dialog = new KonyAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setDialogType(KonyAlertDialog.TYPE_ERROR);
		dialog.setDialogListener(new KonyAlertDialog.DialogListener() {
			@Override
			public void onConfirm(boolean confirm) {
				listener.onExit(confirm);
			}
		});
		dialog.show();
	}
}
