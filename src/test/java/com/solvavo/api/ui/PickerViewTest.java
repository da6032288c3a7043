/*
 * Tests the wheel picker. show builds a seven-item picker in a form of its own and returns the
 * native WheelView. touch feeds a gesture made of vertical positions, then runs the looper for two
 * seconds so scrolling and settling finish. The script's onSelection copies the selected index
 * into a 'picked' property, which the tests read to see where the wheel stopped.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The picker wheel made from script, shown in a form, turned by the script and spun or tapped by the user. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

	/**
	 * props is placed after masterData and before onSelection in the constructor's object literal,
	 * so it must be a valid list of properties.
	 */
	private static WheelView show(String id, String props) {
		TestRuntime.eval("var " + id + " = new kony.ui.PickerView({id: '" + id + "', masterData: ['a', 'b', 'c', 'd', 'e', 'f', 'g'], " + props
				+ ", onSelection: function(p) { " + id + ".picked = p.selectedIndex; }}); var f" + id + " = new kony.ui.Form({id: 'f" + id + "'});"
				+ " f" + id + ".add(" + id + "); f" + id + ".show()");
		return (WheelView) ((LuaPickerView) TestRuntime.eval(id)).getWidget();
	}

	/**
	 * The first y becomes ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE, 100 ms apart
	 * at x 10; a single y sends only a down.
	 */
	private static void touch(WheelView wheel, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, 10, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void userSpinsTheWheelAndTheScriptHearsWhereItStops() throws Exception {
		TestRuntime.launch();
		WheelView wheel = show("pvSpin", "selectedIndex: 1");
		assertEquals(1.0, TestRuntime.eval("pvSpin.selectedIndex"));
		int row = wheel.itemHeight;
		// Rows are itemHeight tall, so 2.5 rows is the centre of the third row, child 2, which is
		// the row read back as the selection.
		float mid = 2.5f * row;
		// A slow drag up by 2.2 rows, starting from index 1, settles on index 3, 'd'.
		touch(wheel, mid, mid - row * 0.5f, mid - row, mid - row * 1.5f, mid - row * 2.2f, mid - row * 2.2f);
		assertEquals(3.0, TestRuntime.eval("pvSpin.picked"));
		assertEquals("d", ((android.widget.TextView) wheel.getChildAt(2)).getText().toString());
	}

	@Test
	public void aFastDragMovesEveryRowItCrosses() throws Exception {
		TestRuntime.launch();
		WheelView wheel = show("pvFast", "selectedIndex: 1");
		float mid = 2.5f * wheel.itemHeight;
		// The move to end jumps two rows in a single 100 ms step, and the wheel must still advance
		// by two, from 1 to 3.
		float end = mid - wheel.itemHeight * 2.5f;
		touch(wheel, mid, mid - wheel.itemHeight * 0.5f, end, end, end, end);
		assertEquals(3.0, TestRuntime.eval("pvFast.picked"));
	}

	@Test
	public void tapsOnACircularWheelSelectAndNotifyEveryItem() throws Exception {
		TestRuntime.launch();
		WheelView wheel = show("pvTap", "circular: true, selectedIndex: 5");
		// rows show f, g, a: the bottom row is item 0 past the list's end
		float bottom = 4.5f * wheel.itemHeight;
		// 4.5 rows is the centre of the fifth, bottom row; a down and an up at the same point make
		// a tap.
		touch(wheel, bottom, bottom);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Tapping the row that shows 'a' selects index 0 and reports it through onSelection.
		assertEquals(0, wheel.getSelectedIndex());
		assertEquals(0.0, TestRuntime.eval("pvTap.picked"));
		// now f, g, a, b, c: g is one of the last items, which a circular wheel reports too
		float second = 1.5f * wheel.itemHeight;
		touch(wheel, second, second);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second row now holds 'g', index 6, and a tap on it is reported.
		assertEquals(6.0, TestRuntime.eval("pvTap.picked"));
	}
}
