/*
 * Builds a title-less, non-cancelable dialog holding a spinner and a text in a row. It keeps one
 * instance per activity in the shared field current, which LoadingIndicator also reads and clears.
 * getInstance replaces it whenever the activity changes, and setMessage hides the text when it is
 * empty.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/** The runtime's modal loading screen: a spinner and a message, one at a time. */
public final class LoadingDialog extends Dialog {
	/**
	 * Package-visible so LoadingIndicator can dismiss and null it, after which getInstance builds
	 * a new one.
	 */
	static LoadingDialog current;
	private final TextView message;

	private LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// 16 dp, in px, around the content and between the spinner and the text.
		int padding = DrawableSource.dpToPx(16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(padding, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
		setCancelable(false);
	}

	/** The dialog of the current activity. */
	public static LoadingDialog getInstance() {
		// A dialog owned by an earlier activity is dropped and a new one made for the current
		// activity.
		if (current == null || current.getOwnerActivity() != KonyMain.getActivityContext()) {
			current = new LoadingDialog(KonyMain.getActivityContext());
			current.setOwnerActivity(KonyMain.getActivityContext());
		}
		return current;
	}

	public void setMessage(String text) {
		message.setText(text);
		// Null or empty text collapses the view, so the spinner shows alone without the 16 dp gap.
		message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
