package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys in a list box's dropdown: back closes it, keeping the selection made; every other key goes
 * on to the list.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	private final ListBox listBox;

	DialogKeyListener(ListBox listBox) {
		this.listBox = listBox;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP && listBox.dropdownDialog != null) {
			listBox.dropdownDialog.dismiss();
		}
		return true;
	}
}
