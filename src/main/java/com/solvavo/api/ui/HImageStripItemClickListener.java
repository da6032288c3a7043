/*
 * Selects the tapped position first, so its index and backgrounds are updated, then passes the
 * tapped view to the strip's click listener if one is set.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class HImageStripItemClickListener implements AdapterView.OnItemClickListener {
    private HImageStrip strip;
    HImageStripItemClickListener(HImageStrip weak_strip){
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
