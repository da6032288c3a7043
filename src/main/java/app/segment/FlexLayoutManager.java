/*
 * Lays out RecyclerView children freely in two dimensions: a ConstraintRule helper measures and
 * places each item, and its rect is cached per adapter position in rectCache. The manager keeps
 * its own scroll offsets, clamped to 0..maxScrollX/Y. Scrolling moves attached children directly,
 * then shiftRects moves the cached rects of detached items and attaches those entering the
 * viewport, while recycleOffscreenViews recycles children that leave and records their positions
 * in dirtyPositions. onLayoutChildren either does a full layout, lays out a just-inserted range,
 * or re-places views queued by detachChildView. Insert and remove notifications renumber the
 * cache, and an edge callback fires when scrolling crosses configured start or end thresholds.
 */
package app.segment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Acts as the FlexLayoutHost that ConstraintRule calls back into for measuring, container size and
 * item data, so the helper and this manager share rectCache, dirtyPositions and viewport.
 */
public final class FlexLayoutManager extends BaseRecyclerLayout implements FlexLayoutHost {
    private int anchorPosition;
    /**
     * Viewport width from the last layout pass. It is compared with fixedWidth on the next full
     * layout and bounds maxScrollX.
     */
    private int contentWidth;
    /**
     * Saved by onLayoutChildren so that setContentOffset, scrollToPosition, refreshItem and
     * notifyRangeChanged can attach and recycle views outside a layout pass; it stays null until
     * the first layout that reaches that branch.
     */
    private RecyclerView.Recycler recycler;
    /**
     * Viewport height from the last layout pass, the vertical counterpart of contentWidth.
     */
    private int parentHeight;
    /**
     * Set by resetScroll so that exactly one following notifyMoved call is ignored and does not
     * renumber the cache.
     */
    private boolean skipItemsChange;
    private CollectionViewWidget.ItemListener positionListener;
    private CollectionViewWidget.EdgeCallback edgeListener;
    /**
     * Content height minus viewport height, the largest value scrollOffsetY may take.
     */
    private int maxScrollY;
    private int maxScrollX;
    private CollectionView recyclerView;
    private long defaultSize = ConstraintLayout.FlexMath.DEFAULT;
    /**
     * Content size returned by the helper, index 0 width and index 1 height, raised to at least
     * the viewport size after each layout.
     */
    private int[] cachedSizes;
    /**
     * Visible area in child coordinates with its origin at 0,0; every on-screen test intersects
     * rects against it.
     */
    private Rect viewport;
    private RecyclerView.State lastState;
    /**
     * Per canScrollHorizontally and canScrollVertically, 1 scrolls both axes, 2 only vertically
     * and 3 only horizontally.
     */
    int scrollMode;
    private ConstraintRule layoutHelper;
    /**
     * Pixel thresholds for the edge callback, derived from the DP offsets on each layout; endX and
     * endY stay -1 until an end offset is set.
     */
    private int startX;
    private int endX;
    private int startY;
    private int endY;
    /**
     * Set by notifyMoved so the next onLayoutChildren lays out only the inserted range instead of
     * rebuilding everything.
     */
    private boolean pendingRelayout;
    /**
     * Current scroll position in pixels, kept here rather than in RecyclerView.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Views handed to detachChildView, re-placed at the current scroll offset by the next
     * onLayoutChildren and then cleared.
     */
    private HashSet pendingViews;
    private int pendingCount;
    private int pendingStart;
    private int forwardDirection;
    /**
     * Positions that have a cached rect but no attached view; shiftRects checks only these when
     * deciding what to attach.
     */
    private ArrayList<Integer> dirtyPositions;
    /**
     * Adapter position to Rect, expressed in viewport coordinates at the current scroll, so these
     * rects move whenever the children move.
     */
    private SparseArray rectCache;
    /**
     * Set when setContentOffset arrives before layout has completed; the next onLayoutChildren
     * then applies rangeX/rangeY as the absolute offset.
     */
    private boolean pendingScrollRestore;
    /**
     * Requested content offsets in DP, converted to pixels against the measured size when applied.
     */
    private long rangeY;
    private long rangeX;
    /**
     * Fixed content size; -1 means unset, and it only takes effect when both width and height are
     * set.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * DP thresholds for the edge callback; -1 for a max offset leaves the matching endX or endY
     * unchanged.
     */
    private long maxOffsetY;
    private long maxOffsetX;
    private long minOffsetX;
    private long minOffsetY;
    /**
     * Axis reported to the edge listener: 0 while scrolling horizontally, 1 vertically.
     */
    private int scrollAxis;
    private int layoutDirection;
    /**
     * Offset after the previous scroll step; the edge callbacks fire only when an offset crosses a
     * threshold between two steps.
     */
    private int lastScrollY;
    private int lastScrollX;

    /**
     * Starts with both axes scrollable, no fixed size, no end thresholds and zero offsets;
     * layoutCompleted and autoMeasure are handled by the base class.
     */
    public FlexLayoutManager(CollectionView recyclerView) {
        this.scrollMode = 1;
        this.anchorPosition = 0;
        this.forwardDirection = 1;
        this.dirtyPositions = new ArrayList();
        this.rectCache = new SparseArray();
        this.lastState = null;
        this.pendingScrollRestore = false;
        this.skipItemsChange = false;
        this.scrollAxis = 1;
        this.fixedWidth = -1;
        this.fixedHeight = -1;
        this.lastScrollX = 0;
        this.lastScrollY = 0;
        this.startX = 0;
        this.startY = 0;
        this.endX = -1;
        this.endY = -1;
        this.minOffsetX = 0L;
        this.minOffsetY = 0L;
        this.maxOffsetX = -1L;
        this.maxOffsetY = -1L;
        this.pendingViews = new HashSet();
        this.recyclerView = recyclerView;
        this.viewport = new Rect();
        this.layoutHelper = ConstraintRule.getInstance(1);
    }

    // Moves the cached rects of detached items and lays out those that enter the viewport.
    private void shiftRects(int dx, int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Positions attached in the loop are collected and removed afterward, because removing
        // from dirtyPositions while walking it by index would skip entries.
        ArrayList shown = new ArrayList();
        int count = this.dirtyPositions.size();

        int i;
        for(i = 0; i < count; ++i) {
            int position = (Integer)this.dirtyPositions.get(i);
            long weight = this.getItemWeight(position);
            // Every dirty position is expected to have a cached rect.
            Rect rect = (Rect)this.rectCache.get(position);
            // The rect is shifted in place even when it stays off-screen, so detached items keep
            // following the scroll; for example, scrolling 40 px right with dx -40 moves an
            // off-screen rect at left 500 to 460.
            rect.left += dx;
            rect.right += dx;
            rect.top += dy;
            rect.bottom += dy;
            if (rect.intersects(this.viewport.left, this.viewport.top, this.viewport.right, this.viewport.bottom)) {
                this.rectCache.put(position, rect);
                // Only items whose shifted rect now touches the viewport are bound, measured with
                // the item's default unit size and placed exactly at that rect.
                View view = recycler.getViewForPosition(position);
                RecyclerAdapter.RowHolder holder = (RecyclerAdapter.RowHolder)view.getTag();
                this.layoutHelper.measureChild(this, view, holder.widget.flexParams, weight);
                ConstraintRule.layoutChild(this, view, holder.widget.flexParams, rect);
                shown.add(position);
            }
        }

        count = shown.size();

        for(i = 0; i < count; ++i) {
            // shown.get returns an Object, so this removes the matching value rather than an
            // index; for dirty positions [5, 9, 12] with 9 shown, only 9 is removed.
            this.dirtyPositions.remove(shown.get(i));
        }

        // Children pushed out of view by the same move are recycled here, which adds their
        // positions back to dirtyPositions.
        this.recycleOffscreenViews(recycler);
    }

    // Refreshes the cached rects of attached children and recycles those outside the viewport.
    private void recycleOffscreenViews(RecyclerView.Recycler recycler) {
        // Off-screen children are collected first and recycled afterward, since recycling inside
        // the loop would shift getChildAt indexes.
        ArrayList offscreen = new ArrayList();
        int count = this.getChildCount();

        int i;
        for(i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int position = this.recyclerView.getChildAdapterPosition(child);
            // The cached rect is overwritten with the child's real bounds, which already include
            // any offsetChildren call made before this.
            Rect rect = (Rect)this.rectCache.get(position);
            rect.left = child.getLeft();
            rect.right = child.getRight();
            rect.top = child.getTop();
            rect.bottom = child.getBottom();
            // A child with no overlap is recycled and its position marked dirty, so a later
            // shiftRects can bring it back when it scrolls into view.
            if (!rect.intersects(this.viewport.left, this.viewport.top, this.viewport.right, this.viewport.bottom)) {
                offscreen.add(child);
                this.dirtyPositions.add(position);
            }
        }

        count = offscreen.size();

        for(i = 0; i < count; ++i) {
            this.removeAndRecycleView((View)offscreen.get(i), recycler);
        }

    }

    /**
     * Only queues the view; the next onLayoutChildren re-places it at the current scroll offset,
     * provided children are attached.
     */
    @Override
    public final void detachChildView(View view) {
        this.pendingViews.add(view);
    }

    /**
     * Reports the adapter position of a placed view to the item listener; the view's tag must be a
     * RecyclerAdapter.RowHolder.
     */
    public final void notifyViewPosition(View view) {
        RecyclerAdapter.RowHolder holder = (RecyclerAdapter.RowHolder)view.getTag();
        if (this.positionListener != null) {
            this.positionListener.onItemLaidOut(holder.getAdapterPosition());
        }

    }

    @Override
    public final void setEdgeCallback(CollectionViewWidget.EdgeCallback listener) {
        this.edgeListener = listener;
    }

    @Override
    public final void setItemListener(CollectionViewWidget.ItemListener listener) {
        this.positionListener = listener;
    }

    @Override
    public final int[] measureChildBounds(View view, ConstraintLayout.ChildLayoutParams params) {
        // 8 is View.GONE. A gone view is not measured again, and its last measured size is
        // reported. The MeasureSpecs are the ones ConstraintRule.measureChild put in the frame.
        if (view.getVisibility() != View.GONE) {
            view.measure(params.frame.width, params.frame.height);
        }

        // The measured size is written back into params and also returned as a width, height pair,
        // so callers may read either.
        params.width = view.getMeasuredWidth();
        params.height = view.getMeasuredHeight();
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * The offsets are always stored in DP; before layout completes they are only marked pending,
     * and afterward the view scrolls by the difference from the current offset.
     */
    @Override
    public final void setContentOffset(long offsetX, long offsetY) {
        this.rangeX = offsetX;
        this.rangeY = offsetY;
        if (this.layoutCompleted) {
            // Each axis is converted against the recycler view's measured size on that axis.
            int targetX = (int)ConstraintLayout.FlexMath.toPixels(this.rangeX, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredWidth());
            int targetY = (int)ConstraintLayout.FlexMath.toPixels(this.rangeY, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredHeight());
            int dx = 0;
            int dy = 0;
            // Both branches give targetX minus scrollOffsetX, a signed distance.
            if (targetX > this.scrollOffsetX) {
                dx = targetX - this.scrollOffsetX;
            } else {
                dx = -(this.scrollOffsetX - targetX);
            }

            if (targetY > this.scrollOffsetY) {
                dy = targetY - this.scrollOffsetY;
            } else {
                dy = -(this.scrollOffsetY - targetY);
            }

            if (dx == 0 && dy == 0) {
                return;
            }

            // Clamped at maxScrollX: with offset 100, max 300 and target 500, dx 400 overshoots,
            // is reduced to 200, and the offset ends at 300.
            if (dx > 0) {
                this.scrollOffsetX += dx;
                if (this.scrollOffsetX > this.maxScrollX) {
                    this.scrollOffsetX -= dx;
                    dx = this.maxScrollX - Math.abs(this.scrollOffsetX);
                    this.scrollOffsetX = this.maxScrollX;
                }
            } else {
                // Clamped at 0: with offset 100 and dx -150, dx becomes -100 and the offset ends
                // at 0.
                this.scrollOffsetX += dx;
                if (this.scrollOffsetX < 0) {
                    this.scrollOffsetX -= dx;
                    dx = -this.scrollOffsetX;
                    this.scrollOffsetX = 0;
                }
            }

            // Children move opposite to the scroll, so a positive dx shifts content left.
            this.recyclerView.offsetChildrenHorizontal(-dx);
            if (dy > 0) {
                this.scrollOffsetY += dy;
                if (this.scrollOffsetY > this.maxScrollY) {
                    this.scrollOffsetY -= dy;
                    dy = this.maxScrollY - Math.abs(this.scrollOffsetY);
                    this.scrollOffsetY = this.maxScrollY;
                }
            } else {
                this.scrollOffsetY += dy;
                if (this.scrollOffsetY < 0) {
                    this.scrollOffsetY -= dy;
                    dy = -this.scrollOffsetY;
                    this.scrollOffsetY = 0;
                }
            }

            this.recyclerView.offsetChildrenVertical(-dy);
            // cached rects move the same way as the children
            this.shiftRects(-dx, -dy, this.recycler, this.lastState);
        } else {
            // Applied by onLayoutChildren once a full layout runs.
            this.pendingScrollRestore = true;
        }

    }

    /**
     * Stored in DP and converted into startX/startY only on the next onLayoutChildren.
     */
    @Override
    public final void setStartReachedOffsets(long startOffsetX, long startOffsetY) {
        this.minOffsetX = startOffsetX;
        this.minOffsetY = startOffsetY;
    }

    public final ConstraintLayout.ChildLayoutParams getItemInfo(int position) {
        return ((RecyclerAdapter)this.recyclerView.getAdapter()).getItemAt(position);
    }

    /**
     * Default unit size of the item's widget, passed to measureChild as the weight when shiftRects
     * measures an item.
     */
    public final long getItemWeight(int position) {
        return ((RecyclerAdapter)this.recyclerView.getAdapter()).data.getItem(position).widget.getDefaultUnitSize();
    }

    public final boolean isItemFlexible(int position) {
        return CollectionViewWidget.isFlexible(((RecyclerAdapter)this.recyclerView.getAdapter()).data.getItem(position).widget);
    }

    /**
     * Delegates to the helper with the recycler saved by the last layout, so it depends on a prior
     * layout pass.
     */
    public final void refreshItem(int position) {
        this.layoutHelper.relayoutItem(this, this.recycler, this.viewport, this.rectCache, position, this.dirtyPositions);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return this.scrollMode == 1 || this.scrollMode == 3;
    }

    @Override
    public final boolean canScrollVertically() {
        return this.scrollMode == 1 || this.scrollMode == 2;
    }

    /**
     * Like the start offsets, these take effect on the next layout; -1 keeps the matching end
     * threshold unset.
     */
    @Override
    public final void setEndReachedOffsets(long endOffsetX, long endOffsetY) {
        this.maxOffsetX = endOffsetX;
        this.maxOffsetY = endOffsetY;
    }

    /**
     * Same as resetScroll, which also makes the next notifyMoved a no-op.
     */
    @Override
    public final void refresh() {
        this.resetScroll();
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Handles count items inserted at start: cached rects and dirty entries at or after start are
     * moved up by count, and the next layout places the new items.
     */
    @Override
    public final void notifyMoved(int start, int count) {
        // Cleared so the following onLayoutChildren is not skipped and can lay out the inserted
        // range.
        this.autoMeasure = false;
        // With no children attached there is nothing cached to renumber.
        if (this.getChildCount() != 0) {
            if (this.skipItemsChange) {
                this.skipItemsChange = false;
            } else {
                this.pendingRelayout = true;
                this.pendingStart = start;
                this.pendingCount = count;
                // Walks downward so each rect moves to a key already vacated; with start 2, count
                // 1 and keys 0..4, 4 becomes 5, then 3 becomes 4, then 2 becomes 3.
                int position = this.rectCache.size() - 1;

                // shift the cached rects behind the insertion point
                while(position > start - 1) {
                    Object rect = this.rectCache.get(position);
                    if (rect != null) {
                        this.rectCache.remove(position);
                        this.rectCache.put(position + count, rect);
                    }

                    int dirtyIndex = this.dirtyPositions.indexOf(position);
                    if (dirtyIndex != -1) {
                        this.dirtyPositions.remove(dirtyIndex);
                        this.dirtyPositions.add(position + count);
                    }
                    --position;
                }
            }

        }
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getLogger().log(0, "KonyFlexLayoutManager", "onLayoutChildren");
        // autoMeasure is set by notifyRangeChanged and scrollToPosition, which update the cache
        // themselves, so exactly one layout pass is skipped afterward.
        if (this.autoMeasure) {
            this.autoMeasure = false;
        } else {
            // A content offset requested before layout is applied here as an absolute position,
            // without moving children, because the full layout below places them anew.
            if (this.pendingScrollRestore) {
                this.scrollOffsetX = (int)ConstraintLayout.FlexMath.toPixels(this.rangeX, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredWidth());
                this.scrollOffsetY = (int)ConstraintLayout.FlexMath.toPixels(this.rangeY, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredHeight());
                this.pendingScrollRestore = false;
            }

            // Thresholds are recomputed on every layout because the measured size they are
            // converted against may change.
            this.startX = (int)ConstraintLayout.FlexMath.toPixels(this.minOffsetX, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredWidth());
            this.startY = (int)ConstraintLayout.FlexMath.toPixels(this.minOffsetY, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredHeight());
            if (this.maxOffsetX != -1L) {
                this.endX = (int)ConstraintLayout.FlexMath.toPixels(this.maxOffsetX, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredWidth());
            }

            if (this.maxOffsetY != -1L) {
                this.endY = (int)ConstraintLayout.FlexMath.toPixels(this.maxOffsetY, ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredHeight());
            }

            int childCount = this.getChildCount();
            // Re-placing only detached views takes priority over any other layout work while
            // children are attached.
            if (this.pendingViews.size() > 0 && childCount > 0) {
                Iterator iterator = this.pendingViews.iterator();

                while(iterator.hasNext()) {
                    View view = (View)iterator.next();
                    int position = this.getPosition(view);
                    // Views that no longer have an adapter position are skipped; the rest get
                    // their cached rect refreshed from their new bounds.
                    if (position >= 0) {
                        this.layoutHelper.relayoutChild(this, view, this.scrollOffsetX, this.scrollOffsetY);
                        Rect rect = (Rect)this.rectCache.get(position);
                        rect.left = view.getLeft();
                        rect.right = view.getRight();
                        rect.top = view.getTop();
                        rect.bottom = view.getBottom();
                    }
                }

                this.pendingViews.clear();
            } else if (state.getItemCount() == 0) {
                // An empty adapter recycles every view; caches and offsets are left as they are.
                this.removeAndRecycleAllViews(recycler);
            } else {
                this.recycler = recycler;
                this.lastState = state;
                // Insertion path: each inserted position is laid out in turn, with the content
                // size threaded through so it grows with every item.
                if (this.pendingRelayout) {
                    ConstraintRule helper = this.layoutHelper;
                    Rect area = this.viewport;
                    ArrayList positions = this.dirtyPositions;
                    SparseArray rects = this.rectCache;
                    int start = this.pendingStart;
                    int count = this.pendingCount;
                    int[] sizes = this.cachedSizes;

                    for(int position = start; position < start + count; ++position) {
                        sizes = helper.layoutInsertedItem(this, position, recycler, area, rects, positions, sizes);
                    }

                    this.cachedSizes = sizes;
                    this.pendingRelayout = false;
                } else {
                    // Full path: every view is scrapped and both caches are cleared before the
                    // helper rebuilds them from scratch.
                    this.detachAndScrapAttachedViews(recycler);
                    this.dirtyPositions.clear();
                    this.rectCache.clear();
                    this.recyclerView.getHitRect(this.viewport);
                    // The viewport becomes a rect at the origin with the view's width and height.
                    this.viewport.offsetTo(0, 0);
                    if (this.fixedWidth == -1 || this.fixedHeight == -1) {
                        this.viewport.right -= this.viewport.left;
                        this.viewport.bottom -= this.viewport.top;
                    } else if (this.fixedWidth < this.contentWidth || this.fixedHeight < this.parentHeight) {
                        if (this.fixedWidth < this.contentWidth) {
                            this.viewport.right = this.fixedWidth;
                        }

                        if (this.fixedHeight < this.parentHeight) {
                            this.viewport.bottom = this.fixedHeight;
                        }
                    } else {
                        this.viewport = new Rect(0, 0, this.viewport.right - this.viewport.left, this.viewport.bottom - this.viewport.top);
                    }

                    // The helper fills rectCache and dirtyPositions and returns the content width
                    // and height.
                    this.cachedSizes = this.layoutHelper.layoutItems(this, recycler, state, this.viewport, this.dirtyPositions, this.rectCache);
                }

                this.contentWidth = this.viewport.right - this.viewport.left;
                this.parentHeight = this.viewport.bottom - this.viewport.top;
                // Content is never smaller than the viewport, so maxScrollX/Y are never negative;
                // for content 800 by 2000 in a 400 by 600 viewport they come out to 400 and 1400.
                if (this.cachedSizes[0] < this.contentWidth) {
                    this.cachedSizes[0] = this.contentWidth;
                }

                if (this.cachedSizes[1] < this.parentHeight) {
                    this.cachedSizes[1] = this.parentHeight;
                }

                // With both fixed sizes set they replace the measured content size, but still not
                // below the viewport size.
                if (this.fixedWidth != -1 && this.fixedHeight != -1) {
                    this.cachedSizes[0] = this.fixedWidth;
                    this.cachedSizes[1] = this.fixedHeight;
                    if (this.fixedWidth < this.contentWidth) {
                        this.cachedSizes[0] = this.contentWidth;
                    }

                    if (this.fixedHeight < this.parentHeight) {
                        this.cachedSizes[1] = this.parentHeight;
                    }
                }

                this.maxScrollX = Math.abs(this.cachedSizes[0] - this.contentWidth);
                this.maxScrollY = Math.abs(this.cachedSizes[1] - this.parentHeight);
                int clamped = 0;
                int dx = 0;
                int dy = 0;
                // When content has shrunk below the current offset, the offset is clamped; with
                // scrollOffsetY 1500 and a new maxScrollY 1400, dy is 100.
                if (this.scrollOffsetX > this.maxScrollX) {
                    dx = this.scrollOffsetX - this.maxScrollX;
                    this.scrollOffsetX = this.maxScrollX;
                    clamped = 1;
                }

                if (this.scrollOffsetY > this.maxScrollY) {
                    dy = this.scrollOffsetY - this.maxScrollY;
                    this.scrollOffsetY = this.maxScrollY;
                    clamped = 1;
                }

                // Cached rects of detached items are moved by the overshoot, and any item that now
                // enters the viewport is attached.
                if (clamped != 0) {
                    this.shiftRects(dx, dy, recycler, state);
                }

            }
        }
    }

    /**
     * Handles removal of count items at start: their rects, dirty entries and attached views are
     * dropped, and later entries move down by count.
     */
    @Override
    public final void notifyRangeChanged(int start, int count) {
        if (this.getChildCount() != 0) {
            // Set so the layout pass triggered by the change is skipped and the cache edited here
            // is kept.
            this.autoMeasure = true;
            this.pendingStart = start;
            this.pendingCount = count;

            for(int position = start; position < start + count; ++position) {
                Object rect = this.rectCache.get(position);
                if (rect != null) {
                    this.rectCache.remove(position);
                }

                int dirtyIndex = this.dirtyPositions.indexOf(position);
                if (dirtyIndex != -1) {
                    this.dirtyPositions.remove(dirtyIndex);
                }

                // Attached views in the removed range are recycled through the recycler saved by
                // the last layout.
                View view = this.findViewByPosition(position);
                if (view != null) {
                    this.removeAndRecycleView(view, this.recycler);
                }
            }

            int size = this.rectCache.size();
            if (size > 0) {
                // SparseArray keys are sorted ascending, so this is the highest cached position.
                int lastKey = this.rectCache.keyAt(size - 1);

                // shift the cached rects behind the removed range
                for(int position = start + count; position <= lastKey; ++position) {
                    Object rect = this.rectCache.get(position);
                    if (rect != null) {
                        this.rectCache.remove(position);
                    }

                    this.rectCache.put(position - count, rect);
                    // Walks upward so each target key is already vacated; with start 3 and count
                    // 2, entries 5 and 6 become 3 and 4.
                    int dirtyIndex = this.dirtyPositions.indexOf(position);
                    if (dirtyIndex != -1) {
                        this.dirtyPositions.remove(dirtyIndex);
                        this.dirtyPositions.add(position - count);
                    }
                }
            }

        }
    }

    @Override
    public final int getContainerWidth() {
        return this.getWidth();
    }

    @Override
    public final int getContainerHeight() {
        return this.getHeight();
    }

    /**
     * Returns the FlexMath.DEFAULT value that defaultSize is initialized with.
     */
    @Override
    public final long getFrameTime() {
        return this.defaultSize;
    }

    /**
     * No horizontal padding and no bottom edge offset are reported to the helper.
     */
    @Override
    public final int getPaddingHorizontal() {
        return 0;
    }

    @Override
    public final int getContainerBottomEdge() {
        return 0;
    }

    /**
     * Modes 1 and 3 test the horizontal offset and mode 2 the vertical one; any other mode never
     * reports the start.
     */
    public final boolean isAtStart() {
        if (this.scrollMode != 3 && this.scrollMode != 1) {
            return this.scrollMode == 2 && this.scrollOffsetY == 0;
        } else {
            return this.scrollOffsetX == 0;
        }
    }

    public final boolean isAtEnd() {
        if (this.scrollMode != 3 && this.scrollMode != 1) {
            return this.scrollMode == 2 && this.scrollOffsetY >= this.maxScrollY;
        } else {
            return this.scrollOffsetX >= this.maxScrollX;
        }
    }

    /**
     * Mode 3 tests the horizontal offset, modes 1 and 2 the vertical one, so in mode 1 start and
     * end are horizontal while head and tail are vertical.
     */
    public final boolean isAtHead() {
        if (this.scrollMode == 3) {
            return this.scrollOffsetX == 0;
        } else if (this.scrollMode != 2 && this.scrollMode != 1) {
            return false;
        } else {
            return this.scrollOffsetY == 0;
        }
    }

    public final boolean isAtTail() {
        if (this.scrollMode == 3) {
            return this.scrollOffsetX >= this.maxScrollX;
        } else if (this.scrollMode != 2 && this.scrollMode != 1) {
            return false;
        } else {
            return this.scrollOffsetY >= this.maxScrollY;
        }
    }

    /**
     * Left and right map to start and end, top and bottom to head and tail, with the per-mode axis
     * choice described above.
     */
    @Override
    public final boolean isAtLeftEdge() {
        return this.isAtStart();
    }

    @Override
    public final boolean isAtRightEdge() {
        return this.isAtEnd();
    }

    @Override
    public final boolean isAtTopEdge() {
        return this.isAtHead();
    }

    @Override
    public final boolean isAtBottomEdge() {
        return this.isAtTail();
    }

    /**
     * Clears dirtyPositions but keeps rectCache, and makes the next notifyMoved call a no-op.
     */
    @Override
    public final void resetScroll() {
        this.skipItemsChange = true;
        this.scrollOffsetX = 0;
        this.scrollOffsetY = 0;
        this.removeAllViews();
        this.dirtyPositions.clear();
    }

    @Override
    public final int getCurrentScrollX() {
        return this.scrollOffsetX;
    }

    @Override
    public final int getCurrentScrollY() {
        return this.scrollOffsetY;
    }

    @Override
    public final int getLayoutOrientation() {
        return 3;
    }

    /**
     * True only strictly between 0 and maxScrollX, so the threshold callbacks in
     * scrollHorizontallyBy do not fire from a step that starts at 0.
     */
    @Override
    public final boolean isHorizontalScrollEnabled() {
        if (this.scrollMode != 3 && this.scrollMode != 1) {
            return false;
        } else {
            return this.scrollOffsetX != 0 && this.scrollOffsetX < this.maxScrollX && this.scrollOffsetX < this.maxScrollX;
        }
    }

    @Override
    public final boolean isVerticalScrollEnabled() {
        if (this.scrollMode != 2 && this.scrollMode != 1) {
            return false;
        } else {
            return this.scrollOffsetY != 0 && this.scrollOffsetY < this.maxScrollY && this.scrollOffsetY < this.maxScrollY;
        }
    }

    /**
     * Applied on the next full layout; passing -1 for either value disables both.
     */
    public final void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    /**
     * The returned amount is what RecyclerView treats as consumed; at a limit it is smaller than
     * requested, which stops a fling there.
     */
    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0) {
            return 0;
        } else {
            if (dx > 0) {
                this.layoutDirection = this.forwardDirection;
            } else {
                this.layoutDirection = 0;
            }

            this.scrollAxis = 0;
            int offset;
            if (this.layoutDirection == this.forwardDirection) {
                this.scrollOffsetX += dx;
                // Fires once when the offset moves from below endX to at or above it; with endX
                // 500, last offset 480 and dx 30, the new offset 510 triggers it before clamping.
                if (this.edgeListener != null && this.isHorizontalScrollEnabled() && this.lastScrollX < this.endX && this.scrollOffsetX >= this.endX) {
                    this.edgeListener.onEndReached(this.scrollAxis);
                }

                // The overshoot is trimmed so that the offset lands exactly on maxScrollX.
                if (this.scrollOffsetX > this.maxScrollX) {
                    this.scrollOffsetX -= dx;
                    offset = this.scrollOffsetX;
                    dx = this.maxScrollX - Math.abs(offset);
                    this.scrollOffsetX = this.maxScrollX;
                }

                // Without an end threshold, the callback fires on the first step that arrives at
                // maxScrollX.
                if (this.edgeListener != null && this.endX == -1 && this.lastScrollX != this.maxScrollX && this.scrollOffsetX == this.maxScrollX) {
                    this.edgeListener.onEndReached(this.scrollAxis);
                }
            } else {
                this.scrollOffsetX += dx;
                // Mirrors the end check: fires when moving from above startX to at or below it.
                if (this.edgeListener != null && this.isHorizontalScrollEnabled() && this.lastScrollX > this.startX && this.startX >= this.scrollOffsetX) {
                    this.edgeListener.onStartReached(this.scrollAxis);
                }

                if (this.scrollOffsetX < 0) {
                    this.scrollOffsetX -= dx;
                    offset = this.scrollOffsetX;
                    dx = -offset;
                    this.scrollOffsetX = 0;
                }

                // Without a start threshold, the callback fires on the first step that returns to
                // 0.
                if (this.edgeListener != null && this.startX == -1 && this.lastScrollX != 0 && this.scrollOffsetX == 0) {
                    this.edgeListener.onStartReached(this.scrollAxis);
                }
            }

            // Saved before moving children so the next step's crossing tests compare against the
            // clamped offset.
            this.lastScrollX = this.scrollOffsetX;
            // Children and cached rects both move opposite to the consumed distance.
            offset = -dx;
            this.recyclerView.offsetChildrenHorizontal(offset);
            this.shiftRects(offset, 0, recycler, state);
            return dx;
        }
    }

    /**
     * Works only after layout has completed; it jumps so the item's top-left sits at the viewport
     * origin, clamped at maxScrollX/Y.
     */
    @Override
    public final void scrollToPosition(int position) {
        if (this.layoutCompleted) {
            this.autoMeasure = true;
            // The item's rect must be cached; since cached rects are in viewport coordinates,
            // adding the current offset gives its absolute content position.
            Rect rect = (Rect)this.rectCache.get(position);
            int targetX = rect.left + this.scrollOffsetX;
            int targetY = rect.top + this.scrollOffsetY;
            int dx = 0;
            int dy = 0;
            // Unlike setContentOffset, dx here is already the child offset: at offset 200 with
            // rect.left 150, the target is 350 and dx is -150.
            if (this.scrollOffsetX > targetX) {
                dx = this.scrollOffsetX - targetX;
            } else {
                dx = -(targetX - this.scrollOffsetX);
            }

            if (this.scrollOffsetY > targetY) {
                dy = this.scrollOffsetY - targetY;
            } else {
                dy = -(targetY - this.scrollOffsetY);
            }

            this.scrollOffsetX = targetX;
            this.scrollOffsetY = targetY;
            if (dx == 0 && dy == 0) {
                return;
            }

            // With maxScrollX 300 and target 350, the overflow is 50, dx shrinks from -150 to
            // -100, and the offset ends at 300.
            if (this.scrollOffsetX > this.maxScrollX) {
                int overflow = this.scrollOffsetX - this.maxScrollX;
                if (dx > 0) {
                    dx -= overflow;
                } else {
                    dx += overflow;
                }

                this.scrollOffsetX = this.maxScrollX;
            }

            this.recyclerView.offsetChildrenHorizontal(dx);
            if (this.scrollOffsetY > this.maxScrollY) {
                int overflow = this.scrollOffsetY - this.maxScrollY;
                if (dy > 0) {
                    dy -= overflow;
                } else {
                    dy += overflow;
                }

                this.scrollOffsetY = this.maxScrollY;
            }

            this.recyclerView.offsetChildrenVertical(dy);
            // Cached rects move by the same child offsets, using the recycler and state saved by
            // the last layout.
            this.shiftRects(dx, dy, this.recycler, this.lastState);
        }
    }

    /**
     * Vertical twin of scrollHorizontallyBy, reporting axis 1 and using startY, endY and
     * maxScrollY.
     */
    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0) {
            return 0;
        } else {
            if (dy > 0) {
                this.layoutDirection = this.forwardDirection;
            } else {
                this.layoutDirection = 0;
            }

            this.scrollAxis = 1;
            int offset;
            if (this.layoutDirection == this.forwardDirection) {
                this.scrollOffsetY += dy;
                // Fires when the offset crosses endY going down; with endY 500, last offset 480
                // and dy 30 it fires.
                if (this.edgeListener != null && this.isVerticalScrollEnabled() && this.lastScrollY < this.endY && this.scrollOffsetY >= this.endY) {
                    this.edgeListener.onEndReached(this.scrollAxis);
                }

                // Overshoot past maxScrollY is trimmed so that the returned dy is only the
                // distance actually scrolled.
                if (this.scrollOffsetY > this.maxScrollY) {
                    this.scrollOffsetY -= dy;
                    offset = this.scrollOffsetY;
                    dy = this.maxScrollY - Math.abs(offset);
                    this.scrollOffsetY = this.maxScrollY;
                }

                if (this.edgeListener != null && this.endY == -1 && this.lastScrollY != this.maxScrollY && this.scrollOffsetY == this.maxScrollY) {
                    this.edgeListener.onEndReached(this.scrollAxis);
                }
            } else {
                this.scrollOffsetY += dy;
                // Fires when the offset crosses startY going up.
                if (this.edgeListener != null && this.isVerticalScrollEnabled() && this.lastScrollY > this.startY && this.startY >= this.scrollOffsetY) {
                    this.edgeListener.onStartReached(this.scrollAxis);
                }

                // Stops at 0; for example, an offset of 20 with dy -50 consumes only -20.
                if (this.scrollOffsetY < 0) {
                    this.scrollOffsetY -= dy;
                    offset = this.scrollOffsetY;
                    dy = -offset;
                    this.scrollOffsetY = 0;
                }

                if (this.edgeListener != null && this.startY == -1 && this.lastScrollY != 0 && this.scrollOffsetY == 0) {
                    this.edgeListener.onStartReached(this.scrollAxis);
                }
            }

            // Children and cached rects move opposite to the consumed distance, and the clamped
            // offset is remembered for the next crossing test.
            this.lastScrollY = this.scrollOffsetY;
            offset = -dy;
            this.recyclerView.offsetChildrenVertical(offset);
            this.shiftRects(0, offset, recycler, state);
            return dy;
        }
    }
}
