/*
 * Maps a numeric system UI mode from 1 to 19 to a combination of View visibility flags and applies
 * it to the current activity's decor view. A mode whose flags need a newer API level than sdkInt
 * falls back to fully visible instead of applying part of the combination, and any unknown mode
 * also means visible. The caller passes the API level in.
 */
package com.solvavo.android;

import android.view.View;
import android.view.Window;

final class SystemUiVisibilityTask implements Runnable {
    private int systemUiVisibility;
    /**
     * API level used for gating: 16 is required for FULLSCREEN and LAYOUT_STABLE modes, and 19 for
     * IMMERSIVE and IMMERSIVE_STICKY modes.
     */
    private int sdkInt;

    SystemUiVisibilityTask(int systemUiVisibility, int sdkInt) {
        this.systemUiVisibility = systemUiVisibility;
        this.sdkInt = sdkInt;
    }

    @Override
    public final void run() {
        // Reset
        int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
        // Each case replaces the value rather than adding to it; modes 1, 3 and 4 are applied
        // without any API check.
        switch (systemUiVisibility) {
        case 1:
            // LOW_PROFILE
            visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            break;
        case 2:
            // Below API 16, mode 2 leaves the value at VISIBLE, for example sdkInt 15 gives 0.
            if (sdkInt >= 16) {
                // FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 3:
            // HIDE_NAVIGATION
            visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            break;
        case 4:
            // HIDE_NAVIGATION & FULLSCREEN
            visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            break;
        // Modes 5 to 7 follow the same rule, so each yields VISIBLE when sdkInt is below 16.
        case 5:
            if (sdkInt >= 16) {
                // LAYOUT_STABLE & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 6:
            if (sdkInt >= 16) {
                // HIDE_NAVIGATION and LAYOUT_STABLE
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            break;
        case 7:
            if (sdkInt >= 16) {
                // HIDE_NAVIGATION, FULLSCREEN & LAYOUT_STABLE
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            break;
        case 8:
            // Modes 8 to 13 add IMMERSIVE and each one falls back to VISIBLE below API 19, for
            // example mode 12 with sdkInt 18 gives 0.
            if (sdkInt >= 19) {
                // IMMERSIVE & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 9:
            if (sdkInt >= 19) {
                // IMMERSIVE, LAYOUT_STABLE & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 10:
            if (sdkInt >= 19) {
                // IMMERSIVE & HIDE_NAVIGATION
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            break;
        case 11:
            if (sdkInt >= 19) {
                // IMMERSIVE, LAYOUT_STABLE & HIDE_NAVIGATION
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            break;
        case 12:
            if (sdkInt >= 19) {
                // IMMERSIVE, HIDE_NAVIGATION & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 13:
            if (sdkInt >= 19) {
                // IMMERSIVE, LAYOUT_STABLE, HIDE_NAVIGATION
                // & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        // Modes 14 to 19 mirror modes 8 to 13 with IMMERSIVE_STICKY, so bars that are revealed by
        // a swipe hide again by themselves.
        case 14:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 15:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY, LAYOUT_STABLE & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 16:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY & HIDE_NAVIGATION
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            break;
        case 17:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY, LAYOUT_STABLE &
                // HIDE_NAVIGATION
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            break;
        case 18:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY, HIDE_NAVIGATION & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        case 19:
            if (sdkInt >= 19) {
                // IMMERSIVE_STICKY, LAYOUT_STABLE,
                // HIDE_NAVIGATION & FULLSCREEN
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            break;
        // Covers 0 and any value outside 1 to 19, including negative values.
        default:
            // Do nothing, VISIBLE
            break;
        }
        // Each link of the activity, window and decor view chain is null-checked, so the task does
        // nothing if any of them is missing.
        KonyMain kIns = KonyMain.getActivityContext();
        if (kIns != null) {
            Window mWindow = kIns.getWindow();
            if (mWindow != null) {
                View decorView = mWindow.getDecorView();

                if (decorView != null) {

                    // This replaces the whole flag set, so a later LightStatusBarTask run
                    // overwrites these flags and this run overwrites its flag.
                    decorView.setSystemUiVisibility(visibility);
                }
            }
        }
    }
}
