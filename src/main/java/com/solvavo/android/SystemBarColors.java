package com.solvavo.android;

import android.os.Build;

import com.solvavo.api.ui.BlurRegistry;

/**
 * Holds app-set system bar overrides, each marked by its own bit: 1 status color, 2 navigation
 * color, 4 light status bar, 8 system UI flags. Each bit is kept in its own field.
 */
public final class SystemBarColors {
    private static int statusBarColor;
    private static int navigationBarColor;
    private static boolean lightStatusBar;
    private static int systemUiFlags;

    /**
     * Flags, when set via overrides will take precedence
     */
    private static int statusBarOverride;
    private static int navigationBarOverride;
    private static int lightStatusBarOverride;
    private static int systemUiOverride;

    /**
     * Refresh status bar color without calling blur registry
     */
    public static void refreshStatusBarColor() {
        if (KonyMain.mSDKVersion < 21) {
            return;
        }
        // With bit 1 set the app color is used; otherwise the color given to
        // setDefaultStatusBarColor is used.
        setStatusBarColor((statusBarOverride & 0x01) == 1 ? statusBarColor : defaultStatusBarColor);
    }

    /**
     * Reset status bar color override
     */
    public static void resetStatusBarColor() {
        // Clearing only bit 1 makes the next refresh fall back to the default color.
        statusBarColor = 0;
        // Clear LSB
        statusBarOverride &= 0xfffffffe;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateStatusBarColor();
        }
    }

    /**
     * Refresh navigation bar color without calling blur registry
     */
    public static void refreshNavigationBarColor() {
        if (KonyMain.mSDKVersion < 21) {
            return;
        }
        // With bit 2 set the app color is used; otherwise the default navigation color is used.
        setNavigationBarColor((navigationBarOverride & 0x02) == 2 ? navigationBarColor : defaultNavigationBarColor);
    }

    /**
     * Reset navigation bar color override
     */
    public static void resetNavigationBarColor() {
        navigationBarColor = 0;
        // The mask 0xfffffffd clears only bit 2.
        navigationBarOverride &= 0xfffffffd;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateNavigationBarColor();
        }
    }

    /**
     * Refresh status bar visibility without calling blur registry
     */
    public static void refreshLightStatusBar() {
        if (KonyMain.mSDKVersion < 19) {
            return;
        }
        // Without the override, the light status bar is switched off, not left as it was.
        boolean isLightStatusBarOverride = (lightStatusBarOverride & 0x04) == 4;
        setLightStatusBar(isLightStatusBarOverride ? lightStatusBar : false);
    }

    /**
     * Reset light status bar override
     */
    public static void resetLightStatusBar() {
        lightStatusBar = false;
        // The mask 0xfffffffb clears only bit 4.
        lightStatusBarOverride &= 0xfffffffb;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateLightStatusBar();
        }
    }

    /**
     * Reset system UI flags
     */
    public static void resetSystemUiFlags() {
        systemUiFlags = 0;
        // The mask 0xfffffff7 clears only bit 8.
        systemUiOverride &= 0xfffffff7;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateSystemUiFlags();
        }
    }

    /**
     * Refresh system UI visibility without calling blur registry
     */
    public static void refreshSystemUiFlags() {
        if (KonyMain.mSDKVersion < 14) {
            return;
        }
        // Without the override nothing is applied, because unlike the colors there is no default
        // to fall back to.
        boolean isSystemUiFlagsOverride = (systemUiOverride & 0x08) == 8;
        if (isSystemUiFlagsOverride) {
            setSystemUiFlags(systemUiFlags);
        }
    }

    private static int defaultStatusBarColor;
    private static int defaultNavigationBarColor;

    static void setDefaultStatusBarColor(int defaultColor) {
        defaultStatusBarColor = defaultColor;
    }

    static void setDefaultNavigationBarColor(int defaultColor) {
        defaultNavigationBarColor = defaultColor;
    }

    public static void setLightStatusBar(final boolean lightStatusBar) {
        if (KonyMain.mSDKVersion < 19) {
            return;
        }
        // Window changes must run on the UI thread, so the work is posted there.
        KonyMain.postToUiThread(new LightStatusBarTask(lightStatusBar));
    }

    /**
     * @param color ARGB color value to use as override on status bar
     */
    public static void setStatusBarColorOverride(int color) {
        // Stores the color and sets bit 1. BlurRegistry, if present, then reapplies it.
        statusBarColor = color;
        statusBarOverride |= 1;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateStatusBarColor();
        }
    }

    public static void setLightStatusBarOverride(boolean lightStatusBar) {
        SystemBarColors.lightStatusBar = lightStatusBar;
        lightStatusBarOverride |= 4;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateLightStatusBar();
        }
    }

    /**
     * @param color ARGB color value to use as override on navigation bar
     */
    public static void setNavigationBarColorOverride(int color) {
        navigationBarColor = color;
        navigationBarOverride |= 2;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateNavigationBarColor();
        }
    }

    /**
     * @param systemUiVisibility system UI mode, mapped to visibility flags
     *                           @see View#setSystemUiVisibility(int)
     */
    public static void setSystemUiFlags(final int systemUiVisibility) {
        // Checks Build.VERSION.SDK_INT directly, while the other setters check
        // KonyMain.mSDKVersion.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        // The SDK level is passed on so the task can drop modes the device cannot support.
        KonyMain.postToUiThread(new SystemUiVisibilityTask(systemUiVisibility, Build.VERSION.SDK_INT));
    }

    /**
     * @param systemUiVisibility system UI mode, mapped to visibility flags
     *                           @see View#setSystemUiVisibility(int)
     */
    public static void setSystemUiFlagsOverride(int systemUiVisibility) {
        systemUiFlags = systemUiVisibility;
        systemUiOverride |= 8;
        BlurRegistry mBlurRegistry = BlurRegistry.getInstance();
        if (mBlurRegistry != null) {
            mBlurRegistry.updateSystemUiFlags();
        }
    }

    /**
     * @param color ARGB color value to apply to the navigation bar
     */
    public static void setNavigationBarColor(final int color) {
        if (KonyMain.mSDKVersion < 21) {
            return;
        }
        KonyMain.postToUiThread(new NavigationBarColorTask(color));
    }

    /**
     * @param color ARGB color value to apply to the status bar
     */
    public static void setStatusBarColor(final int color) {
        if (KonyMain.mSDKVersion < 21) {
            return;
        }
        KonyMain.postToUiThread(new StatusBarColorTask(color));
    }
}
