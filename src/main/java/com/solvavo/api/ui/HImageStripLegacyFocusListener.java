package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

/**
 * v is the registered gallery. With nothing selected the item is null, which is handed on to
 * HImageStrip.setItemFocus.
 */
final class HImageStripLegacyFocusListener implements View.OnFocusChangeListener {
    private HImageStrip strip;
    HImageStripLegacyFocusListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (v == null) return;
        HImageStrip.StripItem item = (HImageStrip.StripItem) ((Gallery) v).getSelectedItem();
        strip.setItemFocus(item, hasFocus);
    }
}
