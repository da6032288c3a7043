package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The gallery's centred item changed (a fling, an arrow, focusItem): it becomes the selected
 * item with the focused background, the arrows follow, and eventListener hears when the last
 * (false) or the first (true) item is reached; the last is checked first.
 */
final class HImageStripSelectListener implements AdapterView.OnItemSelectedListener {
    private HImageStrip strip;
    HImageStripSelectListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        strip.selectedView = view;
        strip.selectItem(position);
        strip.updateArrows();
        if (strip.eventListener != null) {
            if (position == strip.items.size() - 1) {
                strip.eventListener.onEdgeReached(false);
            } else if (position == 0) {
                strip.eventListener.onEdgeReached(true);
            }
        }
    }
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
