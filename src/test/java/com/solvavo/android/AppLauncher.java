package com.solvavo.android;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (see README): the application starts the runtime, the VM loads
 * assets/js/startup.js and KonyMain launches its main. Prints the runtime's log, any error it
 * reported and the widget tree of the form shown, and, in Robolectric's native graphics mode, writes
 * the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		KonyMain activity = TestRuntime.launch();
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
		System.out.println("== form shown");
		print(activity.activeForm, "");
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			// only Robolectric's native graphics (x86_64 Linux, macOS) draws views
			System.out.println("== no screenshot: run with -Drobolectric.graphicsMode=NATIVE");
			return;
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + file.getAbsolutePath());
	}

	private static void print(LuaWidget widget, String indent) {
		if (widget == null) {
			System.out.println(indent + "(none)");
			return;
		}
		System.out.println(indent + widget.getPropertiesInfo());
		if (widget.getChildWidgets() != null) {
			for (LuaWidget child : widget.getChildWidgets()) {
				print(child, indent + "  ");
			}
		}
	}
}
