package com.solvavo.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (see README): the application starts the runtime, the VM loads
 * assets/js/startup.js and KonyMain launches its main. The app runs for -Dapp.seconds (3 unless
 * given) of real time, Robolectric's clock moving with it, while the launcher plays the device's
 * part: a user who allows the permissions the manifest asks for, the device's key store, mounted
 * external storage, alarms that fire when due and, with -Dapp.location=LAT,LON, a GPS that gives
 * that fix each second. Then it prints the runtime's log, any error it reported and the widget tree
 * of the form shown, and, in Robolectric's native graphics mode, writes the screen to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		AndroidKeyStoreProvider.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		String location = System.getProperty("app.location");
		if (location != null) {
			fix(location);
		}
		KonyMain activity = TestRuntime.launch();
		long now = System.currentTimeMillis();
		long end = now + (long) (Double.parseDouble(System.getProperty("app.seconds", "3")) * 1000);
		long nextFix = now + 1000;
		while (now < end) {
			Thread.sleep(10);
			long then = now;
			now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				// fired here: Robolectric's own auto schedule reads every trigger time as elapsed time
				boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
				if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
					alarms.fireAlarm(alarm);
				}
			}
			if (location != null && now >= nextFix) {
				fix(location);
				nextFix += 1000;
			}
		}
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

	/** The device's location providers report the fix "LAT,LON". */
	private static void fix(String latLon) {
		String[] parts = latLon.split(",");
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			TestRuntime.fix(provider, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		}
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
