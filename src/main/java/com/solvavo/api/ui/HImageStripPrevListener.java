/*
 * Left-arrow handler: steps currentIndex back and scrolls the gallery to it; at index 0 it does
 * nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

final class HImageStripPrevListener implements View.OnClickListener {
    private HImageStrip strip;
    HImageStripPrevListener(HImageStrip weak_strip){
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
