/*
 * UI-thread task that applies an ARGB color to the current activity's navigation bar; it does
 * nothing without an activity or window.
 */
package com.solvavo.android;

import android.view.Window;
import android.view.WindowManager;

final class NavigationBarColorTask implements Runnable {
    private int color;
    NavigationBarColorTask(int color) {
        this.color = color;
    }

    @Override
    public final void run() {
        KonyMain kIns = KonyMain.getActivityContext();
        if (kIns != null) {
            Window mWindow = kIns.getWindow();
            if (mWindow != null) {
                // The window must draw system bar backgrounds for setNavigationBarColor to take
                // effect.
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.setNavigationBarColor(color);
            }
        }
    }
}
