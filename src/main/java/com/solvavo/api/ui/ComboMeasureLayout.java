package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

import widgets.DynamicHeightLayout;

import com.solvavo.android.KonyMain;

/**
 * A custom LinearLayout for the native ComboBox wrapper.
 * It passes the height left over by the sibling view to a dynamic size combo box.
 */
final class ComboMeasureLayout extends LinearLayout {
    private ComboBoxWidget.Holder host;

    ComboMeasureLayout(ComboBoxWidget.Holder host, Context con) {
        super(con);

        this.host = host;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the container and sibling heights read below are
        // current, e.g. container 300 and sibling 40 give the combo box 260.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Builds below 8400 take the remaining height from the container itself; later builds take
        // it from the container's content view.
        if (KonyMain.platformVersion < 8400) {
            // pass the remaining height to the dynamic size combo box
            if (host.container.getParent() instanceof DynamicHeightLayout &&
                    host.widget != null &&
                    host.widget.getWrapper() instanceof DynamicHeightLayout)
                ((DynamicHeightLayout) host.widget.getWrapper()).setAvailableHeight(host.container.getMeasuredHeight() - host.sibling.getMeasuredHeight());
        } else {
            // pass the remaining height to the dynamic size combo box
            if (host.container.content.getParent() instanceof DynamicHeightLayout &&
                    host.widget != null &&
                    host.widget.getWrapper() instanceof DynamicHeightLayout)
                ((DynamicHeightLayout) host.widget.getWrapper()).setAvailableHeight(host.container.content.getMeasuredHeight() - host.sibling.getMeasuredHeight());
        }

        // remeasure with updated values
        if (host.widget != null)
            host.widget.getWrapper().measure(widthMeasureSpec, heightMeasureSpec);
    }

}
