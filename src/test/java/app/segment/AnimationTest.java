/*
 * Runs widget animations started from script through kony.animation.animate and animateCSS, and
 * checks WidgetAnimation2's frame evaluation and fill-mode rules directly. Each script test uses
 * label() to build a fresh label inside a 400dp flex container on a shown form. It pauses the
 * choreographer, so frames advance only when run() idles the main looper in 16 ms steps. The test
 * then reads the view's geometry, alpha, skin or script-side properties. Callback order is
 * recorded in a per-label script array log<id>, filled by the functions cb<id> returns. The last
 * two tests skip script and build keyframes with key(), table() and list().
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.TreeMap;

/** The animation engines run on widgets from script (kony.animation), and the rules of their frames. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	/** A form with a flex container (400dp wide) holding a label; the label. */
	private static LuaWidget label(String id, String props) throws Exception {
		// The runtime is launched before any eval. The id prefixes every script global (fl, fm,
		// log, cb), so tests that share one runtime do not overwrite each other's variables.
		TestRuntime.launch();
		// cb<id>(name) returns a callback that pushes "name " plus w.id, or plus typeof w when w
		// has no id; a callback handed a plain object therefore logs "start object".
		TestRuntime.eval("var " + id + " = new kony.ui.Label({id: '" + id + "', text: 'x', " + props + "});"
				+ " var fl" + id + " = new kony.ui.FlexContainer({id: 'fl" + id + "', width: '400dp', height: '300dp'}); fl" + id + ".add(" + id + ");"
				+ " var fm" + id + " = new kony.ui.Form({id: 'fm" + id + "'}); fm" + id + ".add(fl" + id + "); fm" + id + ".show();"
				+ " var log" + id + " = []; function cb" + id + "(name) { return function(w) { log" + id + ".push(name + ' ' + (w.id || typeof w)); }; }");
		// frames now come only as run() moves the clock
		ShadowChoreographer.setPaused(true);
		// Looks up the form, then its container, by the ids built above, and returns the label's
		// LuaWidget.
		return ((FlexContainer2) KonyScripts.findForm("fm" + id).getChildWidget("fl" + id)).getChildWidget(id);
	}

	/** Moves the clock by ms, a frame at a time. */
	private static void run(long ms) {
		// Steps are whole frames, so a duration that is not a multiple of 16 rounds up: run(250)
		// idles 16 frames, which is 256 ms.
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/**
	 * Truncates to int, the same way the view sizes compared against it are whole pixels; dp(40)
	 * at density 1.5 is 60.
	 */
	private static int dp(float dp) {
		return (int) (dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * Packs left, top, width and height into one "x,y WxH" string, so a failing assertion shows
	 * all four numbers.
	 */
	private static String frame(View view) {
		return view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight();
	}

	@Test
	public void flexChildAnimatesToItsEndValuesWithCallbacks() throws Exception {
		LuaWidget lb = label("lbMove", "left: 0, top: 0, width: 50, height: 20");
		// One keyframe at 100% over 0.5 s. After 256 ms only the start callback has fired, and
		// left lies strictly between its start value 0 and dp(40).
		TestRuntime.eval("kony.animation.animate(lbMove, {100: {left: 40, top: '10%', width: 100, height: 60, opacity: 0.5}}, {duration: 0.5, fillMode: 0},"
				+ " {animationStart: cblbMove('start'), animationEnd: cblbMove('end')})");
		run(250);
		View view = lb.getWidget();
		assertEquals("start lbMove", TestRuntime.eval("loglbMove.join()"));
		float left = view.getLeft();
		assertEquals(true, left > 0 && left < dp(40));
		// 400 more ms brings the clock to 656 ms, past the 500 ms duration, so the end callback
		// has fired.
		run(400);
		assertEquals("start lbMove,end lbMove", TestRuntime.eval("loglbMove.join()"));
		// top '10%' of the 300dp container resolves to dp(30); width and height end at dp(100) and
		// dp(60).
		assertEquals(dp(40) + "," + dp(30) + " " + dp(100) + "x" + dp(60), frame(view));
		assertEquals(0.5f, view.getAlpha(), 0);
		// The script properties keep the values as written, a number for left and the string '10%'
		// for top.
		assertEquals("40 10%", TestRuntime.eval("lbMove.left + ' ' + lbMove.top"));
		assertEquals(null, lb.getAnimationObject());
	}

	@Test
	public void labelKeepsItsAnimatedBackground() throws Exception {
		LuaWidget lb = label("lbBg", "left: 0, top: 0, width: 50, height: 20, skin: {backgroundColor: 'ffffffff'}");
		// Animates the skin's background from white over 0.2 s; run(400) passes the end, and
		// fillMode 0 keeps the final colour on both the script side and the view's
		// GradientDrawable.
		TestRuntime.eval("kony.animation.animate(lbBg, {100: {backgroundColor: 'ff0000ff'}}, {duration: 0.2, fillMode: 0})");
		run(400);
		assertEquals("ff0000ff", TestRuntime.eval("lbBg.backgroundColor"));
		assertEquals(0xff0000ff, ((GradientDrawable) lb.getWidget().getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void alternateIterationsEndAsTheFillModeSays() throws Exception {
		LuaWidget lb = label("lbAlt", "left: 10, top: 0, width: 50, height: 20");
		// Starts at left 10, runs 0 to 80 twice with direction 2 over 0.2 s each; at 304 ms one
		// iteration callback has fired and the label is still away from 0.
		TestRuntime.eval("kony.animation.animate(lbAlt, {0: {left: 0}, 100: {left: 80}}, {duration: 0.2, iterationCount: 2, direction: 2, fillMode: 0},"
				+ " {animationIterationEnd: cblbAlt('iteration'), animationEnd: cblbAlt('end')})");
		run(300);
		assertEquals("iteration lbAlt", TestRuntime.eval("loglbAlt.join()"));
		assertEquals(true, lb.getWidget().getLeft() > 0);
		run(300);
		// two alternating passes end at the first keyframe, and forwards fill keeps it
		assertEquals("iteration lbAlt,end lbAlt", TestRuntime.eval("loglbAlt.join()"));
		assertEquals(0, lb.getWidget().getLeft());
		// The script property is written back as the number 0.0, not only the view.
		assertEquals(0.0, TestRuntime.eval("lbAlt.left"));
		// without a fill mode the widget goes back to where it was
		TestRuntime.eval("kony.animation.animate(lbAlt, {100: {left: 80}}, {duration: 0.2, fillMode: 3})");
		// The earlier run left the label at 0, so ending at 0 here shows it returned instead of
		// staying at 80.
		run(400);
		assertEquals(0, lb.getWidget().getLeft());
	}

	@Test
	public void transformIsAppliedToTheView() throws Exception {
		LuaWidget lb = label("lbTurn", "left: 0, top: 0, width: 50, height: 20");
		// anchorPoint x 0, y 1 becomes the pivot: pivotX 0 and pivotY equal to the view's full
		// height. The translations are given in dp and read back in pixels.
		TestRuntime.eval("kony.animation.animate(lbTurn, {100: {transform: {rotation: 90, scaleX: 2, scaleY: 3, translateX: 10, translateY: 5},"
				+ " anchorPoint: {x: 0, y: 1}}}, {duration: 0.2, fillMode: 0})");
		run(400);
		View view = lb.getWidget();
		assertEquals("90.0 2.0 3.0 " + (float) dp(10) + " " + (float) dp(5) + " 0.0 " + (float) view.getHeight(), view.getRotation() + " " + view.getScaleX() + " "
				+ view.getScaleY() + " " + view.getTranslationX() + " " + view.getTranslationY() + " " + view.getPivotX() + " " + view.getPivotY());
	}

	@Test
	public void cssEngineRunsOnAWidgetWithItsCallbacks() throws Exception {
		LuaWidget lb = label("lbCss", "left: 0, top: 0, width: 50, height: 20");
		TestRuntime.eval("kony.animation.animateCSS(lbCss, {0: {left: 0}, 100: {left: 50}}, {duration: 0.2, timingFunction: 1},"
				+ " {animationStart: cblbCss('start'), animationEnd: cblbCss('end')})");
		View view = lb.getWidget();
		run(100);
		// This engine hands its callbacks a non-widget argument, so the log shows "object" instead
		// of the id.
		assertEquals("start object", TestRuntime.eval("loglbCss.join()"));
		Transformation t = new Transformation();
		// Reads the running Animation's matrix at the current animation time, 112 ms into 200 ms,
		// and expects its X translation strictly between 0 and dp(200).
		view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals("" + m[Matrix.MTRANS_X], true, m[Matrix.MTRANS_X] > 0 && m[Matrix.MTRANS_X] < dp(200));
		run(300);
		assertEquals("start object,end object", TestRuntime.eval("loglbCss.join()"));
		// forwards fill: the view stays at the last keyframe
		assertEquals(-dp(400) / 2, view.getScrollX());
		assertEquals(null, lb.getAnimationObject());
	}

	@Test
	public void cssScaleKeepsFractionalFactors() throws Exception {
		LuaWidget lb = label("lbScale", "left: 0, top: 0, width: 50, height: 20");
		// At 112 ms of 200 the X scale is expected within 0.1 of 1, between the 0.5 and 1.5
		// keyframes, so fractional factors are not rounded to whole numbers.
		TestRuntime.eval("kony.animation.animateCSS(lbScale, {0: {scaleX: 0.5}, 100: {scaleX: 1.5}}, {duration: 0.2})");
		run(100);
		Transformation t = new Transformation();
		lb.getWidget().getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(1f, m[Matrix.MSCALE_X], 0.1f);
	}

	@Test
	public void cssScrollYFillKeepsScrollX() throws Exception {
		LuaWidget lb = label("lbScroll", "left: 0, top: 0, width: 50, height: 20");
		TestRuntime.eval("kony.animation.animateCSS(lbScroll, {0: {scrollY: 0}, 100: {scrollY: 50}}, {duration: 0.2, fillMode: 0})");
		run(400);
		View view = lb.getWidget();
		// After the fill, scrollX stays 0 while scrollY holds the expected -dp(150) - dp(20).
		assertEquals("0 " + (-dp(150) - dp(20)), view.getScrollX() + " " + view.getScrollY());
	}

	private static AnimationKeyframe key(int property, Object value) {
		// String and LuaTable values use the four-argument constructor with false; every other
		// value uses the three-argument one. Both start at offset 0.
		return value instanceof String || value instanceof LuaTable ? new AnimationKeyframe(property, value, 0, false) : new AnimationKeyframe(property, value, 0);
	}

	/**
	 * Takes alternating keys and values, so it needs an even count; an odd count makes
	 * keysAndValues[i + 1] throw.
	 */
	private static LuaTable table(Object... keysAndValues) {
		LuaTable t = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			t.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return t;
	}

	private static LuaTable list(Object... values) {
		LuaTable t = new LuaTable();
		for (Object v : values) {
			t.add(v);
		}
		return t;
	}

	@Test
	public void framesFollowTheEngineRules() throws Exception {
		LuaWidget lb = label("lbRule", "left: 0, top: 0, width: 50, height: 20");
		WidgetAnimation2 animation = new WidgetAnimation2(lb);
		animation.view = lb.getWidget();
		// The inner evaluator is bound to the label, and animation.view is set first so evaluate()
		// has a view to write to.
		WidgetAnimation2.PropertyEvaluator frame = animation.new PropertyEvaluator(lb);
		TransformState from = new TransformState(true), to = new TransformState(true);
		from.rotation = 350;
		to.rotation = 10;
		// Halfway from 350 to 10 gives 360, not 180, so rotation crosses 0 by the short way.
		frame.evaluate(0.5f, key(7, from), key(7, to));
		assertEquals(360f, lb.getWidget().getRotation(), 0);
		frame.evaluate(0.5f, key(29, "FF000000"), key(29, "FFFFFFFF"));
		// Each channel goes from 0x00 to 0xFF; at 0.5 that is 0x7F, so the midpoint is truncated.
		assertEquals(0xFF7F7F7F, lb.widgetSkin.getBackgroundColor());
		frame.evaluate(0.5f, key(32, 2), key(32, 5));
		frame.evaluate(0.5f, key(34, 4), key(34, 9));
		// 2 to 5 gives 3.5 and 4 to 9 gives 6.5; both read back truncated, as 3 and 6.
		assertEquals("3 6", lb.widgetSkin.getBorderWidth() + " " + lb.widgetSkin.getCornerRadius());
		frame.evaluate(0.5f, key(28, 2), key(28, 6));
		assertEquals(4, lb.flexParams.zIndex);
		frame.evaluate(0.5f, key(30, table("x", 0.0, "y", 0.0)), key(30, table("x", 1.0, "y", 0.0)));
		// Anchor x moving from 0 to 1 at half puts the pivot at half the measured width.
		assertEquals(lb.getWidget().getMeasuredWidth() / 2f, lb.getWidget().getPivotX(), 0);
		try {
			// Gradients whose colorStops counts differ (two against three) cannot be blended, and
			// evaluate throws LuaError 605.
			frame.evaluate(0.5f, key(29, table("colors", list("FF000000", "FFFFFFFF"), "colorStops", list(0.0, 1.0))),
					key(29, table("colors", list("FF000000", "FFFFFFFF"), "colorStops", list(0.0, 0.5, 1.0))));
			fail();
		} catch (LuaError e) {
			assertEquals(605, e.getErrorCode());
		}
	}

	@Test
	public void fillModeFollowsTheDirectionAndCount() throws Exception {
		LuaWidget lb = label("lbFill", "left: 0, top: 0, width: 50, height: 20");
		// Track for property 4 maps percent to keyframes: 0% holds 0.0 and 100% holds 50.0,
		// percent / 2.
		SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> tracks = new SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>>();
		tracks.put(4, new TreeMap<Float, SparseArray<AnimationKeyframe>>());
		for (float percent : new float[] {0, 100}) {
			SparseArray<AnimationKeyframe> at = new SparseArray<AnimationKeyframe>();
			at.put(4, key(4, (double) percent / 2));
			tracks.get(4).put(percent, at);
		}
		WidgetAnimation2 animation = new WidgetAnimation2(lb);
		animation.fillMode = 0;
		animation.iterationCount = 3;
		animation.direction = 2;
		// With fillMode 0 and three iterations, direction 2 writes the 100% value 50.0 to the
		// script's left, and direction 3 writes the 0% value 0.0.
		animation.applyFillMode(tracks);
		assertEquals(50.0, lb.getTable("left"));
		animation.direction = 3;
		animation.applyFillMode(tracks);
		assertEquals(0.0, lb.getTable("left"));
	}
}
