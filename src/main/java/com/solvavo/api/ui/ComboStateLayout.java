package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A custom RelativeLayout for the native ComboBox wrapper.
 * This class is used to detect background state changes for pseudo ComboBox widget skinning (containing the ComboBox and label, if any)
 */
final class ComboStateLayout extends RelativeLayout {
    private ComboBoxWidget.Holder host;
    /** The layout inside that holds the label and the ComboBox. */
    View content;

    ComboStateLayout(ComboBoxWidget.Holder host, Context con) {
        super(con);

        this.host = host;
    }

    /**
     * Pressed or focused wins over selected, and each state falls back to defaultSkin, so
     * defaultSkin must be set whenever the matching state skin is null.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();

        DrawableSource style = null;
        if (isPressed() || isFocused()) {
            if (host.focusSkin != null) style = host.focusSkin;
            else style = host.defaultSkin;
        } else if (host.selected) {
            if (host.pressedSkin != null) style = host.pressedSkin;
            else style = host.defaultSkin;
        } else {
            if (host.normalSkin != null) style = host.normalSkin;
            else style = host.defaultSkin;
        }

        style.applyBackground(host.stateFlags);

    }

}
