/*
 * Checks that script sets the status and navigation bar colours and the light status bar flag on
 * the activity's window, that each reset brings back the value the window had before, and that a
 * colour string that cannot be parsed is a script error with code 101.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.Window;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarLibraryTest {

	@Test
	public void statusBarColourAndLightBarAreSetFromScript() throws Exception {
		Window window = TestRuntime.launch().getWindow();
		// The window's colours are recorded before any script runs, so the reset calls can be
		// checked against them.
		int status = window.getStatusBarColor();
		int navigation = window.getNavigationBarColor();
		// A colour is accepted as a '#AARRGGBB' string or as a number, and both arrive as the same
		// ARGB int.
		TestRuntime.eval("kony.statusbar.setStatusBarColor('#FF112233'); kony.statusbar.setNavigationBarColor(0xFF445566);"
				+ " kony.statusbar.setLightStatusBar(true)");
		assertEquals(0xFF112233, window.getStatusBarColor());
		assertEquals(0xFF445566, window.getNavigationBarColor());
		// The light status bar is the only system UI flag that gets set, so the whole visibility
		// value equals it.
		assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility());
		TestRuntime.eval("kony.statusbar.resetStatusBarColor(); kony.statusbar.resetNavigationBarColor(); kony.statusbar.resetLightStatusBar()");
		assertEquals(status, window.getStatusBarColor());
		assertEquals(navigation, window.getNavigationBarColor());
		assertEquals(0, window.getDecorView().getSystemUiVisibility());
		assertEquals(101.0, TestRuntime.eval("try { kony.statusbar.setStatusBarColor('blue-ish') } catch (e) { e.code }"));
	}
}
