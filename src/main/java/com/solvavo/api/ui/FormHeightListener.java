package com.solvavo.api.ui;

/** Told the height left for a form's content when the form is resized. */
public interface FormHeightListener {
	void onFormHeightChanged(int height);
}
