package com.solvavo.api.ui;

import android.view.View;

/**
 * A widget that shows a row's selection in a segment (the selectionBehaviorConfig's
 * imageIdentifier): the segment sets its image property to the selected or unselected state image.
 */
public interface SelectorWidget {
	/** The property that takes the state image. */
	String ATTR_SKIN = "src";

	View getSelectorView();
}
