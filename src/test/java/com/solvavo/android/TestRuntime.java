package com.solvavo.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.solvavo.vmintf.KonyJavaScriptVM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the runtime that the application started, an activity on it, and script runs. */
public final class TestRuntime {

	/** Waits until the VM that startup made has loaded the app's script. */
	public static void boot() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		boolean checked = false;
		while (KonyMain.getVM() == null || !KonyMain.getVM().isReady()) {
			idle();
			if (!checked && KonyMain.getHandler() != null && KonyMain.getVM() instanceof KonyJavaScriptVM) {
				// Once the runtime thread has handled its first message, the VM's start is on the main
				// looper, and runtimeIdle runs it, unless an earlier test ended before it ran there:
				// Robolectric clears the main looper after each test, and that start went with it.
				runtimeIdle();
				if (!KonyMain.getVM().isReady()) {
					((KonyJavaScriptVM) KonyMain.getVM()).start();
				}
				checked = true;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the runtime did not start");
			}
			Thread.sleep(5);
		}
	}

	public static KonyMain launch() throws InterruptedException {
		boot();
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the runtime thread has done what was posted to it, then runs the main looper. */
	public static void runtimeIdle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		KonyMain.getHandler().post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
		idle();
	}

	/** A fix at lat/lon from the device's location provider, taken now. */
	public static void fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	public static Object eval(String script) {
		Object result = KonyJavaScriptVM.evaluate(script, "test");
		idle();
		return result;
	}
}
