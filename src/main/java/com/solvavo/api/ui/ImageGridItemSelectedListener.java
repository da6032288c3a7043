package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridItemSelectedListener implements
        android.widget.AdapterView.OnItemSelectedListener {

    private ImageGridView owner;

    ImageGridItemSelectedListener(ImageGridView imagegridview) {
        owner = imagegridview;
    }

    /**
     * selectedIndex is set first so updateSelection treats the new item as the selected one.
     */
    public final void onItemSelected(AdapterView adapterview, View view, int i,
            long l) {
        owner.selectedIndex = i;
        owner.requestFocusFromTouch();
        owner.updateSelection(0);
        // Notify when the selection reaches the last or the first item.
        if (owner.selectionListener != null) {
            // The last-item check runs first. With a single item and both flags set, only
            // onEdgeReached(false) fires.
            if (owner.lastItemEnabled
                    && i == owner.items.size() - 1)
                owner.selectionListener.onEdgeReached(false);
            else if (owner.firstItemEnabled && i == 0)
                owner.selectionListener.onEdgeReached(true);
        }
        if (owner.stateListener != null)
            owner.stateListener.updateState(
                    GalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(owner.selectedIndex).intValue()));

    }

    /**
     * Nothing is cleared, so selectedIndex keeps its last value.
     */
    public final void onNothingSelected(AdapterView adapterview) {

    }


}
