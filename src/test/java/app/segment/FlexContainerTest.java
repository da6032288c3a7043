/*
 * Builds flex containers and labels from script inside a launched app and checks the Android views
 * they become. show() adds a 100%-wide, 300dp-tall container to a new form, shows it, and returns
 * the FlexContainer2. Labels are placed from dp, percent, px, centre and right or bottom values,
 * and set again later. Text and skin changes show up in the inner TextView. add, addAt, remove and
 * removeAll keep the script list and child views in the same order. Animation search goes past a
 * nested container, and tap recognizers are added and removed by their ids.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.KonyScripts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flex containers and labels made by script, through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FlexContainerTest {

	private static FlexContainer2 show(String form, String flex) {
		TestRuntime.eval("var " + flex + " = new kony.ui.FlexContainer({id: '" + flex + "', width: '100%', height: '300dp'});"
				+ " var " + form + " = new kony.ui.Form({id: '" + form + "'}); " + form + ".add(" + flex + "); " + form + ".show()");
		return (FlexContainer2) KonyScripts.findForm(form).getChildWidget(flex);
	}

	private static int dp(int dp) {
		return (int) (dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	private static void assertFrame(FlexContainer2 flex, String id, int x, int y, int width, int height) {
		View view = flex.getChildWidget(id).getWidget();
		// The id is the assertion message, so a failure names the label; the frame is compared as
		// one "x,y WxH" string.
		assertEquals(id, x + "," + y + " " + width + "x" + height, view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
	}

	@Test
	public void labelsArePlacedByTheirFlexProperties() throws Exception {
		TestRuntime.launch();
		FlexContainer2 flex = show("frmPos", "flexPos");
		// Bare numbers such as top 100 and width 60 are expected as dp, while '10px' stays raw
		// pixels.
		TestRuntime.eval("flexPos.add(new kony.ui.Label({id: 'lbDp', text: 'a', left: '10dp', top: '20dp', width: '100dp', height: '40dp'}),"
				+ " new kony.ui.Label({id: 'lbPct', text: 'b', left: '10%', top: '10%', width: '50%', height: '20%'}),"
				+ " new kony.ui.Label({id: 'lbMid', text: 'c', centerX: '50%', top: 100, width: 60, height: 30}),"
				+ " new kony.ui.Label({id: 'lbEnd', text: 'd', right: '10px', bottom: '10dp', width: '50dp', height: '20dp'}))");
		View layout = flex.getWidget();
		int w = layout.getWidth();
		int h = layout.getHeight();
		assertEquals(dp(300), h);
		assertFrame(flex, "lbDp", dp(10), dp(20), dp(100), dp(40));
		// Percentages resolve against the container's size with integer division: 10% of width is
		// w / 10 and 20% of height is h / 5.
		assertFrame(flex, "lbPct", w / 10, h / 10, w / 2, h / 5);
		// centerX 50% puts the label's centre at w / 2, so its left is w / 2 minus half its 60dp
		// width.
		assertFrame(flex, "lbMid", w / 2 - dp(30), dp(100), dp(60), dp(30));
		// Right and bottom measure from the far edges: x is w - 10 px - 50dp and y is h - 10dp -
		// 20dp.
		assertFrame(flex, "lbEnd", w - 10 - dp(50), h - dp(10) - dp(20), dp(50), dp(20));
		// a flex property set later moves the label
		TestRuntime.eval("flexPos.lbDp.left = '30dp'; flexPos.lbDp.height = 50");
		assertFrame(flex, "lbDp", dp(30), dp(20), dp(100), dp(50));
	}

	@Test
	public void labelTextAndSkinSetByScriptAreShown() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var lbShow = new kony.ui.Label({id: 'lbShow', text: 'Before'}); var frmShow = new kony.ui.Form({id: 'frmShow'});"
				+ " frmShow.add(lbShow); frmShow.show(); lbShow.text = 'After'; lbShow.skin = {fontColor: 'ffff0000'}");
		View view = KonyScripts.findForm("frmShow").getChildWidget("lbShow").getWidget();
		// The label's widget is a ViewGroup whose first child is the TextView that shows the text.
		TextView label = (TextView) ((ViewGroup) view).getChildAt(0);
		assertEquals("After", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertTrue(label.isShown());
		assertEquals("After", TestRuntime.eval("lbShow.text"));
		TestRuntime.eval("lbShow.text = null");
		// Setting text to null shows an empty string.
		assertEquals("", label.getText().toString());
	}

	@Test
	public void libraryMethodsReachTheContainer() throws Exception {
		TestRuntime.launch();
		FlexContainer2 flex = show("frmLib", "flexLib");
		TestRuntime.eval("var lbLibA = new kony.ui.Label({id: 'lbLibA'}), lbLibB = new kony.ui.Label({id: 'lbLibB'});"
				+ " flexLib.add(lbLibA, lbLibB); flexLib.addAt(new kony.ui.Label({id: 'lbLibC'}), 0); flexLib.remove(lbLibA)");
		assertEquals("lbLibC,lbLibB", TestRuntime.eval("flexLib.widgets().map(function(w) { return w.id; }).join()"));
		assertEquals("lbLibB", TestRuntime.eval("flexLib.lbLibB.id"));
		ViewGroup layout = (ViewGroup) flex.getWidget();
		assertEquals(2, layout.getChildCount());
		assertEquals(flex.getChildWidget("lbLibC").getWidget(), layout.getChildAt(0));
		assertEquals(flex.getChildWidget("lbLibB").getWidget(), layout.getChildAt(1));
		TestRuntime.eval("flexLib.removeAll()");
		assertEquals(0, layout.getChildCount());
		assertEquals(0.0, TestRuntime.eval("flexLib.widgets().length"));
	}

	@Test
	public void animationAfterANestedContainerIsFound() throws Exception {
		TestRuntime.launch();
		FlexContainer2 flex = show("frmAnim", "flexAnim");
		TestRuntime.eval("flexAnim.add(new kony.ui.FlexContainer({id: 'flexInner'}), new kony.ui.Label({id: 'lbAnim'}))");
		// The animation is set on the label that comes after the nested flexInner, so the tree
		// search must go past the nested container.
		flex.getChildWidget("lbAnim").setAnimation(new WidgetAnimation2(flex.getChildWidget("lbAnim")), null, null);
		assertTrue(flex.hasAnimationInTree());
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 20 ms apart at the same point; idling afterwards lets the script
		// callback run before the log is read.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		TestRuntime.idle();
	}

	@Test
	public void tapRecognizerCallsTheScriptUntilRemoved() throws Exception {
		TestRuntime.launch();
		View layout = show("frmTap", "flexTap").getWidget();
		// The first recognizer on this container returns the id "1-0-0", and the callback receives
		// the widget and gestureType 1.
		assertEquals("1-0-0", TestRuntime.eval("var taps = []; var tapId = kony.gesture.setGestureRecognizer(flexTap, 1, {taps: 1},"
				+ " function(w, info) { taps.push(w.id + ' ' + info.gestureType); }); tapId"));
		tap(layout);
		assertEquals("flexTap 1", TestRuntime.eval("taps.join()"));
		TestRuntime.eval("kony.gesture.removeGestureRecognizer(flexTap, tapId)");
		tap(layout);
		assertEquals("flexTap 1", TestRuntime.eval("taps.join()"));
	}

	@Test
	public void recognizerAddedAfterARemovalGetsItsOwnId() throws Exception {
		TestRuntime.launch();
		View layout = show("frmTaps", "flexTaps").getWidget();
		// A and B are added, A is removed, C is added, and B is removed. Only "c" is logged, so C
		// got an id different from B's, and removing B left C in place.
		TestRuntime.eval("var hits = []; function rec(n) { return kony.gesture.setGestureRecognizer(flexTaps, 1, {taps: 1},"
				+ " function() { hits.push(n); }); } var idA = rec('a'), idB = rec('b');"
				+ " kony.gesture.removeGestureRecognizer(flexTaps, idA); rec('c'); kony.gesture.removeGestureRecognizer(flexTaps, idB)");
		tap(layout);
		assertEquals("c", TestRuntime.eval("hits.join()"));
	}
}
