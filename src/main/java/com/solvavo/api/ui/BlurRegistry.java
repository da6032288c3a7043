package com.solvavo.api.ui;

import com.solvavo.android.SystemBarColors;

/**
 * Runtime-wide UI state: the number of live blur overlays, and the instance through which the
 * app's system bar settings are applied once the runtime has started. getInstance() is null before
 * init and after clear.
 */
public final class BlurRegistry {
	/** Blur views currently on screen; BlurOverlay counts them up and down. */
	public static int blurCount;

	private static BlurRegistry instance;

	public static void init(Object launchParams) {
		instance = new BlurRegistry();
	}

	public static BlurRegistry getInstance() {
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	/** The runtime is restarting: the blur views are gone with its forms. */
	public static void clearPending() {
		blurCount = 0;
	}

	public void updateStatusBarColor() {
		SystemBarColors.refreshStatusBarColor();
	}

	public void updateNavigationBarColor() {
		SystemBarColors.refreshNavigationBarColor();
	}

	public void updateLightStatusBar() {
		SystemBarColors.refreshLightStatusBar();
	}

	public void updateSystemUiFlags() {
		SystemBarColors.refreshSystemUiFlags();
	}
}
