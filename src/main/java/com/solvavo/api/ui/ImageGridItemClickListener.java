/*
 * Handles a tap on a grid cell: it stores the position in selectedIndex, takes focus and repaints
 * backgrounds, then calls any click listener with the tapped view. Only after that does it report
 * the index to any state listener as a Double under SELECTED_INDEX.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridItemClickListener implements AdapterView.OnItemClickListener {

    private ImageGridView owner;

    ImageGridItemClickListener(ImageGridView imagegridview) {
        owner = imagegridview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i,
            long l) {
        owner.selectedIndex = i;
        owner.requestFocusFromTouch();
        owner.updateSelection(0);
        if (owner.clickListener != null)
            owner.clickListener.onClick(view);
        if (owner.stateListener != null)
            owner.stateListener.updateState(
                    GalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(owner.selectedIndex).intValue()));
    }
}
