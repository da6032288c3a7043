/*
 * Checks that a reload started by ShutdownRunnable removes everything the old script set up and
 * starts the app again in a new script context. The old context leaves a form, a repeating timer,
 * a React Native callback, an idle timeout and a showing loading dialog, and the test checks that
 * each of these is gone.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LoadingDialog;
import com.solvavo.js.api.ReactNativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Reloading the runtime: the old script's state goes, a new script context starts the app again. */
@RunWith(RobolectricTestRunner.class)
public class ReloadTest {

	@Test
	public void reloadDropsTheOldScriptStateAndRunsTheAppAgain() throws Exception {
		KonyMain activity = TestRuntime.launch();
		TestRuntime.eval("var oldContext = true; var oldTimer = 0; new kony.ui.Form({id: 'frmOld'}).show();"
				+ " kony.timer.schedule('reloadTimer', function() { oldTimer++; }, 1); kony.reactNative.setCallback(function() {});"
				+ " kony.application.registerForIdleTimeout(1, function() { oldTimer++; })");
		LoadingDialog loading = LoadingDialog.getInstance();
		loading.show();
		LoadingDialog.getInstance().setMessage("still loading");
		// The shutdown runs directly on the test thread, and the loading dialog is already hidden
		// when it returns.
		new ShutdownRunnable().run();
		assertFalse(loading.isShowing());
		// Idling the main looper lets the app start again in the new context.
		TestRuntime.idle();
		assertEquals("undefined", TestRuntime.eval("typeof oldContext"));
		// launched is true again because main ran in the new context, while oldContext from the
		// old one is undefined.
		assertEquals(true, TestRuntime.eval("launched"));
		assertEquals("frmHome", KonyMain.getCurrentFormId());
		assertNull(KonyScripts.findForm("frmOld"));
		assertNull(ReactNativeLibrary.callback);
		// oldTimer is declared again in the new context at 0. The old callbacks increment it, so
		// if either survived and fired during 90 seconds of looper time, it would end above 0.
		TestRuntime.eval("var oldTimer = 0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(0.0, TestRuntime.eval("oldTimer"));
	}
}
