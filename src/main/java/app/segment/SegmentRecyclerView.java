package app.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.api.ui.DrawableSource;

/**
 * The segment widget's list (CollectionView's cousin for linear rows). It draws the sticky section
 * header over the rows, holds the pull and push rows (their texts from the pull/push i18n keys),
 * raises the scrolling events through its AnimationHelper (A reaching the beginning, B the end,
 * C a pull row let go fully shown, D the same for the push row), reports scroll start, move and
 * end to its action listener, and ends a drag to reorder (its AdapterState) on touch up.
 */
public class SegmentRecyclerView extends RecyclerView {
	CollectionView.ActionListener actionListener;
	boolean scrollSettled;
	boolean touchInProgress;
	boolean scrollingEnabled = true;
	boolean pendingLayout;
	/** The header items before the rows; the sticky header counts rows after them. */
	int headerOffset;
	OnScrollListener scrollListener = new ScrollPositionListener(this);
	AnimationEvent layoutHelper;
	private final OnScrollListener stateListener = new ScrollStateListener2(this);
	private AdapterState adapterState;
	private AnimationHelper animationHelper;
	private CollectionView.StickyHeaderAdapter headerAdapter;
	private View stickyHeader;
	private int stickyPosition = -1;
	private int stickyTop;
	private final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private TextView headerView;
	private TextView footerView;
	private boolean headerAdded;
	private boolean footerAdded;
	private String headerTitle, headerSubtitle, detailText, footerSubtitle;
	private DrawableSource headerSkin, footerSkin;

	public SegmentRecyclerView(Context context) {
		super(context);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		addOnScrollListener(new ScrollInvalidateListener(this));
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int state) {
				if (state == SCROLL_STATE_IDLE && animationHelper != null) {
					if (!canScrollVertically(-1) && animationHelper.isFlagA()) {
						animationHelper.fireFlagAEvent();
					} else if (!canScrollVertically(1) && animationHelper.isFlagB()) {
						animationHelper.fireFlagBEvent();
					}
				}
			}
		});
	}

	public void setBackgroundSkin(DrawableSource skin) {
		setBackground(skin != null ? skin.createBackground(true) : null);
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}

	public void setMargins(int[] margins) {
		layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	public void setPaddings(int[] paddings) {
		setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	/** The list's height in pixels (or MATCH_PARENT, WRAP_CONTENT); a flex parent sizes it itself. */
	public void setHeight(int height) {
		layoutParams.height = height;
		if (!(getLayoutParams() instanceof ConstraintLayout.ChildLayoutParams)) {
			setLayoutParams(layoutParams);
		}
		post(new LayoutRequester2(this));
	}

	/** Rows of fixed height: the list's size does not follow its rows. */
	public void setFixedHeight(boolean fixed) {
		setHasFixedSize(fixed);
	}

	/** The list's layout params, once it is built (a flex parent gives it its own). */
	public void finishLayout() {
		if (getLayoutParams() == null) {
			setLayoutParams(layoutParams);
		}
	}

	public void setAdapterState(AdapterState state) {
		adapterState = state;
	}

	/** The height of a row view across the list's width. */
	public int measureChildHeight(View view) {
		int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setStickyHeaderAdapter(CollectionView.StickyHeaderAdapter adapter) {
		headerAdapter = adapter;
		resetStickyState();
	}

	public void resetStickyState() {
		stickyHeader = null;
		stickyPosition = -1;
		removeOnScrollListener(scrollListener);
		invalidate();
	}

	/** The header of the section at position is drawn over the top; the next one pushes it up. */
	public void updateStickyHeader(int position) {
		if (headerAdapter == null || position < 0) {
			stickyHeader = null;
			return;
		}
		int headerPosition = headerAdapter.getHeaderPosition(position);
		if (headerPosition != stickyPosition || stickyHeader == null) {
			stickyHeader = headerAdapter.getHeaderView(position);
			stickyPosition = headerPosition;
			if (stickyHeader != null) {
				stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
			}
		}
		stickyTop = 0;
		View next = getChildAt(1);
		if (stickyHeader != null && next != null && headerAdapter.getHeaderPosition(position + 1) == position + 1
				&& next.getTop() < stickyHeader.getHeight()) {
			stickyTop = next.getTop() - stickyHeader.getHeight();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (stickyHeader != null) {
			canvas.save();
			canvas.translate(0, stickyTop);
			stickyHeader.draw(canvas);
			canvas.restore();
		}
	}

	public void setAnimationHelper(AnimationHelper helper) {
		animationHelper = helper;
	}

	/** The pull row, when the script listens to onPull. */
	public View getHeaderView() {
		if (animationHelper == null || !animationHelper.isFlagC()) {
			return null;
		}
		if (headerView == null) {
			headerView = refreshRow(headerTitle, headerSkin);
		}
		return headerView;
	}

	/** The push row, when the script listens to onPush. */
	public View getFooterView() {
		if (animationHelper == null || !animationHelper.isFlagD()) {
			return null;
		}
		if (footerView == null) {
			footerView = refreshRow(detailText, footerSkin);
		}
		return footerView;
	}

	private TextView refreshRow(String text, DrawableSource skin) {
		TextView view = new TextView(getContext());
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableSource.toPixels(50)));
		view.setGravity(android.view.Gravity.CENTER);
		view.setText(text);
		if (skin != null) {
			skin.applyTo(view);
			view.setBackground(skin.createBackground(true));
		}
		return view;
	}

	public void onHeaderViewAdded() {
		headerAdded = true;
	}

	public void onFooterViewAdded() {
		footerAdded = true;
	}

	public void setHeaderTitle(String text) {
		headerTitle = text;
		if (headerView != null) {
			headerView.setText(text);
		}
	}

	public void setHeaderSubtitle(String text) {
		headerSubtitle = text;
	}

	public void setDetailText(String text) {
		detailText = text;
		if (footerView != null) {
			footerView.setText(text);
		}
	}

	public void setFooterSubtitle(String text) {
		footerSubtitle = text;
	}

	public void setHeaderSkin(DrawableSource skin) {
		headerSkin = skin;
	}

	public void setFooterSkin(DrawableSource skin) {
		footerSkin = skin;
	}

	/** The scroll events go to the segment (onScrollStart, onScrolling, onScrollEnd). */
	public void setActionListener(CollectionView.ActionListener listener) {
		actionListener = listener;
		removeOnScrollListener(stateListener);
		addOnScrollListener(stateListener);
	}

	public void setHeaderItemCount(int count) {
		headerOffset = count;
	}

	public void useScrollVelocity(boolean value) {
		touchInProgress = value;
	}

	public void cleanup() {
		resetStickyState();
		clearOnScrollListeners();
		actionListener = null;
		layoutHelper = null;
		headerView = null;
		footerView = null;
	}

	private boolean fullyShown(View row) {
		return row != null && row.getParent() == this && row.getTop() >= 0 && row.getBottom() <= getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (layoutHelper != null) {
			layoutHelper.handleTouch(event);
		}
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchInProgress = true;
			if (animationHelper != null) {
				animationHelper.clearPendingOffset();
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// a refresh row fully shown tells that letting go refreshes
			if (headerView != null) {
				headerView.setText(fullyShown(headerView) ? headerSubtitle : headerTitle);
			}
			if (footerView != null) {
				footerView.setText(fullyShown(footerView) ? footerSubtitle : detailText);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchInProgress = false;
			if (adapterState != null && adapterState.getDragState() == 1 && action == MotionEvent.ACTION_UP) {
				adapterState.onDragEvent(2, -1, -1);
			}
			if (headerAdded && animationHelper != null && animationHelper.isFlagC() && fullyShown(headerView)) {
				animationHelper.fireFlagCEvent();
			} else if (footerAdded && animationHelper != null && animationHelper.isFlagD() && fullyShown(footerView)) {
				animationHelper.fireFlagDEvent();
			}
			if (actionListener != null) {
				actionListener.onAction(RecyclerSegUI.scrollTouchReleasedKey);
			}
		}
		return scrollingEnabled ? super.onTouchEvent(event) : action == MotionEvent.ACTION_DOWN;
	}
}
