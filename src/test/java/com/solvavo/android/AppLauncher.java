package com.solvavo.android;

import android.app.AlertDialog;

import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (see README): the application starts the runtime, the VM loads
 * assets/js/startup.js and KonyMain launches its main. Prints the runtime's log and any error
 * it reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		TestRuntime.launch();
		System.out.println("== runtime log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.startsWith("Kony") || item.tag.startsWith("JS")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("== error reported: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		System.out.println("== main ran: " + KonyJavaScriptVM.evaluate("typeof launched == 'undefined' ? false : launched", "launcher"));
	}
}
