package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The carousel made from script, shown in a form, its item set and read back, and swiped by the user. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

	@Test
	public void userSwipesToTheNextItem() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var csSwipe = new kony.ui.Carousel({id: 'csSwipe', masterData: ['one', 'two', 'three'], selectedIndex: 2, width: 200, height: 60});"
				+ " var fcsSwipe = new kony.ui.Form({id: 'fcsSwipe'}); fcsSwipe.add(csSwipe); fcsSwipe.show()");
		assertEquals(2.0, TestRuntime.eval("csSwipe.selectedIndex"));
		TestRuntime.eval("csSwipe.selectedIndex = 0");
		SlotViewV2 slot = (SlotViewV2) ((ViewGroup) ((LuaCarousel) TestRuntime.eval("csSwipe")).getWidget()).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// a slow drag to the left by one step's travel
		float[] xs = {150, 130, 130};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			slot.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, xs[i], 30, 0));
		}
		TestRuntime.idle();
		assertEquals(1.0, TestRuntime.eval("csSwipe.selectedIndex"));
	}
}
