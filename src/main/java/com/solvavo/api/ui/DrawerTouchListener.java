package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * On a form's drawer view: touches that none of the drawer's children took are consumed, so they
 * don't fall through to the form's content under the drawer.
 */
final class DrawerTouchListener implements View.OnTouchListener {
	private FormContainer form;

	DrawerTouchListener(FormContainer form) {
		this.form = form;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return form.isDrawerEnabled();
	}
}
