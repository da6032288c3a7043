/*
 * Turns bottom sheet behavior events into calls on the owning BottomSheet's listener fields. Each
 * field is read when its event fires, so listeners set after this callback is attached still get
 * their events. States other than the five handled here are ignored.
 */
package com.solvavo.api.ui;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private BottomSheet owner;

    SheetCallback(BottomSheet dialog) {
        this.owner = dialog;
    }

    public final void onSlide(@NonNull View view, float offset) {
        if (owner.slideListener != null) {
            // The slide offset is passed through unchanged.
            owner.slideListener.onSlide(offset);
        }
    }

    public final void onStateChanged(@NonNull View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                if (owner.collapsedListener != null) {
                    owner.collapsedListener.onCollapsed();
                }
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                if (owner.expandedListener != null) {
                    owner.expandedListener.onExpanded();
                }
                break;
            // A hidden sheet dismisses the dialog, which then reaches the dismiss listener through
            // DismissHandler.
            case BottomSheetBehavior.STATE_HIDDEN:
                owner.dismiss();
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                if (owner.draggingListener != null) {
                    owner.draggingListener.onDragging();
                }
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                if (owner.settlingListener != null) {
                    owner.settlingListener.onSettling();
                }
                break;
        }
    }
}
