package com.solvavo.api.ui;

import android.app.Dialog;

import java.util.ArrayList;

/** The dialogs that scripts have on screen (bottom sheets); clear takes them all down. */
public final class DialogRegistry {
	private static final ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

	static void add(Dialog dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	static void remove(Dialog dialog) {
		dialogs.remove(dialog);
	}

	public static void clear() {
		for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
			dialog.dismiss();
		}
		dialogs.clear();
	}
}
