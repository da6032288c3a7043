package app.segment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.vm.LuaTable;

/**
 * The touch state of a tap, swipe, long press or velocity registration, as a gesture listener.
 * Its callback gets the widget and {gestureType, ...}: a tap (key 0 single, key 1 the option
 * "taps" in a row) is type 1; a swipe (type 2) gives swipeDirection 1 left, 2 right, 3 up, 4 down
 * once it covers the swipe distance at the swipe velocity (dp, dp per second; by default the
 * platform's touch slop and fling velocity); a long press is type 3; velocity (type 4) gives
 * velocityX and velocityY (dp per second) as the finger moves.
 */
public class TouchPointerStateWithVelocity extends TouchPointerState implements GestureDetector.OnGestureListener {
	public static Integer TYPE_SINGLE_TAP = 0;
	public static Integer TYPE_MULTI_TAP = 1;
	public static Integer TYPE_SWIPE = 2;
	public static Integer TYPE_LONG_PRESS = 3;
	public static Integer TYPE_VELOCITY = 4;
	public VelocityTracker mVelocityTracker;
	private int swipeDistance;
	private int swipeVelocity;
	private int taps;
	private long lastTap;

	public TouchPointerStateWithVelocity(int fingers) {
		super(fingers);
		ViewConfiguration config = ViewConfiguration.get(KonyMain.getAppContext());
		swipeDistance = config.getScaledTouchSlop();
		swipeVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setSwipeDistance(int dp) {
		swipeDistance = DrawableSource.dpToPx(dp);
	}

	public void setSwipeVelocity(int dp) {
		swipeVelocity = DrawableSource.dpToPx(dp);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (callbacks.containsKey(TYPE_VELOCITY)) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(e);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handled = fire(TYPE_SINGLE_TAP, 1, new LuaTable());
		Object table = options.get(TYPE_MULTI_TAP);
		if (table instanceof LuaTable && ((LuaTable) table).getTable("taps") instanceof Number) {
			taps = e.getEventTime() - lastTap <= ViewConfiguration.getDoubleTapTimeout() ? taps + 1 : 1;
			lastTap = e.getEventTime();
			if (taps == ((Number) ((LuaTable) table).getTable("taps")).intValue()) {
				taps = 0;
				handled |= fire(TYPE_MULTI_TAP, 1, new LuaTable());
			}
		}
		return handled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mVelocityTracker == null || !callbacks.containsKey(TYPE_VELOCITY)) {
			return false;
		}
		mVelocityTracker.addMovement(e2);
		mVelocityTracker.computeCurrentVelocity(1000);
		LuaTable info = new LuaTable();
		info.setTable("velocityX", (double) CommonUtil.pxToDp((int) mVelocityTracker.getXVelocity()));
		info.setTable("velocityY", (double) CommonUtil.pxToDp((int) mVelocityTracker.getYVelocity()));
		return fire(TYPE_VELOCITY, TYPE_VELOCITY, info);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		fire(TYPE_LONG_PRESS, TYPE_LONG_PRESS, new LuaTable());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || !callbacks.containsKey(TYPE_SWIPE)) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		boolean horizontal = Math.abs(dx) > Math.abs(dy);
		if (Math.abs(horizontal ? dx : dy) < swipeDistance || Math.abs(horizontal ? velocityX : velocityY) < swipeVelocity) {
			return false;
		}
		LuaTable info = new LuaTable();
		info.setTable("swipeDirection", (double) (horizontal ? (dx < 0 ? 1 : 2) : (dy < 0 ? 3 : 4)));
		return fire(TYPE_SWIPE, TYPE_SWIPE, info);
	}
}
