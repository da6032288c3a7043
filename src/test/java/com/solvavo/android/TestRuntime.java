package com.solvavo.android;

import android.os.Looper;

import com.solvavo.vmintf.KonyJavaScriptVM;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the runtime that the application started, an activity on it, and script runs. */
public final class TestRuntime {

	/** Waits until the VM that startup made has loaded the app's script. */
	public static void boot() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		long restart = System.currentTimeMillis() + 1000;
		boolean restarted = false;
		while (KonyMain.getVM() == null || !KonyMain.getVM().isReady()) {
			idle();
			if (!restarted && System.currentTimeMillis() > restart && KonyMain.getVM() instanceof KonyJavaScriptVM) {
				// Robolectric clears the main looper after each test: an earlier test that ended
				// before the VM's start ran there took that start with it.
				((KonyJavaScriptVM) KonyMain.getVM()).start();
				restarted = true;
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

	public static Object eval(String script) {
		Object result = KonyJavaScriptVM.evaluate(script, "test");
		idle();
		return result;
	}
}
