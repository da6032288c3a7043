package app.segment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a scrolling view: dragging the content down past its top (when pull is
 * on) or up past its bottom (when push is on) by more than a threshold raises event A or B of the
 * bound AnimationHelper, letting go afterwards raises C or D. The content follows the finger at
 * half speed and springs back on release.
 */
public class AnimatedFormView extends FrameLayout {
	private final boolean pullEnabled;
	private final boolean pushEnabled;
	private final int threshold;
	private View content;
	private AnimationHelper binding;
	private float downY;
	/** 1 while pulling at the top, -1 while pushing at the bottom, 0 otherwise. */
	private int dragging;
	private boolean armed;

	public AnimatedFormView(Context context, boolean pullEnabled, boolean pushEnabled, ViewGroup.LayoutParams params) {
		super(context);
		this.pullEnabled = pullEnabled;
		this.pushEnabled = pushEnabled;
		threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
		if (params != null) {
			setLayoutParams(params);
		}
	}

	/** Puts the scrolling view inside, filling it. */
	public void attach(View view) {
		content = view;
		addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** Binds the helper whose events the drags raise. */
	public void play(AnimationHelper helper) {
		binding = helper;
		binding.clearPendingOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = 0;
			armed = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && binding != null) {
			float dy = ev.getY() - downY;
			if (pullEnabled && dy > 0 && !content.canScrollVertically(-1)) {
				dragging = 1;
			} else if (pushEnabled && dy < 0 && !content.canScrollVertically(1)) {
				dragging = -1;
			}
		}
		return dragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging == 0) {
			return super.onTouchEvent(ev);
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationY(dy / 2);
			if (!armed && Math.abs(dy) > threshold) {
				armed = true;
				if (dragging > 0 && binding.isFlagA()) {
					binding.fireFlagAEvent();
				} else if (dragging < 0 && binding.isFlagB()) {
					binding.fireFlagBEvent();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			content.animate().translationY(0);
			if (armed && dragging > 0 && binding.isFlagC()) {
				binding.fireFlagCEvent();
			} else if (armed && dragging < 0 && binding.isFlagD()) {
				binding.fireFlagDEvent();
			}
			dragging = 0;
			return true;
		default:
			return true;
		}
	}
}
