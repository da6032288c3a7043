/*
 * Passes the BottomSheet dialog's dismissal on to the sheet's dismiss listener, first clearing
 * focus from the window's decor view when the SDK version is below 16.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class DismissHandler implements DialogInterface.OnDismissListener {
    private BottomSheet owner;

    DismissHandler(BottomSheet sheet) {
        this.owner = sheet;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // On API levels below 16, clear focus from the window's decor view
        if (KonyMain.mSDKVersion < 16 && owner.getWindow() != null) {
            owner.getWindow().getDecorView().clearFocus();
        }
        // Read at dismissal, so the listener may be set or replaced after construction.
        if (owner.dismissListener != null) {
            owner.dismissListener.onDismiss();
        }
    }
}
