/*
 * UI-thread task that sets the current activity's decor view system UI visibility to either the
 * light-status-bar flag or zero.
 */
package com.solvavo.android;

import android.view.View;
import android.view.Window;

final class LightStatusBarTask implements Runnable {

    private boolean lightStatusBar;

    LightStatusBarTask(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    @Override
    public final void run() {
        // true maps to LIGHT_STATUS_BAR (dark icons on a light bar); false clears every flag.
        int systemUiVisibility = 0;
        if(lightStatusBar) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Each link of the activity, window and decor view chain is null-checked, so the task does
        // nothing if any of them is missing.
        KonyMain kIns = KonyMain.getActivityContext();
        if (kIns != null) {
            Window mWindow = kIns.getWindow();
            if (mWindow != null) {
                View decorView = mWindow.getDecorView();
                if(decorView != null) {
                    // setSystemUiVisibility replaces the whole flag set, so any flags applied
                    // earlier by SystemUiVisibilityTask are overwritten.
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
    }
}
