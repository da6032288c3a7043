/*
 * When run, hides the current form's progress indicator. If there is no form container, it does
 * nothing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.FormContainer;

final class DismissLoadingRunnable implements Runnable {
	private KonyMain activity;

	DismissLoadingRunnable(KonyMain main) {
		this.activity = main;
	}

	@Override
	public final void run() {
		FormContainer form;
		if ((form = this.activity.getFormContainer()) != null) {
			form.setProgressVisible(false);
		}

	}
}
