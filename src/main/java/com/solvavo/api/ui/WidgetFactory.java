/*
 * Maps an integer type code to one of several BaseWidget implementations, each built with the
 * given context.
 */
package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;

public final class WidgetFactory {

    /**
     * Plain int codes that createWidget compares by value.
     */
    public static int TYPE_BASIC = 1;
    public static int TYPE_ENHANCED = 2;
    public static int TYPE_ALTERNATE = 3;
    public static int TYPE_COMPAT = 4;

    /**
     * TYPE_ALTERNATE and any unknown type fall through to HScrollView2.
     */
    public static BaseWidget createWidget(Context context, int widgetType) {

	BaseWidget widget;

        if (widgetType == TYPE_ENHANCED) {
            widget = new SlotView(context);
        } else if (widgetType == TYPE_BASIC) {
            widget = new HImageStrip(context);
        } else if (widgetType == TYPE_COMPAT) {
            // ItemListView is used only when the platform SDK version is at least 7; on older
            // versions an HImageStrip switched to TYPE_COMPAT strip mode is used instead.
            if (KonyMain.mSDKVersion >= 7) {
                widget = new ItemListView(context);
            } else {
                widget = new HImageStrip(context);
                ((HImageStrip)widget).setStripLayoutMode(TYPE_COMPAT);
     	    }
     	} else {
            widget = new HScrollView2(context);
     	}
	return widget;
    }
}
