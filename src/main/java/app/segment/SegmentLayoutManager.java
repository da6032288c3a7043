package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

/**
 * The segment's rows laid out one under another when the rows keep fixed heights: the heights of
 * the rows laid out are kept, so the scroll offset counts the rows above the first visible one.
 * With the pull row on (setAnimationEnabled), the list first shows the row after it.
 */
final class SegmentLayoutManager extends LinearLayoutManager {
	private final SparseIntArray heights = new SparseIntArray();
	private boolean headerViewEnabled;
	private boolean headerHidden;

	SegmentLayoutManager(SegmentRecyclerView view) {
		super(view.getContext());
	}

	void resetHeights() {
		heights.clear();
	}

	void setAnimationEnabled(boolean enabled) {
		headerViewEnabled = enabled;
	}

	@Override
	public void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
		}
		if (headerViewEnabled && !headerHidden && getItemCount() > 1) {
			headerHidden = true;
			scrollToPositionWithOffset(1, 0);
		}
	}

	@Override
	public int computeVerticalScrollOffset(RecyclerView.State state) {
		int first = findFirstVisibleItemPosition();
		if (first < 0 || getChildCount() == 0) {
			return 0;
		}
		int offset = -getDecoratedTop(getChildAt(0));
		for (int i = 0; i < first; i++) {
			offset += heights.get(i);
		}
		return offset;
	}
}
