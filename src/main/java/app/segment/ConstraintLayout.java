package app.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The view of a flex container: each child is placed by the container's ConstraintRule from the
 * flex values of its ChildLayoutParams (left, top, right, bottom, centerX, centerY, width, height
 * and their limits) and drawn in the order of its zIndex. With a scroll direction its content
 * scrolls by program (scrollToPage, scrollToTarget, scrollToOffset); a scroll asked for before the
 * first layout waits for it (FlexPreDrawListener). A child that takes focus is raised into view
 * once the layout around it settles (FlexGlobalLayoutListener, pageSelectListener).
 */
public class ConstraintLayout extends ViewGroup implements FlexLayoutHost {
	private boolean standalone;
	private int availableHeight = -1;

	/**
	 * Flex values: a number and its unit in one long, the bits of the double with the unit code in
	 * two low bits of its mantissa. The bits of NaN mean "not set".
	 */
	public static final class FlexMath {
		public static final long UNSET = 0x7FF8000000000000L;
		public static final long DP = 0x10000000L;
		public static final long PERCENT = 0x20000000L;
		public static final long PX = 0x30000000L;
		/** The unit of a value given without one when the container names none. */
		public static final long DEFAULT = DP;
		private static final long UNIT_BITS = 0x30000000L;

		/** value in unit (0: the container's default unit); null or NaN is UNSET. */
		public static long toFlexValue(Double value, long unit) {
			if (value == null || value.isNaN()) {
				return UNSET;
			}
			return (Double.doubleToRawLongBits(value) & ~UNIT_BITS) | (unit & UNIT_BITS);
		}

		/** "50dp", "25%", "10px", or a number (in the default unit); anything else is UNSET. */
		public static long parseDimension(Object value) {
			if (value instanceof Number) {
				return toFlexValue(((Number) value).doubleValue(), 0);
			}
			if (!(value instanceof String)) {
				return UNSET;
			}
			String s = ((String) value).trim().toLowerCase(Locale.US);
			long unit = s.endsWith("%") ? PERCENT : s.endsWith("dp") ? DP : s.endsWith("px") ? PX : 0;
			try {
				return toFlexValue(Double.valueOf(s.substring(0, s.length() - (unit == 0 ? 0 : unit == PERCENT ? 1 : 2)).trim()), unit);
			} catch (NumberFormatException e) {
				return UNSET;
			}
		}

		/** In pixels: % of size, dp at the screen's density, px as it is; a value without unit is in defUnit. UNSET is 0. */
		public static float toPixels(long value, long defUnit, long size) {
			if (value == UNSET) {
				return 0;
			}
			long unit = (value & UNIT_BITS) != 0 ? value & UNIT_BITS : defUnit & UNIT_BITS;
			double v = Double.longBitsToDouble(value & ~UNIT_BITS);
			if (unit == PERCENT) {
				return (float) (v * size / 100);
			}
			if (unit == PX) {
				return (float) v;
			}
			return (float) (v * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
		}
	}

	/** A child's flex values (FlexMath longs), its zIndex, its frame and, when asked for, its resolved values. */
	public static class ChildLayoutParams extends ViewGroup.LayoutParams {
		public long flexLeft = FlexMath.UNSET;
		public long flexTop = FlexMath.UNSET;
		public long flexRight = FlexMath.UNSET;
		public long flexBottom = FlexMath.UNSET;
		public long flexCenterX = FlexMath.UNSET;
		public long flexCenterY = FlexMath.UNSET;
		public long flexWidth = FlexMath.UNSET;
		public long flexHeight = FlexMath.UNSET;
		public long flexMinWidth = FlexMath.UNSET;
		public long flexMaxWidth = FlexMath.UNSET;
		public long flexMinHeight = FlexMath.UNSET;
		public long flexMaxHeight = FlexMath.UNSET;
		public int zIndex;
		/** Where the rule put the child, in pixels. */
		public Frame frame = new Frame();
		/** Filled by ConstraintRule.measure: the child's resolved position and size, in pixels. */
		public ChildLayoutParams measured;

		public ChildLayoutParams(int width, int height) {
			super(width, height);
		}

		public ChildLayoutParams(ChildLayoutParams source) {
			super(source);
			flexLeft = source.flexLeft;
			flexTop = source.flexTop;
			flexRight = source.flexRight;
			flexBottom = source.flexBottom;
			flexCenterX = source.flexCenterX;
			flexCenterY = source.flexCenterY;
			flexWidth = source.flexWidth;
			flexHeight = source.flexHeight;
			flexMinWidth = source.flexMinWidth;
			flexMaxWidth = source.flexMaxWidth;
			flexMinHeight = source.flexMinHeight;
			flexMaxHeight = source.flexMaxHeight;
			zIndex = source.zIndex;
		}
	}

	/** A child's box: width and height are MeasureSpecs while the rule sizes it, pixels after. */
	public static final class Frame {
		public int x, y, width, height, leftMargin, topMargin, rightMargin, bottomMargin;
	}

	/** Raises the children whose location on screen matters (the focused one) into view. */
	public interface PageSelectListener {
		void raiseChildLocations();
	}

	/** The children in drawing order (by zIndex); rebuilt when emptied. */
	public final List<View> cachedChildren = new ArrayList<View>();
	public boolean needsRelayout;
	/** 1 free form, 2 horizontal flow, 3 vertical flow. */
	private int layoutType = 1;
	private ConstraintRule rule = ConstraintRule.getInstance(1);
	/** Flows run right to left, or bottom to top. */
	boolean reverseLayout;
	long defaultUnit = FlexMath.DEFAULT;
	/** Told of every touch event that passes the container on its way to a child. */
	AnimationEvent touchDispatcher;
	private int containerWidth, containerHeight, contentWidth, contentHeight;
	/** In a list: the height its percentages take when it is measured to its content, and whether it always is. */
	private int parentHeight;
	private boolean wrapHeight;
	/** The blur drawn over the container, if any (BlurOverlay). */
	public com.solvavo.api.ui.BlurOverlay blurOverlay;

	// scrolling: 0 none, 1 horizontal, 2 vertical, 3 both
	int scrollDirection;
	int pendingScrollAction;
	int pendingPage;
	Object pendingTarget;
	boolean pendingAnimated;
	int pendingScrollX, pendingScrollY;
	boolean animating;
	boolean reportScroll = true;

	// raising the focused child into view
	boolean scrollLocationEnabled;
	PageSelectListener pageSelectListener;
	boolean layoutScheduled;
	int pendingLayoutCount;
	View observedView;
	FlexGlobalLayoutListener globalLayoutListener;
	Handler layoutHandler;

	public ConstraintLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int type) {
		layoutType = type;
		rule = ConstraintRule.getInstance(type);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchDispatcher != null) {
			touchDispatcher.handleTouch(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ChildLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ChildLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new ChildLayoutParams(p.width, p.height);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		containerWidth = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
		if (wrapHeight) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		containerHeight = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? parentHeight : MeasureSpec.getSize(heightSpec);
		if (standalone && containerWidth == 0) {
			containerWidth = getResources().getDisplayMetrics().widthPixels;
		}
		if (standalone && containerHeight == 0 && availableHeight > 0) {
			containerHeight = availableHeight;
		}
		rule.reversed = reverseLayout;
		cachedChildren.clear();
		View sibling = null;
		contentWidth = 0;
		contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			Frame f = ((ChildLayoutParams) child.getLayoutParams()).frame;
			rule.captureBounds(this, child, (ChildLayoutParams) child.getLayoutParams(), sibling, defaultUnit);
			contentWidth = Math.max(contentWidth, f.x + f.width + f.rightMargin);
			contentHeight = Math.max(contentHeight, f.y + f.height + f.bottomMargin);
			sibling = child;
		}
		setMeasuredDimension(resolveSize(contentWidth, widthSpec), resolveSize(contentHeight, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				rule.relayoutChild(this, getChildAt(i), 0, 0);
			}
		}
		if (needsRelayout) {
			// the children were removed: draw what is left
			needsRelayout = false;
			invalidate();
		}
	}

	/** A row of a list: measured to its content, percentages of height from the list's height. */
	public void setParentHeight(int height) {
		parentHeight = height;
	}

	public void setWrapHeight(boolean wrap) {
		wrapHeight = wrap;
	}

	/** The layout is let go (a row of a removed section): its children's views leave it. */
	public void cleanup() {
		removeAllViews();
	}

	/** The flex values the container itself is placed by (new ones when it has none yet). */
	public ChildLayoutParams getChildLayoutParams() {
		if (!(getLayoutParams() instanceof ChildLayoutParams)) {
			setLayoutParams(new ChildLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return (ChildLayoutParams) getLayoutParams();
	}

	/** Lays the children out again after the container's settings changed. */
	public void restoreLayout() {
		rule = ConstraintRule.getInstance(layoutType);
		cachedChildren.clear();
		requestLayout();
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (cachedChildren.size() != childCount) {
			cachedChildren.clear();
			for (int n = 0; n < childCount; n++) {
				cachedChildren.add(getChildAt(n));
			}
			// a stable sort: children of one zIndex keep the order they were added in
			Collections.sort(cachedChildren, new Comparator<View>() {
				@Override
				public int compare(View a, View b) {
					return zIndex(a) - zIndex(b);
				}
			});
		}
		return indexOfChild(cachedChildren.get(i));
	}

	private static int zIndex(View v) {
		return v.getLayoutParams() instanceof ChildLayoutParams ? ((ChildLayoutParams) v.getLayoutParams()).zIndex : 0;
	}

	@Override
	public void onViewAdded(View child) {
		cachedChildren.clear();
	}

	@Override
	public void onViewRemoved(View child) {
		cachedChildren.clear();
	}

	// ---- FlexLayoutHost ----

	/** Measures the child with the MeasureSpecs in its frame. */
	@Override
	public int[] measureChildBounds(View child, ChildLayoutParams params) {
		child.measure(params.frame.width, params.frame.height);
		return new int[] {child.getMeasuredWidth(), child.getMeasuredHeight()};
	}

	/**
	 * A layout shown on its own, outside a form (a toast's template): a size its parent leaves
	 * open is the screen's width and the available height.
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
		requestLayout();
	}

	public void setAvailableHeight(int height) {
		availableHeight = height;
		requestLayout();
	}

	@Override
	public int getContainerWidth() {
		return containerWidth;
	}

	/** The right edge, where a reversed horizontal flow starts. */
	@Override
	public int getPaddingHorizontal() {
		return containerWidth;
	}

	@Override
	public int getContainerBottomEdge() {
		return containerHeight;
	}

	@Override
	public int getContainerHeight() {
		return containerHeight;
	}

	/** The unit of the children's values given without one. */
	@Override
	public long getFrameTime() {
		return defaultUnit;
	}

	// ---- children changed by their widgets ----

	/** The child widget at index of widget takes its flex values again. */
	void updateChildAt(FlexContainer2 widget, int index) {
		if (index < widget.children.size()) {
			widget.children.get(index).setFlexLayoutParams();
		}
		requestLayout();
	}

	/** The child view at index is measured and drawn again. */
	void refreshChildAt(FlexContainer2 widget, int index) {
		refreshChild(widget, getChildAt(index));
	}

	void refreshChild(FlexContainer2 widget, View child) {
		if (child != null) {
			child.forceLayout();
		}
		cachedChildren.clear();
		requestLayout();
	}

	/** Runs FlexInvalidateTask for the child at index once the current work is done. */
	void postUpdate(FlexContainer2 widget, int index) {
		post(new FlexInvalidateTask(this, widget, index));
	}

	// ---- scrolling ----

	private int maxScrollX() {
		return (scrollDirection & 1) != 0 ? Math.max(0, contentWidth - getWidth()) : 0;
	}

	private int maxScrollY() {
		return (scrollDirection & 2) != 0 ? Math.max(0, contentHeight - getHeight()) : 0;
	}

	/** Before the first layout the action waits for it: FlexPreDrawListener replays it once. */
	void setPendingScrollAction(int action) {
		if (pendingScrollAction == 0 && action != 0) {
			getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawListener(this));
		}
		pendingScrollAction = action;
	}

	/** Shows the page-th viewport of the content (past the end: the end), animated. */
	public void scrollToPage(int page) {
		if (!isLaidOut()) {
			pendingPage = page;
			setPendingScrollAction(1);
			return;
		}
		scrollToOffset((int) Math.min((long) page * getWidth(), Integer.MAX_VALUE), (int) Math.min((long) page * getHeight(), Integer.MAX_VALUE), true);
	}

	/** As scrollToPage, at once. */
	public void jumpToPage(int page) {
		if (!isLaidOut()) {
			pendingPage = page;
			setPendingScrollAction(2);
			return;
		}
		scrollToOffset((int) Math.min((long) page * getWidth(), Integer.MAX_VALUE), (int) Math.min((long) page * getHeight(), Integer.MAX_VALUE), false);
	}

	/** Scrolls the child view (or the view of a child widget) to the content's start. */
	public void scrollToTarget(Object target, boolean animated) {
		if (!isLaidOut()) {
			pendingTarget = target;
			pendingAnimated = animated;
			setPendingScrollAction(3);
			return;
		}
		View view = target instanceof LuaWidget ? ((LuaWidget) target).getWidget() : (View) target;
		if (view != null && view.getParent() == this) {
			scrollToOffset(view.getLeft(), view.getTop(), animated);
		}
	}

	/** Scrolls to x, y (pixels), kept within the content along the scroll direction. */
	public void scrollToOffset(int x, int y, boolean animated) {
		if (!isLaidOut()) {
			pendingScrollX = x;
			pendingScrollY = y;
			pendingAnimated = animated;
			setPendingScrollAction(4);
			return;
		}
		x = Math.max(0, Math.min(x, maxScrollX()));
		y = Math.max(0, Math.min(y, maxScrollY()));
		if (!animated) {
			scrollTo(x, y);
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x), PropertyValuesHolder.ofInt("scrollY", y));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
		animating = true;
		animator.start();
	}

	/** Whether the content shrank below the scroll offset. */
	boolean computeShift() {
		return getScrollX() > maxScrollX() || getScrollY() > maxScrollY();
	}

	void applyShift(boolean shift) {
		if (shift) {
			scrollTo(Math.min(getScrollX(), maxScrollX()), Math.min(getScrollY(), maxScrollY()));
		}
	}

	/** While reportScroll is off (a scroll the program replays) listeners are not told of it. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (reportScroll) {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	// ---- the focused child raised into view ----

	/** Children whose layout has not been done yet. */
	int countPendingLayouts() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).isLayoutRequested()) {
				count++;
			}
		}
		return count;
	}

	/** A child that takes focus is raised into view when the layout it causes (a keyboard) settles. */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		if (scrollLocationEnabled && pageSelectListener != null && !layoutScheduled) {
			observedView = getRootView();
			layoutHandler = new Handler();
			globalLayoutListener = new FlexGlobalLayoutListener(this);
			observedView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			layoutScheduled = true;
		}
	}
}
