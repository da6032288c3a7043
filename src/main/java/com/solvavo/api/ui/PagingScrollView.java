package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll view for both axes. Its one child is measured without bounds along the axes the scroll
 * mode lets it move (ScrollContainerView's SCROLL_*: 1 vertical, 2 horizontal, 3 both, 4 none), and
 * a drag or a fling moves it there, within the child's size. With paging on, a released drag settles
 * on a page (a multiple of this view's size). Standalone (the default) it keeps a drag it started
 * from its parent; inside a pull-to-refresh wrapper the wrapper may take it.
 */
public class PagingScrollView extends FrameLayout {
	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private VelocityTracker velocity;
	private int scrollMode = 1;
	private boolean pagingEnabled;
	private boolean scrollEnabled = true;
	private boolean standalone = true;
	private boolean dragging;
	private float lastX;
	private float lastY;
	/** Moves the view a step of the running smooth scroll or fling each frame. */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	public PagingScrollView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
	}

	public void setScrollMode(int mode) {
		scrollMode = mode;
		requestLayout();
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	private boolean canX() {
		return scrollMode == ScrollContainerView.SCROLL_HORIZONTAL || scrollMode == ScrollContainerView.SCROLL_BOTH;
	}

	private boolean canY() {
		return scrollMode == ScrollContainerView.SCROLL_VERTICAL || scrollMode == ScrollContainerView.SCROLL_BOTH;
	}

	private int maxX() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int maxY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(canX() ? free : getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
				canY() ? free : getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return getChildCount() == 0 ? super.computeHorizontalScrollRange() : getChildAt(0).getWidth();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return getChildCount() == 0 ? super.computeVerticalScrollRange() : getChildAt(0).getHeight();
	}

	/** Scrolls along the axes the mode allows, within the child. */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(canX() ? Math.max(0, Math.min(x, maxX())) : 0, canY() ? Math.max(0, Math.min(y, maxY())) : 0);
	}

	public void smoothScrollTo(int x, int y) {
		scroller.abortAnimation();
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		postOnAnimation(animation);
	}

	private boolean startDrag(MotionEvent ev) {
		dragging = scrollEnabled && ((canX() && Math.abs(ev.getX() - lastX) > touchSlop) || (canY() && Math.abs(ev.getY() - lastY) > touchSlop));
		ViewParent parent = getParent();
		if (dragging && standalone && parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			return dragging || startDrag(ev);
		default:
			dragging = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled || getChildCount() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev)) {
				scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000, maxFling);
			if (dragging || pagingEnabled) {
				fling(canX() ? -(int) velocity.getXVelocity() : 0, canY() ? -(int) velocity.getYVelocity() : 0);
			}
			dragging = false;
			velocity.recycle();
			velocity = null;
			break;
		default:
			break;
		}
		return true;
	}

	private void fling(int vx, int vy) {
		if (pagingEnabled) {
			smoothScrollTo(page(getScrollX(), getWidth(), vx, maxX()), page(getScrollY(), getHeight(), vy, maxY()));
		} else if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
			scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxX(), 0, maxY());
			postOnAnimation(animation);
		}
	}

	/** The page to settle on: the next one in a fling's direction, else the nearest. */
	private int page(int position, int size, int speed, int max) {
		if (size <= 0) {
			return position;
		}
		int page = speed > minFling ? position / size + 1 : speed < -minFling ? position / size : Math.round((float) position / size);
		return Math.min(page * size, max);
	}
}
