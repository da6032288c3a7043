/*
 * Setters only store the title, message, type and listener; show then builds a non-cancelable
 * AlertDialog from whatever is set at that moment. Every button shares one inner click handler
 * that passes a fixed true or false to the listener. dismiss closes the dialog made by the latest
 * show.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;

/**
 * The runtime's alert. Type 0 (information) and 2 (error) have one button; type 1
 * (confirmation) has two, and the listener learns which was pressed.
 */
public class KonyAlertDialog {
	public static final int TYPE_INFO = 0;
	public static final int TYPE_CONFIRMATION = 1;
	public static final int TYPE_ERROR = 2;

	public interface DialogListener {
		void onConfirm(boolean confirm);
	}

	private final Context context;
	private String title;
	private String message;
	private int dialogType;
	private DialogListener listener;
	private AlertDialog dialog;

	public KonyAlertDialog(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDialogType(int type) {
		this.dialogType = type;
	}

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false);
		// Any type other than 1 gets a single OK button, so unknown types behave like info and
		// error.
		builder.setPositiveButton(dialogType == TYPE_CONFIRMATION ? "Yes" : "OK", new Answer(true));
		if (dialogType == TYPE_CONFIRMATION) {
			builder.setNegativeButton("No", new Answer(false));
		}
		// Only the latest dialog is kept, so dismiss reaches the one shown last.
		dialog = builder.create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private final class Answer implements DialogInterface.OnClickListener {
		private final boolean confirm;

		Answer(boolean confirm) {
			this.confirm = confirm;
		}

		@Override
		public void onClick(DialogInterface d, int which) {
			// The listener is read at click time, so one set after show still gets the answer.
			if (listener != null) {
				listener.onConfirm(confirm);
			}
		}
	}
}
