package com.solvavo.api.ui;

import android.view.View;

/** A widget with an on/off state that a segment row's selection can be shown on. */
public interface ToggleWidget {
	View getToggleView();
}
