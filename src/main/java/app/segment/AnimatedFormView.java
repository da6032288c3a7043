package app.segment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.PagingScrollView;

/**
 * Pull-to-refresh around a scrolling view: dragging the content down past its top (when pull is
 * on) or up past its bottom (when push is on) by more than a threshold raises event A or B of the
 * bound AnimationHelper, letting go afterwards raises C or D. The content follows the finger at
 * half speed and springs back on release. The drag runs along the scroll direction (1 vertical, the
 * default; else horizontal). While pulling, a header (title and subtitle) shows at the top or left
 * edge; while pushing, a footer at the bottom or right edge.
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
	private int scrollDirection = 1;
	private final TextView header;
	private final TextView footer;
	private final String[] texts = new String[4];

	public AnimatedFormView(Context context, boolean pullEnabled, boolean pushEnabled, ViewGroup.LayoutParams params) {
		super(context);
		this.pullEnabled = pullEnabled;
		this.pushEnabled = pushEnabled;
		threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
		if (params != null) {
			setLayoutParams(params);
		}
		header = edgeView(context, Gravity.TOP | Gravity.LEFT);
		footer = edgeView(context, Gravity.BOTTOM | Gravity.RIGHT);
	}

	private TextView edgeView(Context context, int gravity) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}

	public void setScrollDirection(int direction) {
		scrollDirection = direction;
	}

	public void setScrollView(PagingScrollView view) {
		attach(view);
	}

	public void setBinding(AnimationHelper helper) {
		play(helper);
	}

	/** The layout params this view takes in its parent. */
	public void setContentLayoutParams(ViewGroup.LayoutParams params) {
		setLayoutParams(params);
	}

	public void setHeaderTitle(String title) {
		setEdgeText(header, 0, title);
	}

	public void setHeaderSubtitle(String subtitle) {
		setEdgeText(header, 1, subtitle);
	}

	public void setFooterTitle(String title) {
		setEdgeText(footer, 2, title);
	}

	public void setFooterSubtitle(String subtitle) {
		setEdgeText(footer, 3, subtitle);
	}

	private void setEdgeText(TextView view, int index, String text) {
		texts[index] = text;
		int first = view == header ? 0 : 2;
		String title = texts[first] != null ? texts[first] : "";
		view.setText(texts[first + 1] != null ? title + "\n" + texts[first + 1] : title);
	}

	public void setHeaderStyle(DrawableSource style) {
		setEdgeStyle(header, style);
	}

	public void setFooterStyle(DrawableSource style) {
		setEdgeStyle(footer, style);
	}

	private static void setEdgeStyle(TextView view, DrawableSource style) {
		if (style != null) {
			style.applyTo(view);
			view.setBackground(style.createBackground());
		}
	}

	private float along(MotionEvent ev) {
		return scrollDirection == 1 ? ev.getY() : ev.getX();
	}

	private boolean canScroll(int direction) {
		return scrollDirection == 1 ? content.canScrollVertically(direction) : content.canScrollHorizontally(direction);
	}

	/** Puts the scrolling view inside, filling it, under the header and footer. */
	public void attach(View view) {
		content = view;
		addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** Binds the helper whose events the drags raise. */
	public void play(AnimationHelper helper) {
		binding = helper;
		binding.clearPendingOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = along(ev);
			dragging = 0;
			armed = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && binding != null) {
			float dy = along(ev) - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (pullEnabled && dy > slop && !canScroll(-1)) {
				dragging = 1;
			} else if (pushEnabled && dy < -slop && !canScroll(1)) {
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
		float dy = along(ev) - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (scrollDirection == 1) {
				content.setTranslationY(dy / 2);
			} else {
				content.setTranslationX(dy / 2);
			}
			TextView edge = dragging > 0 ? header : footer;
			edge.setVisibility(edge.length() > 0 ? View.VISIBLE : View.GONE);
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
			content.animate().translationY(0).translationX(0);
			header.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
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
