package com.solvavo.api;

import android.graphics.Color;

import com.solvavo.android.SystemBarColors;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * The app's system bars (kony.statusbar): status and navigation bar colours (an ARGB number or a
 * "#AARRGGBB" string), the light status bar and the system UI mode (1 to 19), each set as an
 * override through SystemBarColors or reset. No text of the runtime names the script functions;
 * they take SystemBarColors' own names.
 */
public final class StatusBarLibrary implements Library {
	private static final String[] methodNames = {"setStatusBarColor", "resetStatusBarColor",
			"setNavigationBarColor", "resetNavigationBarColor", "setLightStatusBar", "resetLightStatusBar",
			"setSystemUiFlags", "resetSystemUiFlags"};

	@Override
	public Object[] execute(int index, Object[] args) {
		switch (index) {
		case 1:
			SystemBarColors.resetStatusBarColor();
			return null;
		case 3:
			SystemBarColors.resetNavigationBarColor();
			return null;
		case 5:
			SystemBarColors.resetLightStatusBar();
			return null;
		case 7:
			SystemBarColors.resetSystemUiFlags();
			return null;
		}
		if (args.length < 1) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.statusbar." + methodNames[index] + "()");
		}
		try {
			if (index == 0) {
				SystemBarColors.setStatusBarColorOverride(toColor(args[0]));
			} else if (index == 2) {
				SystemBarColors.setNavigationBarColorOverride(toColor(args[0]));
			} else if (index == 4) {
				SystemBarColors.setLightStatusBarOverride((Boolean) args[0]);
			} else if (index == 6) {
				SystemBarColors.setSystemUiFlagsOverride(((Number) args[0]).intValue());
			}
		} catch (ClassCastException | IllegalArgumentException e) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.statusbar." + methodNames[index] + "()");
		}
		return null;
	}

	private static int toColor(Object value) {
		return value instanceof String ? Color.parseColor((String) value) : (int) ((Number) value).longValue();
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.statusbar";
	}
}
