/*
 * Tests three activity helpers against Robolectric's paused main looper, advancing fake time with
 * idleFor. The script idle timeout restarts on user interaction, fires once, and is cancelled by
 * unregistering. A picked date is handed to the script, and the next picker opens on it. A
 * finished video is removed from the activity's layout.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.VideoView;

import com.solvavo.api.ui.KonyScripts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The activity's helpers: idle timeout, date picker, video end. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelpersTest {

	private static void advance(int seconds) {
		// Runs every main looper task due within the given seconds of fake time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void idleTimeoutFiresOnceAfterTheLastInteraction() throws Exception {
		KonyMain activity = TestRuntime.launch();
		TestRuntime.eval("var idled = 0; kony.application.registerForIdleTimeout(1, function() { idled++; })");
		advance(40);
		activity.onUserInteraction();
		// After onUserInteraction, 40 more seconds are not enough, although 80 s have passed since
		// registration.
		advance(40);
		assertEquals(0.0, TestRuntime.eval("idled"));
		// 70 s after the last interaction the callback has run.
		advance(30);
		assertEquals(1.0, TestRuntime.eval("idled"));
		// The timeout fires only once; it does not repeat while time goes on without interaction.
		advance(120);
		assertEquals(1.0, TestRuntime.eval("idled"));
		// Unregistering right after registering cancels the pending timeout.
		TestRuntime.eval("kony.application.registerForIdleTimeout(1, function() { idled++; }); kony.application.unregisterForIdleTimeout()");
		advance(120);
		assertEquals(1.0, TestRuntime.eval("idled"));
	}

	@Test
	public void datePickedReachesTheScriptAndTheNextPickerStartsThere() throws Exception {
		KonyMain activity = TestRuntime.launch();
		TestRuntime.eval("var picked; function datePicked(y, m, d) { picked = y + '-' + m + '-' + d; }");
		DatePickerDialog.OnDateSetListener toScript = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Script numbers are doubles, so the picked parts are cast before the call.
				KonyScripts.callFunction(KonyMain.getVM().getFunction("datePicked"), (double) year, (double) month, (double) dayOfMonth);
			}
		};
		activity.showDatePicker(toScript);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, 1, 29);
		// Pressing the positive button hands the picked values, with the DatePicker's zero-based
		// month, to the listener.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		TestRuntime.idle();
		assertEquals("2024-1-29", TestRuntime.eval("picked"));
		activity.showDatePicker(toScript);
		DatePicker next = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The second picker opens on the values picked last.
		assertEquals("2024-1-29", next.getYear() + "-" + next.getMonth() + "-" + next.getDayOfMonth());
	}

	@Test
	public void endedVideoLeavesTheScreen() throws Exception {
		KonyMain activity = TestRuntime.launch();
		VideoView video = new VideoView(activity);
		activity.videoView = video;
		activity.rootLayout.addView(video);
		// The MediaPlayer argument is null here; the listener removes the view and clears the
		// field all the same.
		new VideoCompletionListener(activity).onCompletion(null);
		assertNull(activity.videoView);
		assertNull(video.getParent());
	}
}
