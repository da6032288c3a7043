/*
 * Checks that a bottom sheet built from script shows a native container, follows the state that
 * script sets, and is dismissed. Its script callbacks are checked to fire in the order show,
 * expanded, collapsed, dismiss. After each step, settle advances the main looper by a second so
 * posted work and state changes finish before the test checks.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** A bottom sheet from script (kony.ui.BottomSheet): shown, its state changed, dismissed. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

	@Test
	public void sheetShowsItsLayoutChangesStateAndIsDismissedWithCallbacks() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var sheetLog = []; var sheetBox = new kony.ui.NativeContainer({id: 'sheetBox', height: 600});"
				+ " var sheet = new kony.ui.BottomSheet({peekHeight: 100,"
				+ " onShow: function(s) { sheetLog.push('show'); }, onExpanded: function(s) { sheetLog.push('expanded'); },"
				+ " onCollapsed: function(s) { sheetLog.push('collapsed'); }, onDismiss: function(s) { sheetLog.push('dismiss'); }});"
				+ " sheet.setLayout(sheetBox); sheet.show()");
		// settle() runs the main looper one second ahead, not only the tasks already due.
		settle();
		BottomSheet dialog = (BottomSheet) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The container's view is the sheet's layout, and being shown means it is attached inside
		// the visible dialog.
		View content = (View) TestRuntime.eval("sheetBox.getContainerView()");
		assertTrue(content.isShown());
		// The state is passed to script as BottomSheetBehavior's int constant, pasted into the
		// script text.
		TestRuntime.eval("sheet.setState(" + BottomSheetBehavior.STATE_EXPANDED + ")");
		settle();
		TestRuntime.eval("sheet.setState(" + BottomSheetBehavior.STATE_COLLAPSED + ")");
		settle();
		TestRuntime.eval("sheet.dismiss()");
		settle();
		assertFalse(dialog.isShowing());
		assertEquals("show,expanded,collapsed,dismiss", TestRuntime.eval("sheetLog.join()"));
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
