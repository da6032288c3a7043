/*
 * Shows toasts from script and checks the latest toast that Robolectric recorded: its text,
 * duration and gravity. It also checks that a non-numeric duration causes no script error and
 * falls back to a short toast.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.Toast;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The toast made and shown from script. */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

	@Test
	public void toastFromScriptShowsItsTextWhereAsked() throws Exception {
		TestRuntime.launch();
		// The assertions below expect duration 1 to give LENGTH_LONG and gravity 9 to give bottom
		// right.
		TestRuntime.eval("var tsShow = new kony.ui.Toast({text: 'Saved', duration: 1, alignConfig: {gravity: 9}}); tsShow.show()");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, toast.getGravity());
		// Changing the text and showing again records a new latest toast that carries the new
		// text.
		TestRuntime.eval("tsShow.text = 'Sent'; tsShow.show()");
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void durationThatIsNoNumberGivesAShortToast() throws Exception {
		TestRuntime.launch();
		assertEquals("none", TestRuntime.eval("var tsErr = 'none'; try { var tsLong = new kony.ui.Toast({text: 'A', duration: 'long'});"
				+ " tsLong.duration = 'longer'; tsLong.show(); } catch (e) { tsErr = e.code; } tsErr"));
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
