package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The tapped item is selected on HImageStrip before clickListener runs, so the listener sees
 * the new selection.
 */
final class HImageStripLegacyItemClickListener implements AdapterView.OnItemClickListener {
    private HImageStrip strip;
    HImageStripLegacyItemClickListener(HImageStrip weak_strip){
        strip = weak_strip;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        strip.selectItem(position);
        if(strip.clickListener != null){
            strip.clickListener.onClick(view);
        }
    }
}
