/*
 * Passes the BottomSheet dialog's show event to the sheet's show listener, read when the event
 * fires, and does nothing if none is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class ShowHandler implements DialogInterface.OnShowListener {
    private BottomSheet owner;

    ShowHandler(BottomSheet sheet) {
        this.owner = sheet;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (owner.showListener != null) {
            owner.showListener.onShown();
        }
    }
}
