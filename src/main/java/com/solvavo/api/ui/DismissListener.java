/*
 * Asks the owning list box's display layout to lay itself out again whenever the dialog it is
 * registered on is dismissed.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

	private ListBox.DropdownClickListener owner;

	DismissListener(final ListBox.DropdownClickListener listener) {
		owner = listener;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		owner.listBox.displayLayout.requestLayout();
	}
}
