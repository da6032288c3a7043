/*
 * Gives the strip's selected item the focused background when the gallery gains focus and the
 * unfocused background when it loses focus.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

final class HImageStripFocusListener implements View.OnFocusChangeListener {
    private HImageStrip strip;
    HImageStripFocusListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (v == null) return;
        HImageStrip.StripItem item = (HImageStrip.StripItem) ((Gallery) v).getSelectedItem();
        strip.setItemFocus(item, hasFocus);
    }
}
