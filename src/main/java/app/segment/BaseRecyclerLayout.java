/*
 * Base layout manager contract for the collection view. Subclasses supply edge tests, scroll
 * state, content and edge offsets, and change notifications. The base records that a layout pass
 * has completed, and finds the first and last visible adapter positions by testing each attached
 * child against the list's bounds.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerLayout extends RecyclerView.LayoutManager {
    public boolean autoMeasure;
    /**
     * Becomes true in onLayoutCompleted. Nothing in this class resets it.
     */
    boolean layoutCompleted = false;

    abstract void detachChildView(View view);

    abstract void setEdgeCallback(CollectionViewWidget.EdgeCallback callback);

    abstract void setItemListener(CollectionViewWidget.ItemListener listener);

    abstract void setContentOffset(long start, long count);

    abstract void setStartReachedOffsets(long from, long to);

    abstract void setEndReachedOffsets(long start, long count);

    abstract void refresh();

    abstract void notifyMoved(int from, int to);

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

    abstract void notifyRangeChanged(int start, int count);

    abstract boolean isAtLeftEdge();

    abstract boolean isAtRightEdge();

    abstract boolean isAtTopEdge();

    abstract boolean isAtBottomEdge();

    abstract void resetScroll();

    abstract int getCurrentScrollX();

    abstract int getCurrentScrollY();

    abstract int getLayoutOrientation();

    abstract boolean isHorizontalScrollEnabled();

    abstract boolean isVerticalScrollEnabled();

    int findFirstVisibleItemPosition() {
        return findVisibleItemPosition(true);
    }

    int findLastVisibleItemPosition() {
        return findVisibleItemPosition(false);
    }

    /**
     * The lowest (first) or highest adapter position among the children shown inside the list, or
     * -1 when none is.
     */
    private int findVisibleItemPosition(boolean first) {
        int found = RecyclerView.NO_POSITION;
        // Children are scanned in child order, not adapter order, so the min or max comparison is
        // what picks the result. For example, on-screen children at positions 7, 5 and 6 give 5
        // for first and 7 for last.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            // A child counts when any part of its decorated bounds overlaps the 0..width by
            // 0..height box, so a partly clipped row counts. A row whose bottom is exactly 0, or
            // whose left equals the width, does not.
            if (getDecoratedRight(child) > 0 && getDecoratedBottom(child) > 0 && getDecoratedLeft(child) < getWidth()
                    && getDecoratedTop(child) < getHeight() && (found == RecyclerView.NO_POSITION || (first ? position < found : position > found))) {
                found = position;
            }
        }
        return found;
    }
}
