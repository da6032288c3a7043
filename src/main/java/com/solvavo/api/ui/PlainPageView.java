package com.solvavo.api.ui;

import android.content.Context;

import runtime.PageContainer;

/** A form's content that scrolls vertically as one page. */
public final class PlainPageView extends PageContainer {

	public PlainPageView(Context context) {
		super(context);
	}
}
