/*
 * Lays out a RecyclerView's items in lines along the scroll axis, packing items across the cross
 * axis until one no longer fits, then centering each item within its line's main-axis size and
 * spreading the line's free cross space between its items. onLayoutChildren picks an anchor and
 * calls fill, which builds lines and records each item's rect and line data by adapter position in
 * layoutState.itemRects. Scrolls go through scrollBy, which uses updateLayoutState to continue
 * from the last or first child, recycles views leaving the viewport and shifts the children.
 * Filling towards the start rebuilds lines from those stored rects rather than packing them again,
 * so it needs rects that a forward pass stored. Offsets and target positions asked for before or
 * between layouts wait in flags such as needsAnchorFix, pendingScrollToPosition, hasPendingSpec
 * and skipNextLayout, which fill and onLayoutChildren consume, while scrollX and scrollY hold the
 * content offset that finally shifts the children.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.GestureWidget;

/**
 * Grid layout manager. Items are placed in lines along the scroll axis; each
 * line is filled while the items fit into the cross axis.
 */
public final class GridLayoutManager extends BaseRecyclerLayout
{
    /**
     * Shared cursor of the current fill; fill, updateLayoutState, layoutItems, AnchorInfo and the
     * edge queries all read it, and its itemRects keeps each item's rect by adapter position
     * across fills until resetScroll or a change notification clears it.
     */
    public LayoutState layoutState;
    /**
     * Orientation helper, created lazily in ensureLayoutState()
     */
    private LayoutAxisHelper orientationHelper;
    /**
     * Orientation: 1 is horizontal, 2 is vertical
     */
    private int mOrientation;
    private boolean mShouldReverseLayout = false;
    private boolean reverseFill = false;
    /**
     * Current anchor information
     */
    private AnchorInfo anchorInfo = new AnchorInfo();
    /**
     * Adapter position to anchor the next layout at, -1 for none; the change notifications set it
     * to 0, onLayoutChildren drops values outside the item range, and onLayoutCompleted sets it
     * back to -1.
     */
    private int mPendingScrollPosition = -1;

    /**
     * Content scroll offset in pixels per axis; fill places lines in content coordinates and then
     * shifts the children by minus the offset of the scroll axis, and the scroll callbacks add
     * each consumed delta.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Adapter position that scrollToPosition or a change notification asks to bring into view;
     * fill reads it while pendingScrollToPosition is set.
     */
    private int scrollTargetPosition = -1;
    /**
     * Set by resetScroll; the next notifyMoved or notifyRangeChanged then returns at once and
     * clears it.
     */
    private boolean skipNextScroll = false;
    /** The next onLayoutChildren keeps the views a scroll placed. */
    private boolean skipNextLayout = false;
    /**
     * Set when a line has been laid out towards the end
     */
    private boolean pendingRecycle = false;
    /**
     * Requested scroll offsets, applied on the next layout if not laid out yet
     */
    private long requestedWidth;
    private long requestedHeight;
    /**
     * Set by setContentOffset before a completed layout; onLayoutChildren then turns
     * requestedWidth and requestedHeight into scrollX and scrollY and clears it.
     */
    private boolean hasPendingSpec = false;
    /**
     * Direction passed to the edge callback: 0 horizontal, 1 vertical
     */
    private int scrollDirection = 1;
    /**
     * True if horizontal scrolling is enabled
     */
    private boolean canScrollH = true;
    /**
     * True if vertical scrolling is enabled
     */
    private boolean canScrollV = true;
    /**
     * True when the laid out children have to be shifted to the current
     * scroll offset once enough of them are laid out
     */
    private boolean needsAnchorFix = false;
    /**
     * Records that assignFromView took the pull offset as anchor while the pull controller was
     * active, so the first anchor taken after the controller returns to state 0 still uses that
     * offset.
     */
    private boolean anchorOverridden;
    /**
     * Scroll offsets after the previous scroll callback, compared with the new ones so a start or
     * end offset is reported only on the scroll that crosses it; they only advance while an edge
     * callback is set and scrolling on that axis is enabled.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;
    /**
     * Start and end offsets in pixels, recomputed from minWidth, minHeight, maxWidth and maxHeight
     * in onLayoutChildren; an end spec of -1 means no end offset, and the end is then reported
     * when the last item reaches the padded end.
     */
    private int minWidthSpec = 0;
    private int minHeightSpec = 0;
    private int maxWidthSpec = -1;
    private int maxHeightSpec = -1;
    /**
     * Raw offsets as given to setStartReachedOffsets and setEndReachedOffsets, converted with
     * FlexMath.toPixels against the host's measured size on each layout; -1 as an end offset skips
     * that conversion.
     */
    private long minWidth = 0L;
    private long minHeight = 0L;
    private long maxWidth = -1L;
    private long maxHeight = -1L;
    /**
     * Set by scrollToPosition; while true, fill keeps laying out past the available space until
     * the target's line is laid out, then turns the target's rect into a scroll offset.
     */
    private boolean pendingScrollToPosition = false;

    /**
     * Asked for secondary and then primary spacing at the start of each onLayoutChildren; may be
     * null.
     */
    private SpacingItemDecoration layoutCallback;
    /**
     * Supplies the measured size for offset conversion, plus the pull controller and pull offsets
     * that can replace the anchor coordinate and block scrolling.
     */
    private CollectionView gridHost;
    private CollectionViewWidget.ItemListener itemListener;
    private CollectionViewWidget.EdgeCallback scrollListener;
    /**
     * Saved by onLayoutChildren; scrollBy and scrollToPosition use these saved objects, not the
     * ones passed to the scroll callbacks, so they depend on a layout having run first.
     */
    private RecyclerView.Recycler recycler;
    private RecyclerView.State recyclerState;

    /**
     * Removes and recycles every child from index startVisible up to but not including min, in
     * either direction, going from the highest index down so the lower indices stay valid. With
     * startVisible 4 and min 2, children 4 and 3 go; with startVisible 0 and min 2, children 1 and
     * 0 go; equal arguments remove nothing.
     */
    private void recycleRange(RecyclerView.Recycler recycler, int startVisible, int min)
    {
        if (startVisible == min)
        {
            return;
        }
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Recycling " + Math.abs(startVisible - min) + " items");
        if (min > startVisible)
        {
            for (int i = min - 1; i >= startVisible; i--)
            {
                removeAndRecycleViewAt(i, recycler);
            }
        }
        else
        {
            for (int i = startVisible; i > min; i--)
            {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    /**
     * Takes the anchor from the attached children: scanning from the chosen end, the first child
     * visible within the padding, else the first one not removed, else a removed one. Returns
     * false when there are no children or none has an in-range position, and onLayoutChildren then
     * starts at position 0.
     */
    private boolean updateAnchor(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo2)
    {
        if (getChildCount() == 0)
        {
            return false;
        }
        View referenceChild = anchorInfo2.mLayoutFromEnd ? findOneVisibleChild(getChildCount() - 1, -1,
                state.getItemCount()) : findOneVisibleChild(0, getChildCount(), state.getItemCount());
        if (referenceChild != null)
        {
            anchorInfo2.assignFromView(referenceChild);
            // In a real layout with predictive animations, a reference child lying wholly outside
            // the padded area would put the anchor off screen, so its coordinate is moved to the
            // padded start or end instead.
            if (!state.isPreLayout() && supportsPredictiveItemAnimations())
            {
                // validate this child is truly visible before using it.
                final boolean notVisible = orientationHelper.getDecoratedStart(referenceChild) >= orientationHelper
                        .getEndAfterPadding()
                        || orientationHelper.getDecoratedEnd(referenceChild) < orientationHelper.getStartAfterPadding();
                if (notVisible)
                {
                    anchorInfo2.mCoordinate = anchorInfo2.mLayoutFromEnd ? orientationHelper.getEndAfterPadding()
                            : orientationHelper.getStartAfterPadding();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Prepares layoutState for fill to continue after the last child (direction 1) or before the
     * first child (direction -1). mScrollingOffset becomes how far that child's line already
     * reaches past the padded end or before the padded start, space a scroll can use without new
     * views; with canUseExistingSpace it is taken off requiredSpace. Example: a scroll of 300 with
     * the last line reaching 120 past the end leaves availableSpace 180.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace, boolean canUseExistingSpace)
    {
        layoutState.mLayoutDirection = layoutDirection;
        final boolean layoutToEnd = layoutDirection == 1;
        int scrollingOffset;
        View child;
        int position;
        int lineStart;
        int rootOverride;
        if (layoutToEnd)
        { // layout towards end
            child = getLastChild();
            position = getPosition(child);
            layoutState.mItemDirection = 1;
            // The stored rect gives the child's line data, so the next line starts where this line
            // ends rather than where the child ends.
            ItemRect rect = layoutState.itemRects.get(position);
            // The space between the child's end and its line's end, one more than its margin when
            // the line and item sizes differ by an odd amount.
            rootOverride = rect.lineSpan - rect.mainSize - rect.margin;
            // Example: lineSpan 100, mainSize 91 and margin 4 give rootOverride 5, so the next
            // line starts 5 pixels after the child's decorated end.
            scrollingOffset = orientationHelper.getDecoratedEnd(child) + rootOverride
                    - orientationHelper.getEndAfterPadding();
            // A forward fill opens a fresh line at the cross-axis start with the whole cross space
            // free.
            layoutState.remainingLineSpace = orientationHelper.getTotalSpaceInOther();
            layoutState.lineOffset = orientationHelper.getStartAfterPaddingInOther();
            layoutState.layoutOffset = orientationHelper.getDecoratedEnd(child) + rootOverride;
            layoutState.mCurrentPosition = position + layoutState.mItemDirection;
            layoutState.lineSize = 0;
            layoutState.lineStart = 0;
        }
        else
        {
            child = getChildAt(0);
            position = getPosition(child);
            layoutState.mItemDirection = -1;
            layoutState.mCurrentPosition = position + layoutState.mItemDirection;
            ItemRect rect = layoutState.itemRects.get(position);
            rootOverride = rect.margin;
            // The first child's line starts at its decorated start minus its main-axis margin;
            // scrollingOffset is how far that line start lies before the padded start.
            int startOffset = -orientationHelper.getDecoratedStart(child) + rootOverride;
            scrollingOffset = startOffset + orientationHelper.getStartAfterPadding();

            // The item before the first child ends the line being rebuilt; its lineBase minus the
            // cross start padding is that line's packed cross extent, which the backward fill
            // counts down to zero. Without a stored rect this is 0, and fill takes the value from
            // the first item it fetches.
            ItemRect otherRect = layoutState.itemRects.get(layoutState.mCurrentPosition);
            lineStart = otherRect != null ? otherRect.lineBase - orientationHelper.getStartAfterPaddingInOther() : 0;

            layoutState.lineStart = lineStart;
            layoutState.remainingLineSpace = lineStart;
            layoutState.lineOffset = lineStart;
            // The main-axis start of the first child's line, which is where the line before it
            // ends.
            layoutState.layoutOffset = orientationHelper.getDecoratedStart(child) - rootOverride;
        }
        layoutState.availableSpace = requiredSpace;
        if (canUseExistingSpace)
        {
            layoutState.availableSpace -= scrollingOffset;
        }
        layoutState.mScrollingOffset = scrollingOffset;
    }

    /**
     * Reports the adapter position of each item placed by layoutItems to itemListener when one is
     * set. The view's tag is cast to RecyclerAdapter.RowHolder first, so a tag of any other type
     * makes the cast throw.
     */
    private void notifyItemLaidOut(int position, View view)
    {
        final RecyclerAdapter.RowHolder holder = (RecyclerAdapter.RowHolder) view.getTag();
        if (itemListener != null)
        {
            GestureWidget row = holder.widget;
            itemListener.onItemLaidOut(position);
        }
    }

    /**
     * Lays out the items collected for the current line. Each item is centered
     * within the line size and the free space of the line is distributed
     * between the items. direction is 1 when filling towards the end and -1
     * when filling towards the start.
     */
    private void layoutItems(int direction)
    {
        // Cross-axis gap added per item; it stays 0 when there is no free space, so the line keeps
        // its packed positions.
        int margin = 0;
        if (direction == 1)
        {
            // lineOffset has advanced past every item of the line, so this is the free cross space
            // left after them.
            int extraSpaceInOtherDirection = orientationHelper.getTotalSpaceInOther() - layoutState.lineOffset;
            // Tells fill's loop that a line towards the end has just been laid out, so the
            // needsAnchorFix and scroll-to-position checks at its head see up-to-date offsets.
            pendingRecycle = true;
            int maxLine = layoutState.lineItems.size() - 1;

            // the last line is not spread out
            if (getPosition(getChildAt(getChildCount() - 1)) != recyclerState.getItemCount() - 1)
            {
                // A lone item is centered across the line; with more items the free space is split
                // into maxLine equal gaps. Example: with no cross padding, cross space 300 and
                // three items of 80 leave 60, so margin is 30 and the cross offsets are 0, 30 and
                // 60.
                if (maxLine == 0)
                {
                    ItemRect single = layoutState.lineItems.valueAt(0);
                    margin = (orientationHelper.getTotalSpaceInOther() - single.crossSize) / 2;
                }
                else if (maxLine > 0 && extraSpaceInOtherDirection > 0)
                {
                    margin = extraSpaceInOtherDirection / maxLine;
                }
            }
            // SparseArray keys come in ascending position order, so i is the item's place in the
            // line and its cross offset grows with i.
            for (int i = 0, size = layoutState.lineItems.size(); i < size; i++)
            {
                final int key = layoutState.lineItems.keyAt(i);
                View view = findViewByPosition(key);
                ItemRect rect = layoutState.lineItems.get(key);
                // lineSpan and lineBase are kept so a later fill towards the start can rebuild
                // this line from the stored rect.
                rect.lineSpan = layoutState.lineSize;
                rect.lineBase = layoutState.lineOffset;
                // Centers the item along the scroll axis within the line's largest item; integer
                // division floors, so lineSize 100 and mainSize 91 give margin 4 and the item ends
                // 5 short of the line end.
                rect.margin = (layoutState.lineSize - rect.mainSize) / 2;

                rect.crossOffset = size == 1 ? margin * 1 : i * margin;
                // Orientation 1 scrolls horizontally, so the main-axis margin moves the rect along
                // x and the cross offset along y; orientation 2 swaps them.
                if (mOrientation == 1)
                {
                    rect.left += rect.margin;
                    rect.right += rect.margin;
                    rect.top += rect.crossOffset;
                    rect.bottom += rect.crossOffset;
                }
                else
                {
                    rect.left += rect.crossOffset;
                    rect.right += rect.crossOffset;
                    rect.top += rect.margin;
                    rect.bottom += rect.margin;
                }
                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
                notifyItemLaidOut(key, view);
                // Stored by position for later backward fills, recycling, edge checks and scroll
                // targets.
                layoutState.itemRects.put(key, rect);
            }
        }
        else
        {
            // Towards the start lineStart holds the line's packed cross extent, so this is the
            // free cross space the gaps are taken from.
            int extraSpaceInOtherDirection = orientationHelper.getTotalSpaceInOther() - layoutState.lineStart;
            int maxLine = layoutState.lineItems.size() - 1;
            if (maxLine == 0)
            {
                ItemRect single = layoutState.lineItems.valueAt(0);
                margin = (orientationHelper.getTotalSpaceInOther() - single.crossSize) / 2;
            }
            else if (maxLine > 0 && extraSpaceInOtherDirection > 0)
            {
                margin = extraSpaceInOtherDirection / maxLine;
            }

            for (int i = 0, size = layoutState.lineItems.size(); i < size; i++)
            {
                final int key = layoutState.lineItems.keyAt(i);
                View view = findViewByPosition(key);
                // These are the same rect objects held in itemRects, with coordinates set again by
                // fill, so the shifts below update the stored rects in place and nothing is put
                // back.
                ItemRect rect = layoutState.lineItems.get(key);
                rect.margin = (layoutState.lineSize - rect.mainSize) / 2;
                rect.crossOffset = size == 1 ? margin * 1 : i * margin;
                if (mOrientation == 1)
                {
                    rect.left += rect.margin;
                    rect.right += rect.margin;
                    rect.top += rect.crossOffset;
                    rect.bottom += rect.crossOffset;
                }
                else
                {
                    rect.left += rect.crossOffset;
                    rect.right += rect.crossOffset;
                    rect.top += rect.margin;
                    rect.bottom += rect.margin;
                }
                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
                notifyItemLaidOut(key, view);
            }

        }
        // Empties the line so the next one collects its items afresh.
        layoutState.lineItems.clear();
    }

    /**
     * Creates the layout manager. An orientation value of 1 gives a vertical
     * layout, any other value a horizontal one.
     */
    public GridLayoutManager(int orientation, SpacingItemDecoration flexLayoutCallback, CollectionView flexContainer)
    {
        switch (orientation)
        {
            case 1:
                mOrientation = 2;
                break;
            default:
                mOrientation = 1;
                break;
        }
        layoutCallback = flexLayoutCallback;
        gridHost = flexContainer;
    }

    /**
     * Lays out lines from layoutState.mCurrentPosition in the direction of mItemDirection until
     * availableSpace is used up or the items run out, and keeps going while needsAnchorFix or
     * pendingScrollToPosition is set. A scroll-driven call, where mScrollingOffset is not
     * Integer.MIN_VALUE, first recycles the children the scroll moves out of view. Returns how
     * much availableSpace shrank, which scrollBy adds to the existing space to get the distance it
     * can scroll.
     */
    private int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state)
    {
        int start = layoutState.availableSpace;
        if (layoutState.mScrollingOffset != Integer.MIN_VALUE)
        {
            // A negative availableSpace means the scroll needs less than the space already laid
            // out; adding it makes the recycling limit equal the scroll distance. Example: 200
            // already laid out and a scroll of 50 give availableSpace -150 and limit 50.
            if (layoutState.availableSpace < 0)
            {
                layoutState.mScrollingOffset += layoutState.availableSpace;
            }
            // recycle the views that went out of the visible area
            if (layoutState.mLayoutDirection == -1)
            {
                // it is a fill towards start, recycle from the end
                final int limit = layoutState.mScrollingOffset;
                final int childCount = getChildCount();

                if (limit >= 0)
                {
                    // Children whose line starts at or beyond getEnd() minus limit will be past
                    // the end after the scroll. Example: getEnd() 1000 and limit 150 give 850;
                    // scanning back from the last child, the first whose line starts before 850 is
                    // kept and all after it are recycled.
                    final int childEnd = orientationHelper.getEnd() - limit;
                    childLoop: for (int i = childCount - 1; i >= 0; i--)
                    {
                        final View child = getChildAt(i);
                        final int position = getPosition(child);
                        final int margin = this.layoutState.itemRects.get(position).margin;
                        if (orientationHelper.getDecoratedStart(child) - margin < childEnd)
                        {
                            recycleRange(recycler, childCount - 1, i);
                            break childLoop;
                        }
                    }
                }
                else
                {
                    KonyApplication.getLogger().log(0, "KonyGridLayoutManager",
                            "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
                }

            }
            else
            {
                // it is a fill towards end, recycle from the start
                final int limit = layoutState.mScrollingOffset;
                if (limit >= 0)
                {
                    childLoop: for (int i = 0, childCount = getChildCount(); i < childCount; i++)
                    {
                        final View child = getChildAt(i);
                        final int position = getPosition(child);
                        final int margin = this.layoutState.itemRects.get(position).margin;
                        if (orientationHelper.getDecoratedStart(child) - margin
                                + this.layoutState.itemRects.get(position).lineSpan > limit)
                        {
                            // Child i is the first one whose line reaches past the limit. All
                            // children before it are recycled. The line end is taken from the
                            // line's start and size: with an odd size difference, an item's end
                            // plus its margin stops one pixel short of it.
                            recycleRange(recycler, 0, i);
                            break childLoop;
                        }
                    }
                }
                else
                {
                    KonyApplication.getLogger().log(0, "KonyGridLayoutManager",
                            "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
                }
            }
        }
        // Besides plain available space, needsAnchorFix and pendingScrollToPosition keep the loop
        // running past the visible area; hasMore stops it at either end of the adapter.
        while ((layoutState.availableSpace > 0 || needsAnchorFix || pendingScrollToPosition) && layoutState.hasMore(state))
        {
            if (needsAnchorFix)
            {
                if (this.layoutState.itemRects.size() > 0)
                {
                    // pendingRecycle is set once a line towards the end was laid
                    // out, so the offsets below are up to date
                    if (pendingRecycle)
                    {
                        pendingRecycle = false;
                        final int layoutOffset = this.layoutState.layoutOffset;
                        boolean recycleSkipped = false;
                        // Once a screenful is used, the space is refilled to the padded end so
                        // laying out goes on towards the scroll offset; recycleSkipped records
                        // that this happened.
                        if (this.layoutState.availableSpace <= 0)
                        {
                            this.layoutState.availableSpace = orientationHelper.getEndAfterPadding();
                            recycleSkipped = true;
                        }
                        // layoutOffset is not reset when views are dropped, so positions stay in
                        // content coordinates and the final shift by the scroll offset maps them
                        // into view. Example: scroll offset 2000 and padded end 800 keep the loop
                        // going until layoutOffset reaches at least 2800, then the children move
                        // by -2000.
                        if (layoutOffset < getScrollOffset() && recycleSkipped && layoutState.hasMore(state))
                        {
                            // the laid out views end before the scroll offset.
                            // Recycle them and continue laying out
                            removeAndRecycleAllViews(recycler);
                        }
                        else if (layoutOffset >= getScrollOffset() + orientationHelper.getEndAfterPadding())
                        {
                            // enough views are laid out to show the scroll offset
                            needsAnchorFix = false;
                            // Moves the laid out children from content coordinates to view
                            // coordinates.
                            orientationHelper.offsetChildren(-getScrollOffset());
                            break;
                        }
                    }
                }
            }

            if (pendingScrollToPosition)
            {
                if (this.layoutState.itemRects.size() > 0)
                {
                    if (pendingRecycle)
                    {
                        pendingRecycle = false;
                        boolean recycleSkipped = false;
                        if (this.layoutState.availableSpace <= 0)
                        {
                            this.layoutState.availableSpace = orientationHelper.getEndAfterPadding();
                            recycleSkipped = true;
                        }
                        // mCurrentPosition is the next item to fetch, so while it is at or below
                        // the target, the target's line is not laid out yet.
                        if (this.layoutState.mCurrentPosition <= scrollTargetPosition && recycleSkipped)
                        {
                            // the target is not laid out yet. Recycle the
                            // views and continue laying out
                            removeAndRecycleAllViews(recycler);
                        }
                        else if (this.layoutState.mCurrentPosition > scrollTargetPosition)
                        {
                            // The target's line is laid out, so its stored rect gives the scroll
                            // offset; setting needsAnchorFix below makes the loop lay out up to
                            // that offset and shift the children.
                            pendingScrollToPosition = false;

                            final ItemRect rect = this.layoutState.itemRects.get(scrollTargetPosition);
                            if (mOrientation == 1)
                            {
                                // Once every item has been fetched, the target's line end is
                                // aligned with the view's end; otherwise the target's start is
                                // aligned with the view's start. Example: rect.right 1900, margin
                                // 4 and total space 800 give scrollX 1104.
                                if (this.layoutState.mCurrentPosition == state.getItemCount())
                                {
                                    scrollX = rect.right + rect.margin - orientationHelper.getTotalSpace();
                                }
                                else
                                {
                                    scrollX = rect.left;
                                }
                            }
                            else
                            {
                                if (this.layoutState.mCurrentPosition == state.getItemCount())
                                {
                                    // bottom
                                    scrollY = rect.bottom + rect.margin - orientationHelper.getTotalSpace();
                                }
                                else
                                {
                                    scrollY = rect.top; // align to top
                                }
                            }
                            needsAnchorFix = true;
                        }
                    }
                }
            }
            ItemRect rect = new ItemRect();
            // The position advances before the view is placed; the paths that hand the view back
            // undo this step.
            View view = recycler.getViewForPosition(layoutState.mCurrentPosition);
            layoutState.mCurrentPosition += layoutState.mItemDirection;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A wrap-content width is replaced by the layout manager's width before measuring;
            // this writes the view's own layout params, so later measurements of that view see the
            // new width.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                lp.width = getWidth();
            }
            measureChildWithMargins(view, 0, 0);

            if (layoutState.mLayoutDirection == 1)
            {
                rect.crossSize = orientationHelper.getDecoratedMeasurementInOther(view);
                rect.mainSize = orientationHelper.getDecoratedMeasurement(view);
                // The item is charged to the current line first; a negative result means it does
                // not fit. Example: cross space 300 and items of 120 leave 180, then 60, then -60
                // for the third, which opens the next line.
                layoutState.remainingLineSpace -= rect.crossSize;

                if (layoutState.remainingLineSpace < 0)
                {
                    // the item does not fit, layout the previous line
                    if (layoutState.lineItems.size() > 0)
                    {
                        layoutItems(1);
                        layoutState.availableSpace -= layoutState.lineSize;
                    }

                    // With no space left, or with a pending needsAnchorFix or scroll target right
                    // after a line was laid out, the view is handed back and fetched again later,
                    // so the checks at the loop head run before the next line starts. layoutOffset
                    // moves past the finished line only when an item is placed in the new-line
                    // branch.
                    if (layoutState.availableSpace <= 0 || needsAnchorFix && pendingRecycle
                            || pendingScrollToPosition && pendingRecycle)
                    {
                        recycler.recycleView(view);
                        layoutState.mCurrentPosition--;
                        continue;
                    }
                }

                addView(view);

                if (layoutState.remainingLineSpace >= 0)
                {
                    // lineSize tracks the largest main-axis size in the line, the size every item
                    // of the line is centered within.
                    if (rect.mainSize > layoutState.lineSize)
                    {
                        layoutState.lineSize = rect.mainSize;
                    }
                    // add item to current line
                    if (mOrientation == 2)
                    {
                        rect.left = layoutState.lineOffset;
                        rect.right = rect.left + rect.crossSize;

                        rect.top = layoutState.layoutOffset;
                        rect.bottom = layoutState.layoutOffset + rect.mainSize;
                    }
                    else
                    {
                        rect.top = layoutState.lineOffset;
                        rect.bottom = rect.top + rect.crossSize;

                        rect.left = layoutState.layoutOffset;
                        rect.right = rect.left + rect.mainSize;
                    }
                    layoutState.lineOffset += rect.crossSize;

                    layoutState.lineItems.put(getPosition(view), rect);
                    // The line stays open while cross space is left and items remain; an exactly
                    // full line or the last item lays it out at once.
                    if (layoutState.remainingLineSpace != 0 && layoutState.hasMore(state))
                    {
                        continue;
                    }
                    layoutItems(1);
                    layoutState.remainingLineSpace = orientationHelper.getTotalSpaceInOther();
                    layoutState.availableSpace -= layoutState.lineSize;
                }
                else
                {
                    // the item starts a new line
                    layoutState.remainingLineSpace = orientationHelper.getTotalSpaceInOther() - rect.crossSize;
                    // An item wider than the cross space is clamped to it and fills a line of its
                    // own, which the zero remaining space then lays out immediately.
                    if (layoutState.remainingLineSpace < 0)
                    {
                        layoutState.remainingLineSpace = 0;
                        rect.crossSize = orientationHelper.getTotalSpaceInOther();
                    }

                    // Moves past the line laid out before this item, whose size lineSize still
                    // holds.
                    layoutState.layoutOffset += layoutState.lineSize;
                    layoutState.lineSize = rect.mainSize;
                    layoutState.lineItems.put(getPosition(view), rect);

                    if (mOrientation == 2)
                    {
                        rect.left = orientationHelper.getStartAfterPaddingInOther();

                        rect.right = rect.left + rect.crossSize;

                        rect.top = layoutState.layoutOffset;
                        rect.bottom = rect.top + rect.mainSize;
                    }
                    else
                    {
                        rect.top = orientationHelper.getStartAfterPaddingInOther();
                        rect.bottom = rect.top + rect.crossSize;

                        rect.left = layoutState.layoutOffset;
                        rect.right = rect.left + rect.mainSize;
                    }
                    layoutState.lineOffset = orientationHelper.getStartAfterPaddingInOther();
                    layoutState.lineOffset += rect.crossSize;

                    if (layoutState.hasMore(state) && layoutState.remainingLineSpace != 0)
                    {
                        continue;
                    }
                    // the line is full or this is the last item, layout the line
                    layoutItems(1);
                    layoutState.availableSpace -= layoutState.lineSize;
                    layoutState.remainingLineSpace = orientationHelper.getTotalSpaceInOther();
                }

                // the line is laid out, start the next one
                layoutState.layoutOffset += layoutState.lineSize;
                layoutState.lineOffset = orientationHelper.getStartAfterPaddingInOther();
                layoutState.lineSize = 0;

            }
            else
            {
                // towards the start the items reuse their stored rects
                ItemRect otherRect = layoutState.itemRects.get(getPosition(view));

                // lineStart 0 means no line is being rebuilt; the fetched item's stored lineBase
                // then gives the packed cross extent to count down.
                if (layoutState.lineStart == 0)
                {
                    layoutState.lineStart = otherRect.lineBase - orientationHelper.getStartAfterPaddingInOther();
                    layoutState.remainingLineSpace = layoutState.lineStart;
                    layoutState.lineOffset = layoutState.lineStart;
                }

                // Charging the stored crossSize against the remaining extent shows whether the
                // item still belongs to this line; once the count goes negative it belongs to an
                // earlier line.
                layoutState.remainingLineSpace -= otherRect.crossSize;

                if (layoutState.remainingLineSpace < 0)
                {
                    // done with this line
                    layoutItems(-1);
                    layoutState.availableSpace -= layoutState.lineSize;
                    if (layoutState.availableSpace <= 0)
                    {
                        recycler.recycleView(view);
                        // mItemDirection is -1 here, so incrementing undoes the step and the item
                        // stays unconsumed.
                        layoutState.mCurrentPosition++;
                        continue;
                    }
                }

                // Inserting at index 0 keeps child order equal to adapter order, which the
                // index-based recycling, getLastChild and the edge checks rely on.
                addView(view, 0);

                if (layoutState.remainingLineSpace >= 0)
                {
                    // Items are placed from the line's packed end backwards, so the first one
                    // fetched, the line's last, gets the highest cross position. Example: extent
                    // 240 and items of 80 get right edges 240, 160 and 80. layoutOffset is the
                    // start of the line after this one, so this line spans lineSize before it.
                    layoutState.lineSize = otherRect.lineSpan;
                    if (mOrientation == 2)
                    {
                        otherRect.right = layoutState.lineOffset;
                        otherRect.left = otherRect.right - otherRect.crossSize;
                        layoutState.lineOffset -= otherRect.crossSize;
                        otherRect.top = layoutState.layoutOffset - layoutState.lineSize;
                        otherRect.bottom = otherRect.top + otherRect.mainSize;
                    }
                    else
                    {
                        otherRect.bottom = layoutState.lineOffset;
                        otherRect.top = otherRect.bottom - otherRect.crossSize;
                        layoutState.lineOffset -= otherRect.crossSize;
                        otherRect.left = layoutState.layoutOffset - layoutState.lineSize;
                        otherRect.right = otherRect.left + otherRect.mainSize;
                    }

                    layoutState.lineItems.put(getPosition(view), otherRect);
                    // The count reaching 0 means the line's first item is placed, so the line is
                    // laid out and layoutOffset moves to its start.
                    if (layoutState.remainingLineSpace == 0)
                    {
                        layoutItems(-1);
                        layoutState.availableSpace -= layoutState.lineSize;
                        layoutState.layoutOffset -= layoutState.lineSize;
                        layoutState.lineSize = 0;
                        layoutState.lineStart = 0;
                    }
                }
                else
                {

                    // The previous line was laid out above without moving layoutOffset, so it
                    // moves here; the item then opens its own line from its stored lineBase.
                    layoutState.layoutOffset -= layoutState.lineSize;
                    layoutState.lineSize = otherRect.lineSpan;
                    layoutState.lineStart = otherRect.lineBase - orientationHelper.getStartAfterPaddingInOther();
                    layoutState.remainingLineSpace = layoutState.lineStart;
                    layoutState.lineOffset = layoutState.lineStart;
                    layoutState.remainingLineSpace -= otherRect.crossSize;

                    if (mOrientation == 2)
                    {
                        otherRect.right = layoutState.lineOffset;
                        otherRect.left = otherRect.right - otherRect.crossSize;
                        layoutState.lineOffset -= otherRect.crossSize;
                        otherRect.top = layoutState.layoutOffset - layoutState.lineSize;
                        otherRect.bottom = otherRect.top + otherRect.mainSize;
                    }
                    else
                    {
                        otherRect.bottom = layoutState.lineOffset;
                        otherRect.top = otherRect.bottom - otherRect.crossSize;
                        layoutState.lineOffset -= otherRect.crossSize;
                        otherRect.left = layoutState.layoutOffset - layoutState.lineSize;
                        otherRect.right = otherRect.left + otherRect.mainSize;
                    }
                    layoutState.lineItems.put(getPosition(view), otherRect);
                }
            }

        }
        // The loop ended without the shift at its head, for example because the items ran out.
        // bottomOffset is how far the content end lies past the padded end, the largest scroll
        // offset that still fills the view, and a larger requested offset is clamped to it.
        // Example: content end 1500 and padded end 800 give 700, so a requested 1000 becomes 700.
        if (needsAnchorFix)
        {
            needsAnchorFix = false;
            final int bottom = this.layoutState.layoutOffset;
            final int maxBottom = orientationHelper.getEndAfterPadding();
            final int bottomOffset = bottom - maxBottom;

            // With all items fetched, the first child's line start is compared with bottomOffset,
            // and scrollBy moves the content back by the amount it exceeds it.
            if (!layoutState.hasMore(state) && bottomOffset > 0)
            {
                final View child = getChildAt(0);
                final int position = getPosition(child);
                final ItemRect rect = this.layoutState.itemRects.get(position);
                if (mOrientation == 2)
                {
                    int leftOffset = rect.top - rect.margin;
                    if (leftOffset > bottomOffset)
                    {
                        scrollBy(-(leftOffset - bottomOffset), false);
                    }
                }
                else
                {
                    int leftOffset = rect.left - rect.margin;
                    if (leftOffset > bottomOffset)
                    {
                        scrollBy(-(leftOffset - bottomOffset), false);
                    }
                }

            }

            if (bottomOffset > 0)
            {
                if (getScrollOffset() > bottomOffset)
                {
                    if (mOrientation == 2)
                    {
                        scrollY = bottomOffset;
                    }
                    else
                    {
                        scrollX = bottomOffset;
                    }
                }
            }
            orientationHelper.offsetChildren(-getScrollOffset());

        }
        // Applies the same alignment rule when the loop ended before its head could, then shifts
        // the children by the new offset.
        if (pendingScrollToPosition)
        {
            pendingScrollToPosition = false;
            final ItemRect rect = this.layoutState.itemRects.get(scrollTargetPosition);
            if (mOrientation == 1)
            {
                if (this.layoutState.mCurrentPosition == state.getItemCount())
                {
                    scrollX = rect.right + rect.margin - orientationHelper.getTotalSpace();
                }
                else
                {
                    scrollX = rect.left;
                }
            }
            else
            {
                if (this.layoutState.mCurrentPosition == state.getItemCount())
                {
                    scrollY = rect.bottom + rect.margin - orientationHelper.getTotalSpace();
                }
                else
                {
                    scrollY = rect.top;
                }
            }
            orientationHelper.offsetChildren(-getScrollOffset());
        }
        // Example: starting with 500 and ending at -40 returns 540, since the last line can
        // overshoot the space.
        return start - layoutState.availableSpace;
    }

    /**
     * Scans child indices from start towards end, end excluded, and returns the first non-removed
     * child whose extent widened by its margin overlaps the padded area; failing that the first
     * non-removed child, then the first removed one, or null.
     */
    private View findOneVisibleChild(int start, int end, int itemCount)
    {
        ensureLayoutState();
        final int myStart = orientationHelper.getStartAfterPadding();
        final int myEnd = orientationHelper.getEndAfterPadding();
        final int diff = end > start ? 1 : -1;
        View acceptableNonRemoved = null;
        View invalidMatch = null;
        for (; start != end; start += diff)
        {
            final View view = getChildAt(start);
            final int position = getPosition(view);

            // a removed item's view has position -1 and no rect
            if (position >= 0 && position < itemCount)
            {
                // The margin widens the child to its line's extent, so an item centered in a
                // larger line counts as visible wherever its line does.
                final int margin = layoutState.itemRects.get(position).margin;
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved())
                {
                    if (invalidMatch == null)
                    {
                        invalidMatch = view; // removed item, least preferred
                    }
                }
                else
                {
                    if (orientationHelper.getDecoratedStart(view) - margin < myEnd
                            && orientationHelper.getDecoratedEnd(view) + margin >= myStart)
                    {
                        return view;
                    }
                    if (acceptableNonRemoved == null)
                    {
                        acceptableNonRemoved = view; // less preferred
                    }
                }
            }
        }
        return acceptableNonRemoved != null ? acceptableNonRemoved : invalidMatch;
    }

    /**
     * Both dimensions default to wrap content; fill replaces a wrap-content width with the layout
     * manager's width before measuring.
     */
    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * State holder for anchor info
     * 
     */
    final class AnchorInfo
    {
        /**
         * Main-axis coordinate of the anchor line's start, or of its end when laying out from the
         * end; Integer.MIN_VALUE after reset.
         */
        int mCoordinate;
        boolean mLayoutFromEnd;
        int mPosition;

        /**
         * Takes the anchor from a laid out child using its line's edge: the decorated start minus
         * its margin, or the decorated end plus margin and getTotalSpaceChange when laying out
         * from the end. While the host's pull controller reports a state other than 0, the pull
         * offset for the scroll axis replaces that coordinate, and anchorOverridden makes the
         * first anchor taken afterwards use it once more.
         */
        public final void assignFromView(View view)
        {
            mPosition = getPosition(view);
            int margin = layoutState.itemRects.get(mPosition).margin;
            mCoordinate = mLayoutFromEnd ? orientationHelper.getDecoratedEnd(view) + margin
                    + orientationHelper.getTotalSpaceChange() : orientationHelper.getDecoratedStart(view) - margin;
            if (gridHost.pullController != null)
            {
                if (gridHost.pullController.getState() != 0)
                {
                    mCoordinate = mOrientation == 2 ? gridHost.topPullOffset : gridHost.leftPullOffset;
                    anchorOverridden = true;
                    return;
                }
                if (anchorOverridden)
                {
                    mCoordinate = mOrientation == 2 ? gridHost.topPullOffset : gridHost.leftPullOffset;
                    anchorOverridden = false;
                }
            }

        }

        /**
         * Clears the anchor so onLayoutChildren chooses it again; it runs before every layout and
         * after each completed one.
         */
        final void reset()
        {
            mPosition = -1;
            mCoordinate = Integer.MIN_VALUE;
            mLayoutFromEnd = false;
        }

        @Override
        public final String toString()
        {
            return "AnchorInfo{mPosition=" + mPosition + ", mCoordinate=" + mCoordinate + ", mLayoutFromEnd="
                    + mLayoutFromEnd + "}";
        }
    }

    /**
     * Mutable cursor of a fill: where the next item goes, in which direction, how much space is
     * left, the line being collected and all recorded rects.
     */
    static final class LayoutState
    {
        /**
         * Offset of the current line along the scroll axis
         */
        int layoutOffset;
        /**
         * Current offset within the line
         */
        int lineOffset;
        /**
         * Space left in the current line
         */
        int remainingLineSpace;
        /**
         * Available space to layout views
         */
        int availableSpace;
        /**
         * Current position on the adapter to get the next item
         */
        int mCurrentPosition;
        /**
         * 1 if going forward in adapter, -1 if back
         */
        int mItemDirection;
        /**
         * 1 when filling towards the end, -1 when filling towards the start
         */
        int mLayoutDirection;
        /**
         * Space that can be scrolled without creating new views,
         * Integer.MIN_VALUE when not scrolling
         */
        int mScrollingOffset;
        /**
         * Items of the line that is being filled
         */
        protected SparseArray<ItemRect> lineItems = new SparseArray<>();
        /**
         * Rects of all laid out items by adapter position
         */
        protected SparseArray<ItemRect> itemRects = new SparseArray<>();
        /**
         * lineStart is the packed cross extent of the line being rebuilt towards the start, 0 when
         * none is in progress; lineSize is the main-axis size of the current line.
         */
        int lineStart = 0;
        int lineSize = 0;

        /**
         * Ends fills at both adapter ends; with 10 items it is true for positions 0 to 9 only.
         */
        final boolean hasMore(RecyclerView.State state)
        {
            return mCurrentPosition >= 0 && mCurrentPosition < state.getItemCount();
        }

    }

    /**
     * Creates layoutState and orientationHelper on first use; mOrientation must be 1 or 2 here,
     * any other value throws IllegalArgumentException.
     */
    private void ensureLayoutState()
    {
        if (layoutState == null)
        {
            layoutState = new LayoutState();
        }

        if (orientationHelper == null)
        {
            switch (mOrientation)
            {
                case 1:
                    orientationHelper = new HorizontalAxis(this);
                    break;
                case 2:
                    orientationHelper = new VerticalAxisHelper(this);
                    break;
                default:
                    throw new IllegalArgumentException("invalid orientation");
            }
        }
    }

    private int getScrollOffset()
    {
        return mOrientation == 2 ? scrollY : scrollX;
    }

    private View getLastChild()
    {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Scrolls the children by delta, filling new lines on the side the content moves in from. Java
     * reads the left operand of the sum before fill runs, so consumed is the space already laid
     * out beyond the edge plus what fill added. Example: delta 300 with 100 beyond the edge and
     * canUseExistingSpace set asks fill for 200; if fill adds 150 before the items run out,
     * consumed is 250 and 250 is returned.
     */
    private int scrollBy(int delta, boolean canUseExistingSpace)
    {
        if (getChildCount() == 0 || delta == 0)
        {
            return 0;
        }
        ensureLayoutState();
        final int layoutDirection = delta > 0 ? 1 : -1;
        final int absDelta = Math.abs(delta);

        updateLayoutState(layoutDirection, absDelta, canUseExistingSpace);
        final int consumed = layoutState.mScrollingOffset + fill(recycler, layoutState, recyclerState);
        // A scroll that takes nothing marks scrolling on that axis as disabled; one that takes
        // something enables it again.
        if (consumed <= 0)
        {
            if (mOrientation == 2)
            {
                canScrollV = false;
            }
            else
            {
                canScrollH = false;
            }
        }
        else
        {
            if (mOrientation == 2)
            {
                canScrollV = true;
            }
            else
            {
                canScrollH = true;
            }
        }
        if (consumed < 0)
        {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
            return 0;
        }
        if (absDelta > consumed)
        {
            delta = layoutDirection * consumed;
        }
        // Children move opposite to the scroll: scrolling forward by 250 moves them 250 towards
        // the start.
        orientationHelper.offsetChildren(-delta);
        return delta;
    }

    @Override
    public final void setEdgeCallback(CollectionViewWidget.EdgeCallback flexContainerListener)
    {
        scrollListener = flexContainerListener;
    }

    @Override
    public final void setItemListener(CollectionViewWidget.ItemListener onItemLaidOutListener)
    {
        itemListener = onItemLaidOutListener;
    }

    /**
     * Scrolls to the given offsets, or applies them on the next layout when
     * nothing is laid out yet.
     */
    @Override
    public final void setContentOffset(long offsetX, long offsetY)
    {
        // Only the offset of the scroll axis is stored; the other argument is ignored.
        if (mOrientation == 1)
        {
            requestedWidth = offsetX;
        }
        else
        {
            requestedHeight = offsetY;
        }
        if (layoutCompleted)
        {
            // Offsets are converted with FlexMath.toPixels against the host's measured size, and
            // negative results are clamped to 0.
            int width = (int) ConstraintLayout.FlexMath.toPixels(requestedWidth, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredWidth());
            int height = (int) ConstraintLayout.FlexMath.toPixels(requestedHeight, ConstraintLayout.FlexMath.DP,
                    gridHost.getMeasuredHeight());
            if (width < 0)
            {
                width = 0;
            }
            if (height < 0)
            {
                height = 0;
            }
            if (mOrientation == 1)
            {
                // Both branches give width minus scrollX, the signed distance to the target; from
                // 500 to 200 it is -300, a scroll towards the start.
                int x = width > scrollX ? width - scrollX : -(scrollX - width);
                // Set before scrolling so the layout requested below keeps the views scrollBy
                // placed instead of laying out again from an anchor.
                skipNextLayout = true;
                int consumed = scrollBy(x, true);
                // Only the distance scrollBy could consume is added, so the stored offset stays
                // within laid out content even when the target lies beyond it.
                scrollX += consumed;

            }
            else if (mOrientation == 2)
            {
                int y = height > scrollY ? height - scrollY : -(scrollY - height);
                skipNextLayout = true;
                int consumed = scrollBy(y, true);
                scrollY += consumed;
            }
            // Requests the layout that skipNextLayout is meant for, so no later layout for other
            // changes is skipped.
            requestLayout();
        }
        else
        {
            // Before a completed layout, onLayoutChildren converts the stored offsets and fill
            // lays out up to them and shifts the children.
            needsAnchorFix = true;
            hasPendingSpec = true;
        }

    }

    /**
     * Sets the offsets at which the start of the content counts as reached.
     */
    @Override
    public final void setStartReachedOffsets(long pullMin, long minPull)
    {
        // Converted to minWidthSpec and minHeightSpec on each layout; the scroll callbacks report
        // onStartReached when scrolling back crosses them.
        minWidth = pullMin;
        minHeight = minPull;

    }

    @Override
    public final boolean canScrollHorizontally()
    {
        // Each query also resets the scroll-enabled flags for a horizontal layout, so a canScrollH
        // cleared by scrollBy is true again after the next query.
        if (mOrientation == 1)
        {
            canScrollH = true;
            canScrollV = false;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final boolean canScrollVertically()
    {
        // Same as canScrollHorizontally: each query re-enables canScrollV and clears canScrollH
        // for a vertical layout.
        if (mOrientation == 2)
        {
            canScrollV = true;
            canScrollH = false;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the offsets at which the end of the content counts as reached. -1
     * means the end of the content.
     */
    @Override
    public final void setEndReachedOffsets(long width, long width2)
    {
        // With -1 kept, onLayoutChildren skips converting that value into maxWidthSpec or
        // maxHeightSpec.
        maxWidth = width;
        maxHeight = width2;

    }

    @Override
    public final void refresh()
    {
        // Drops all views and the scroll offsets, so the next layout starts again at the first
        // item.
        resetScroll();
    }

    @Override
    public final void detachChildView(View child)
    {
        // nothing to do
    }

    /**
     * Returns the orientation: 1 is horizontal, 2 is vertical
     */
    public final int getOrientation()
    {
        return mOrientation;
    }

    /**
     * Returns the total space along the scroll axis
     */
    public final int getTotalSpace()
    {
        // Needs orientationHelper, which ensureLayoutState creates during the first layout or
        // scroll.
        return orientationHelper.getTotalSpace();
    }

    /**
     * Restarts the layout when items change at or before the first visible
     * position.
     */
    @Override
    public final void notifyMoved(int positionStart, int itemCount)
    {

        if (getChildCount() == 0)
        {
            return;
        }

        // The first notification after resetScroll is ignored, as resetScroll has already removed
        // every view.
        if (skipNextScroll)
        {
            skipNextScroll = false;
            return;
        }
        View v = getChildAt(0);
        int position = 0;
        if (v != null)
        {
            position = getPosition(v);
        }

        // the change is after the first visible item
        if (!(positionStart <= position))
        {
            return;
        }

        // The stored rects no longer match the adapter and are dropped; the next layout anchors at
        // position 0 and, with needsAnchorFix set, lays out from there up to the current scroll
        // offset. scrollTargetPosition becomes the first visible position plus itemCount.
        if (layoutState != null)
        {
            layoutState.itemRects.clear();
        }
        mPendingScrollPosition = 0;

        scrollTargetPosition = position + itemCount;
        needsAnchorFix = true;
        layoutState.mCurrentPosition = positionStart;
    }

    /**
     * Called on each layout
     */
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "onLayoutChildren");
        // A layout requested right after setContentOffset or scrollToPosition is skipped once, so
        // the views placed by that scroll stay.
        if (skipNextLayout)
        {
            skipNextLayout = false;
            return;
        }
        // Saved for scrollBy and scrollToPosition, which run outside onLayoutChildren.
        this.recycler = recycler;
        recyclerState = state;
        ensureLayoutState();
        if (layoutCallback != null)
        {
            layoutCallback.computeSecondarySpacing(this);
            layoutCallback.computePrimarySpacing(this);
        }
        // Offsets set before a completed layout become the scroll position now; with both at zero
        // there is nothing to shift, so needsAnchorFix is cleared.
        if (hasPendingSpec)
        {
            scrollX = (int) ConstraintLayout.FlexMath.toPixels(requestedWidth, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredWidth());
            scrollY = (int) ConstraintLayout.FlexMath.toPixels(requestedHeight, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredHeight());
            if (scrollX < 0)
            {
                scrollX = 0;
            }
            if (scrollY < 0)
            {
                scrollY = 0;
            }
            if (scrollX == 0 && scrollY == 0)
            {
                needsAnchorFix = false;
            }
            hasPendingSpec = false;
        }
        minWidthSpec = (int) ConstraintLayout.FlexMath.toPixels(minWidth, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredWidth());
        minHeightSpec = (int) ConstraintLayout.FlexMath.toPixels(minHeight, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredHeight());
        if (maxWidth != -1L)
        {
            maxWidthSpec = (int) ConstraintLayout.FlexMath.toPixels(maxWidth, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredWidth());
        }
        if (maxHeight != -1L)
        {
            maxHeightSpec = (int) ConstraintLayout.FlexMath.toPixels(maxHeight, ConstraintLayout.FlexMath.DP, gridHost.getMeasuredHeight());
        }

        // An empty adapter only clears the views; the anchor and fill need at least one item.
        if (state.getItemCount() == 0)
        {

            removeAndRecycleAllViews(recycler);
            return;
        }

        boolean anchorFound;

        anchorInfo.reset();
        anchorInfo.mLayoutFromEnd = false;
        anchorFound = false;

        // A pending position is used only in a real layout; outside the item range it is dropped
        // and the anchor comes from the children.
        if (!state.isPreLayout() && mPendingScrollPosition != -1)
        {
            // validate scroll position
            if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount())
            {
                mPendingScrollPosition = -1;

                KonyApplication.getLogger()
                        .log(2, "KonyGridLayoutManager",
                                "ignoring invalid scroll position " + mPendingScrollPosition);

            }
            else
            {
                anchorFound = true;
                anchorInfo.mPosition = mPendingScrollPosition;
                anchorInfo.mLayoutFromEnd = false;
                anchorInfo.mCoordinate = orientationHelper.getStartAfterPadding();
            }
        }
        if (anchorFound)
        {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");

        }
        else if (updateAnchor(recycler, state, anchorInfo))
        {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");

        }
        else
        {
            // No usable child: start at position 0 from the padded start, since mLayoutFromEnd was
            // cleared above.
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
            anchorInfo
                    .mCoordinate = anchorInfo.mLayoutFromEnd ? orientationHelper.getEndAfterPadding() : orientationHelper
                            .getStartAfterPadding();
            anchorInfo.mPosition = 0;
        }

        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Anchor info:" + anchorInfo);
        // All attached views go to scrap before filling, so fill can get them back through the
        // recycler for positions that are laid out again.
        detachAndScrapAttachedViews(recycler);

        // begin layout
        final int anchorPos = anchorInfo.mPosition;
        int anchorOffset = anchorInfo.mCoordinate;
        layoutState.availableSpace = orientationHelper.getEndAfterPadding() - anchorOffset;
        layoutState.mItemDirection = 1;
        layoutState.mCurrentPosition = anchorPos;
        layoutState.mLayoutDirection = 1;
        layoutState.layoutOffset = anchorOffset;
        layoutState.mScrollingOffset = Integer.MIN_VALUE;
        layoutState.remainingLineSpace = orientationHelper.getTotalSpaceInOther();
        layoutState.lineOffset = orientationHelper.getStartAfterPaddingInOther();
        layoutState.lineSize = 0;
        layoutState.lineItems.clear();
        // Cleared so the needsAnchorFix and scroll checks wait for the first line of this pass.
        pendingRecycle = false;
        fill(recycler, layoutState, state);
    }

    @Override
    public final void onLayoutCompleted(RecyclerView.State state)
    {
        super.onLayoutCompleted(state);
        // The pending position and the anchor are cleared so they apply to one layout only.
        mPendingScrollPosition = -1;
        anchorInfo.reset();
    }

    /**
     * Restarts the layout when items change at or before the first visible
     * position.
     */
    @Override
    public final void notifyRangeChanged(int positionStart, int itemCount)
    {
        // Same rule as notifyMoved: only a change at or before the first visible position restarts
        // the layout from position 0 and lays out again up to the current scroll offset.
        if (getChildCount() == 0)
        {
            return;
        }
        if (skipNextScroll)
        {
            skipNextScroll = false;
            return;
        }

        View v = getChildAt(0);
        int position = 0;
        if (v != null)
        {
            position = getPosition(v);
        }

        if (positionStart <= position)
        {
            if (layoutState != null)
            {
                layoutState.itemRects.clear();
            }
            mPendingScrollPosition = 0;

            scrollTargetPosition = position + itemCount;
            needsAnchorFix = true;
            layoutState.mCurrentPosition = positionStart;
        }
    }

    /**
     * Returns the total space across the scroll axis
     */
    public final int getTotalSpaceInOther()
    {
        return orientationHelper.getTotalSpaceInOther();
    }

    /**
     * True if the first item is laid out and its left edge is visible
     */
    @Override
    public final boolean isAtLeftEdge()
    {
        // The first item's line starts at its left minus its margin; getLeft() is the undecorated
        // left edge. Needs at least one child and a stored rect for position 0.
        boolean atEdge = false;
        View view = getChildAt(0);
        int pos = getPosition(view);
        if (pos == 0)
        {
            ItemRect rect = layoutState.itemRects.get(pos);
            if (view.getLeft() - rect.margin >= 0)
            {
                atEdge = true;
            }
        }
        return atEdge;
    }

    /**
     * True if the last item is laid out and its right edge is visible
     */
    @Override
    public final boolean isAtRightEdge()
    {
        // The last item's decorated right plus its margin is compared with the padded end, so
        // content ending exactly there counts as the edge.
        View view = getLastChild();
        int pos = getPosition(view);
        if (pos == recyclerState.getItemCount() - 1)
        {
            ItemRect rect = layoutState.itemRects.get(pos);
            if (getDecoratedRight(view) + rect.margin <= orientationHelper.getEndAfterPadding())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the first item is laid out and its top edge is visible
     */
    @Override
    public final boolean isAtTopEdge()
    {
        // Vertical counterpart of isAtLeftEdge, using the undecorated top minus the margin.
        boolean atEdge = false;
        View view = getChildAt(0);
        int pos = getPosition(view);
        if (pos == 0)
        {
            ItemRect rect = layoutState.itemRects.get(pos);
            if (view.getTop() - rect.margin >= 0)
            {
                atEdge = true;
            }
        }
        return atEdge;
    }

    /**
     * True if the last item is laid out and its bottom edge is visible
     */
    @Override
    public final boolean isAtBottomEdge()
    {
        // Vertical counterpart of isAtRightEdge, using the decorated bottom plus the margin.
        View view = getLastChild();
        int pos = getPosition(view);
        if (pos == recyclerState.getItemCount() - 1)
        {
            ItemRect rect = layoutState.itemRects.get(pos);
            if (getDecoratedBottom(view) + rect.margin <= orientationHelper.getEndAfterPadding())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the scroll offsets and removes all views so that the next layout
     * starts from the first item.
     */
    @Override
    public final void resetScroll()
    {
        if (getChildCount() == 0)
        {
            return;
        }
        skipNextScroll = true;
        // mPendingScrollPosition ends as -1, so with no children left the next layout anchors at
        // position 0 through the fresh-state path.
        mPendingScrollPosition = 0;
        scrollX = 0;
        scrollY = 0;
        mPendingScrollPosition = -1;
        if (layoutState != null)
        {
            layoutState.mCurrentPosition = 0;
            layoutState.itemRects.clear();
        }
        removeAllViews();
    }

    @Override
    public final int getCurrentScrollX()
    {
        return scrollX;
    }

    @Override
    public final int getCurrentScrollY()
    {
        return scrollY;
    }

    @Override
    public final int getLayoutOrientation()
    {
        return mOrientation;
    }

    @Override
    public final boolean isHorizontalScrollEnabled()
    {
        return canScrollH;
    }

    @Override
    public final boolean isVerticalScrollEnabled()
    {
        return canScrollV;
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (gridHost.pullController != null && gridHost.pullController.isDragging())
        {
            return 0;
        }
        scrollDirection = 0;
        int consumed = scrollBy(dx, true);
        scrollX += consumed;
        if (scrollListener != null && canScrollH)
        {
            // Start is reported only on the scroll that crosses minWidthSpec from above. Example:
            // with minWidthSpec 50, moving from 80 to 40 reports it, a further move from 40 to 10
            // does not.
            if (dx < 0 && lastScrollX > minWidthSpec && minWidthSpec >= scrollX)
            {
                scrollListener.onStartReached(scrollDirection);
            }
            else if (dx > 0 && maxWidthSpec != -1 && lastScrollX < maxWidthSpec && scrollX >= maxWidthSpec)
            {
                scrollListener.onEndReached(scrollDirection);
            }
            // Without an end spec, the end is reported whenever all items are fetched and the last
            // child's decorated right sits exactly at the padded end, which can happen on several
            // scrolls in a row.
            if (maxWidthSpec == -1 && layoutState.mCurrentPosition == state.getItemCount()
                    && getDecoratedRight(getChildAt(getChildCount() - 1)) == orientationHelper.getEndAfterPadding())
            {
                scrollListener.onEndReached(scrollDirection);
            }
            lastScrollX = scrollX;
        }
        return consumed;
    }

    @Override
    public final void scrollToPosition(int index)
    {
        // The target survives the views being dropped, and fill turns its rect into a scroll
        // offset once its line is laid out.
        scrollTargetPosition = index;

        pendingScrollToPosition = true;
        if (layoutCompleted)
        {
            final View lastChild = getLastChild();
            final int lastItem = getPosition(lastChild);
            // A target before the last laid out item, or no item left to fetch, means laying out
            // again from position 0; fill then walks forward until the target's line is laid out.
            if (scrollTargetPosition < lastItem || !layoutState.hasMore(recyclerState))
            {
                // lay out again from the start
                resetScroll();
                return;
            }
            // the target is after the laid out items, continue filling towards it
            skipNextLayout = true;
            layoutState.mLayoutDirection = 1;
            // Fill continues from the last child with one padded length as required space, not
            // counting what is already laid out; pendingScrollToPosition keeps it going past that
            // until the target's line is laid out.
            updateLayoutState(layoutState.mLayoutDirection, orientationHelper.getEndAfterPadding(), false);
            fill(recycler, layoutState, recyclerState);
        }
        else
        {
            // not laid out yet, the next layout handles the position
            resetScroll();
        }
    }

    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (gridHost.pullController != null && gridHost.pullController.isDragging())
        {
            return 0;
        }
        scrollDirection = 1;
        int consumed = scrollBy(dy, true);
        scrollY += consumed;
        if (scrollListener != null && canScrollV)
        {
            // Same crossing rule as scrollHorizontallyBy, against minHeightSpec and maxHeightSpec.
            if (dy < 0 && lastScrollY > minHeightSpec && minHeightSpec >= scrollY)
            {
                scrollListener.onStartReached(scrollDirection);
            }
            else if (dy > 0 && lastScrollY < maxHeightSpec && scrollY >= maxHeightSpec)
            {
                scrollListener.onEndReached(scrollDirection);
            }
            if (maxHeightSpec == -1 && layoutState.mCurrentPosition == state.getItemCount()
                    && getDecoratedBottom(getChildAt(getChildCount() - 1)) == orientationHelper.getEndAfterPadding())
            {
                scrollListener.onEndReached(scrollDirection);
            }
            lastScrollY = scrollY;
        }
        return consumed;
    }

    /**
     * Holds the rect of a laid out item together with its line data.
     */
    public final static class ItemRect
    {
        /**
         * crossSize is the item's extent across the scroll axis, clamped to the whole cross space
         * when larger; crossOffset is the cross-axis shift from spreading the line.
         */
        public int crossSize;
        public int crossOffset;
        /**
         * margin is half the line's leftover main-axis space, floored; lineBase is the cross-axis
         * offset where the line's packed items end; lineSpan is the line's main-axis size.
         */
        public int margin;
        public int lineBase;
        public int lineSpan;
        public int mainSize;
        /**
         * Bounds passed to layoutDecorated, including margin and crossOffset once layoutItems has
         * run.
         */
        public int bottom;
        public int left;
        public int right;
        public int top;

        protected ItemRect()
        {
        }
    }

}
