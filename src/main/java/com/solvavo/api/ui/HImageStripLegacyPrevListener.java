package com.solvavo.api.ui;

import android.view.View;

/**
 * Moves HImageStrip one item left, stopping at index 0; backgrounds are not updated here.
 */
final class HImageStripLegacyPrevListener implements View.OnClickListener {
    private HImageStrip strip;
    HImageStripLegacyPrevListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onClick(View arg0) {
        if (strip.currentIndex > 0) {
            --strip.currentIndex;
            strip.setSelection(strip.currentIndex);
        }
    }
}
