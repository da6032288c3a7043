package com.solvavo.api.ui;

import android.view.View;

/**
 * Moves HImageStrip one item right, stopping at the last. With no items, size-1 is -1, so it
 * never moves.
 */
final class HImageStripLegacyNextListener implements View.OnClickListener {
    private HImageStrip strip;
    HImageStripLegacyNextListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onClick(View arg0) {
        if (strip.currentIndex < strip.items.size() - 1) {
            ++strip.currentIndex;
            strip.setSelection(strip.currentIndex);
        }
    }
}
