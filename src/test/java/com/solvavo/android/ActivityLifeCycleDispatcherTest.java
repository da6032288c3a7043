/*
 * Checks that a listener added to KonyMain's static listener list hears the activity's pause and
 * resume, and stops hearing them once it has been removed.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleDispatcherTest {

	@Test
	public void listenerIsToldOfPauseAndResumeUntilRemoved() throws Exception {
		// boot waits until the VM has loaded the app's script, so the runtime is up before the
		// activity is built.
		TestRuntime.boot();
		final StringBuilder calls = new StringBuilder();
		KonyActivityLifeCycleListener listener = new KonyActivityLifeCycleListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
			public void onCreate(Bundle savedInstanceState) {
			}
			public void onDestroy() {
			}
			public void onNewIntent(Intent intent) {
			}
			public void onPause() {
				calls.append("pause ");
			}
			public void onRestart() {
			}
			public void onResume() {
				calls.append("resume ");
			}
			public void onStart() {
			}
			public void onStop() {
			}
		};
		KonyMain.addActivityLifeCycleListener(listener);
		// setup() creates, starts and resumes the activity, so the first "resume " comes from
		// here. pause().resume() then adds "pause resume ", and the pause after removal adds
		// nothing.
		ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
		controller.pause().resume();
		KonyMain.removeActivityLifeCycleListener(listener);
		controller.pause();
		assertEquals("resume pause resume ", calls.toString());
	}
}
