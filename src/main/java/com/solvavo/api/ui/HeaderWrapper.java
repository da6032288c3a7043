package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Wraps a header or footer box (its child 0) so that it can carry its own frame. */
public final class HeaderWrapper extends FrameLayout {

	public HeaderWrapper(Context context, BaseContainer box) {
		super(context);
		addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
