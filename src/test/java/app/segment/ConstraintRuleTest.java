/*
 * Checks flex unit parsing and three placing rules directly against a fixed Host, without Android
 * laying out any views. Host reports a 400 x 800 px container with no children, and it measures a
 * child as the size part of its frame specs. Each case fills ChildLayoutParams with px() values
 * and runs measure or captureBounds. It then reads the frame or measured edges that the rule
 * wrote. The flow rules take the previous sibling from sibling(), or null for the first child.
 */
package app.segment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The placing rules of flex containers and their unit values, with the worked examples of their docs. */
@RunWith(RobolectricTestRunner.class)
public class ConstraintRuleTest {
	private static final long PX = ConstraintLayout.FlexMath.PX;

	/** A container 400 x 800 px whose children measure as their specs say (or 0). */
	private static final class Host implements FlexLayoutHost {
		@Override
		public int[] measureChildBounds(View child, ConstraintLayout.ChildLayoutParams params) {
			// Reads only the size part of the frame specs, so a child with unset specs measures 0
			// x 0.
			return new int[] {View.MeasureSpec.getSize(params.frame.width), View.MeasureSpec.getSize(params.frame.height)};
		}

		@Override
		public View getChildAt(int index) {
			return null;
		}

		@Override
		public int getChildCount() {
			return 0;
		}

		@Override
		public int getContainerWidth() {
			return 400;
		}

		@Override
		public int getPaddingHorizontal() {
			return 400;
		}

		@Override
		public int getContainerBottomEdge() {
			return 800;
		}

		@Override
		public int getContainerHeight() {
			return 800;
		}

		@Override
		public long getFrameTime() {
			return ConstraintLayout.FlexMath.DEFAULT;
		}
	}

	// a test that ends while the runtime is still starting leaves the next one without it
	@Before
	public void started() throws Exception {
		// Booting before each test gives every case a runtime, which parseDimension's dp
		// conversion reads its display density from.
		TestRuntime.boot();
	}

	private static long px(double v) {
		// Tags the number with the pixel unit, so the rules treat px(150) as 150 px and not as a
		// percentage or dp.
		return ConstraintLayout.FlexMath.toFlexValue(v, PX);
	}

	private static ConstraintLayout.ChildLayoutParams params() {
		// A fresh params object for each case keeps edges set in one case out of the next.
		return new ConstraintLayout.ChildLayoutParams(0, 0);
	}

	/**
	 * Only the frame's x, width and horizontal margins are set; the flow rules read these from the
	 * previous sibling.
	 */
	private static View sibling(int x, int width, int leftMargin, int rightMargin) {
		View view = new View(KonyMain.getAppContext());
		ConstraintLayout.ChildLayoutParams p = params();
		p.frame.x = x;
		p.frame.width = width;
		p.frame.leftMargin = leftMargin;
		p.frame.rightMargin = rightMargin;
		view.setLayoutParams(p);
		return view;
	}

	@Test
	public void flexValuesKeepTheirUnits() {
		float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
		// 25% of 400 is 100, 12.5px stays 12.5, and " 10DP " is trimmed and read without regard to
		// case as 10 dp.
		assertEquals(100f, ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension("25%"), PX, 400), 0);
		assertEquals(12.5f, ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension("12.5px"), PX, 400), 0);
		assertEquals(10 * density, ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(" 10DP "), PX, 400), 0.001);
		// a number takes the container's unit
		assertEquals(30f, ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(30.0), PX, 400), 0);
		// An unknown unit word and null both give UNSET, not an error.
		assertEquals(ConstraintLayout.FlexMath.UNSET, ConstraintLayout.FlexMath.parseDimension("wide"));
		assertEquals(ConstraintLayout.FlexMath.UNSET, ConstraintLayout.FlexMath.parseDimension(null));
	}

	@Test
	public void freeFormSizesAndPlacesFromEdgesAndCentre() {
		Host host = new Host();
		ConstraintRule rule = ConstraintRule.getInstance(1);
		ConstraintLayout.ChildLayoutParams p = params();
		// centre 200 and left 150 give width 100, placed at 150
		p.flexCenterX = px(200);
		p.flexLeft = px(150);
		p.flexTop = px(10);
		p.flexHeight = px(20);
		rule.measure(host, new View(KonyMain.getAppContext()), p);
		assertEquals(150, p.frame.x);
		assertEquals(100, p.frame.width);
		// With width 100 placed at 150, the right distance is 400 - 150 - 100 = 150, and the
		// bottom is 800 - 10 - 20 = 770.
		assertEquals(150, p.measured.flexRight);
		assertEquals(200, p.measured.flexCenterX);
		assertEquals(770, p.measured.flexBottom);
		// right 50 and centre 300: (400 - 50 - 300) * 2 = 100
		p = params();
		p.flexCenterX = px(300);
		p.flexRight = px(50);
		rule.measure(host, new View(KonyMain.getAppContext()), p);
		assertEquals(100, p.frame.width);
		// without a centre the edges leave 400 - 50 - 100 = 250; right alone places the right edge
		p = params();
		p.flexLeft = px(50);
		p.flexRight = px(100);
		rule.measure(host, new View(KonyMain.getAppContext()), p);
		assertEquals(250, p.frame.width);
		assertEquals(50, p.frame.x);
		p = params();
		p.flexRight = px(20);
		p.flexWidth = px(100);
		p.flexBottom = px(30);
		p.flexHeight = px(900);
		p.flexMaxHeight = px(500);
		rule.measure(host, new View(KonyMain.getAppContext()), p);
		// Right 20 and width 100 give x 400 - 20 - 100 = 280. Height 900 is capped by the max of
		// 500, so y is 800 - 30 - 500 = 270.
		assertEquals(280, p.frame.x);
		assertEquals(500, p.frame.height);
		assertEquals(270, p.frame.y);
	}

	@Test
	public void horizontalFlowFollowsTheSiblingBothWays() {
		Host host = new Host();
		MarginConstraints rule = new MarginConstraints();
		ConstraintLayout.ChildLayoutParams p = params();
		p.flexLeft = px(12);
		p.flexWidth = px(80);
		p.flexRight = px(5);
		// sibling x 20, width 100, right margin 8 and own left margin 12: 140
		rule.captureBounds(host, new View(KonyMain.getAppContext()), p, sibling(20, 100, 0, 8), PX);
		assertEquals(140, p.frame.x);
		// reversed: sibling x 300 and left margin 10, own width 80 and right margin 5: 290 - 85
		rule.reversed = true;
		rule.captureBounds(host, new View(KonyMain.getAppContext()), p, sibling(300, 50, 10, 0), PX);
		assertEquals(205, p.frame.x);
		// With no sibling, the reversed flow starts from the container's 400 px width and takes
		// off the same 80 width and 5 right margin.
		rule.captureBounds(host, new View(KonyMain.getAppContext()), p, null, PX);
		assertEquals(400 - 85, p.frame.x);
	}

	@Test
	public void verticalFlowStacksDownOrUp() {
		Host host = new Host();
		FlexPositionHelper rule = new FlexPositionHelper();
		View prior = sibling(0, 50, 0, 0);
		ConstraintLayout.ChildLayoutParams priorParams = (ConstraintLayout.ChildLayoutParams) prior.getLayoutParams();
		priorParams.frame.height = 100;
		priorParams.frame.bottomMargin = 10;
		ConstraintLayout.ChildLayoutParams p = params();
		p.flexTop = px(5);
		p.flexHeight = px(100);
		p.flexBottom = px(10);
		// prior y 0, height 100, bottom margin 10, own top 5: y 115
		rule.captureBounds(host, new View(KonyMain.getAppContext()), p, prior, PX);
		assertEquals(115, p.frame.y);
		// bottom up from the edge: 800 - (100 + 10)
		rule.reversed = true;
		// The 10 here is the child's own bottom margin, added to its height of 100.
		rule.captureBounds(host, new View(KonyMain.getAppContext()), p, null, PX);
		assertEquals(690, p.frame.y);
	}
}
