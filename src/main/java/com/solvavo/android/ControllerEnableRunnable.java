/*
 * When run, shows the current form's progress indicator, but only if a form container exists and
 * LoadingIndicator reports that it is not already showing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.FormContainer;
import com.solvavo.api.ui.LoadingIndicator;

final class ControllerEnableRunnable implements Runnable {
	private KonyMain activity;

	ControllerEnableRunnable(KonyMain main) {
		this.activity = main;
	}

	@Override
	public final void run() {
		FormContainer form;
		if ((form = this.activity.getFormContainer()) != null && !LoadingIndicator.isShowing()) {
			form.setProgressVisible(true);
		}

	}
}
