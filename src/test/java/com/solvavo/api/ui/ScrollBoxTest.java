/*
 * Tests the scroll box. show builds one 100 tall, holding two 300 by 600 sliders, and returns the
 * native ScrollContainerView. drag sends a down, two moves and an up to a view. run evaluates
 * script and then advances the main looper one second, so animated scrolls finish. Native pixel
 * offsets are compared with the script's contentOffset after conversion through
 * DrawableSource.dpToPx.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The scroll box made from script, shown in a form, scrolled by the user and by the script. */
@RunWith(RobolectricTestRunner.class)
public class ScrollBoxTest {

	/**
	 * direction is one of ScrollContainerView's SCROLL_ constants, written into scrollDirection as
	 * a number.
	 */
	private static ScrollContainerView show(String id, int direction) {
		TestRuntime.eval("var " + id + " = new kony.ui.ScrollBox({id: '" + id + "', height: 100, scrollDirection: " + direction + ","
				+ " onScrolling: function(b) { " + id + ".moved = b.id; }});"
				+ id + ".add(new kony.ui.Slider({height: 300, width: 600}), new kony.ui.Slider({height: 300, width: 600}));"
				+ "var f" + id + " = new kony.ui.Form({id: 'f" + id + "'}); f" + id + ".add(" + id + "); f" + id + ".show()");
		// The container is reached as the parent of the first child widget's view.
		return (ScrollContainerView) ((LuaScrollBox) TestRuntime.eval(id)).getChildWidgets().get(0).getWidget().getParent();
	}

	/**
	 * Moves the finger from fromY to toY over 30 ms, with the midpoint as an extra move, then
	 * idles so onScrolling reaches the script.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		TestRuntime.idle();
	}

	@Test
	public void userScrollReachesTheScriptAndTheOffsetIsReadBack() throws Exception {
		TestRuntime.launch();
		ScrollContainerView box = show("sbUser", ScrollContainerView.SCROLL_VERTICAL);
		assertTrue(box.getScrollView().isShown());
		drag(box.getScrollView(), 200, 100);
		assertEquals("sbUser", TestRuntime.eval("sbUser.moved"));
		// The script's offset converted to pixels must match the native offset within 2 px,
		// allowing for rounding in the conversion.
		assertEquals(box.getScrollOffsetY(), DrawableSource.dpToPx(((Number) TestRuntime.eval("sbUser.contentOffset.y")).intValue()), 2);
		assertTrue(box.getScrollOffsetY() > 0);
		TestRuntime.eval("sbUser.contentOffset = {x: 0, y: 20}");
		// An offset set from script reads back as the same value, within 1.
		assertEquals(20.0, ((Number) TestRuntime.eval("sbUser.contentOffset.y")).doubleValue(), 1);
	}

	private static void run(String script) {
		TestRuntime.eval(script);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void scrollToEndMovesAlongTheBoxDirection() throws Exception {
		TestRuntime.launch();
		ScrollContainerView vertical = show("sbEndV", ScrollContainerView.SCROLL_VERTICAL);
		run("sbEndV.scrollToEnd()");
		// The expected end offset is the container's height minus the scroll view's height, and
		// the other axis stays at 0.
		assertEquals(vertical.getHeight() - vertical.getScrollView().getHeight(), vertical.getScrollOffsetY());
		assertEquals(0, vertical.getScrollOffsetX());
		run("sbEndV.scrollToBeginning()");
		assertEquals(0, vertical.getScrollOffsetY());
		ScrollContainerView horizontal = show("sbEndH", ScrollContainerView.SCROLL_HORIZONTAL);
		run("sbEndH.scrollToEnd()");
		assertEquals(horizontal.getWidth() - horizontal.getScrollView().getWidth(), horizontal.getScrollOffsetX());
		assertEquals(0, horizontal.getScrollOffsetY());
	}
}
