/*
 * Tests the slider through script. show builds one in a form of its own with the given properties
 * and returns the native SliderWidget, the first child of the widget's root view. One test sets a
 * value from script and then drags the thumb to 80% of the track. It checks that onSlide,
 * onSelection and selectedValue then agree. The other checks how values behave with a negative min
 * and a step.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slider made from script, shown in a form, its value set, read back and moved by the user. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

	private static SliderWidget show(String id, String props) {
		TestRuntime.eval("var " + id + " = new kony.ui.Slider({id: '" + id + "', " + props + "});"
				+ " var f" + id + " = new kony.ui.Form({id: 'f" + id + "'}); f" + id + ".add(" + id + "); f" + id + ".show()");
		return (SliderWidget) ((ViewGroup) ((LuaSlider) TestRuntime.eval(id)).getWidget()).getChildAt(0);
	}

	@Test
	public void userMovesTheThumbAndTheScriptHearsIt() throws Exception {
		TestRuntime.launch();
		SliderWidget slider = show("slUser", "min: 0, max: 100, selectedValue: 30, minLabel: 'low', maxLabel: 'high',"
				+ " onSlide: function(s, v) { slUser.slid = v; }, onSelection: function(s, v) { slUser.chosen = v; }");
		assertEquals(30.0, TestRuntime.eval("slUser.selectedValue"));
		TestRuntime.eval("slUser.selectedValue = 40");
		assertEquals(40, slider.getProgress());
		// The point 80% along the track between the paddings; with min 0 and max 100 the value
		// should come out near 80.
		float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.8f;
		long t = SystemClock.uptimeMillis();
		// The drag starts 40 px to the left of the target, so a real move happens before the up.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
		TestRuntime.idle();
		// The tolerance of 1 allows for pixel rounding in the touch position.
		assertEquals(80.0, ((Number) TestRuntime.eval("slUser.chosen")).doubleValue(), 1);
		assertEquals(TestRuntime.eval("slUser.chosen"), TestRuntime.eval("slUser.slid"));
		assertEquals(TestRuntime.eval("slUser.chosen"), TestRuntime.eval("slUser.selectedValue"));
	}

	@Test
	public void valueBelowZeroCountsFromMin() throws Exception {
		TestRuntime.launch();
		// With a negative min, selectedValue reads back as -5, unchanged.
		show("slNeg", "min: -10, max: 10, selectedValue: -5");
		assertEquals(-5.0, TestRuntime.eval("slNeg.selectedValue"));
		TestRuntime.eval("slNeg.step = 5; slNeg.selectedValue = 3");
		// With step 5 from min -10 the allowed values are -10, -5, 0, 5 and 10, and 3 is nearer to
		// 5 than to 0.
		assertEquals(5.0, TestRuntime.eval("slNeg.selectedValue"));
	}
}
