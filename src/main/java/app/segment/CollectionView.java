/*
 * A RecyclerView that adds a pinned section header, pull indicators on all four edges and rules
 * for sharing drags with a scrolling parent. The methods from the implemented interfaces receive
 * pull deltas in setItemSpacing, setHeaderSize, setFooterSize and setPageSize. Each adds the delta
 * to an offset for its edge and turns the chosen indicator view into a bitmap drawable, which
 * onDraw paints; refreshLayout and resetLayout clear that state again. updateStickyHeader picks
 * the header to pin from a StickyHeaderAdapter, pinHeader lays it out, and dispatchDraw draws it
 * after the children, while dispatchTouchEvent offers it touches first. onInterceptTouchEvent
 * records the down point, and it and onTouchEvent decide by layout orientation when a drag stays
 * with the list. setRefreshHandler must run before any pull delta arrives, and setupPullViews
 * needs the list to be measured already.
 */
package app.segment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.vm.LuaTable;

public class CollectionView extends RecyclerView implements LayoutCallbacks, PullDeltaListener, DefaultSizeProvider {

    /**
     * Drawable state sets of one entry each, filled in the static block at the end of the class,
     * for matching the selected, enabled and pressed states.
     */
    public static final int STATE_SELECTED[];
    public static final int STATE_ENABLED[];
    public static final int STATE_PRESSED[];
    /**
     * Header view currently pinned over the list. pinHeader sets it and resetStickyState clears
     * it; it is drawn and hit-tested only while non-null.
     */
    private View stickyHeader;
    /**
     * True while updateStickyHeader has a header to show; dispatchDraw draws stickyHeader only
     * when this is set.
     */
    private boolean stickyVisible;
    /**
     * Drag state source. onTouchEvent reads its state to end a drag on ACTION_UP in state 1, and
     * to skip the release checks during states 0 and 1.
     */
    private AdapterState dragHandler;
    /**
     * Holds width and height entries. onMeasure parses them into widthValue and heightValue, and
     * from those into the pixel sizes computedWidth and computedHeight.
     */
    private LuaTable sizeTable;
    private StickyHeaderAdapter headerAdapter;
    private int computedWidth;
    private int computedHeight;
    private long widthValue;
    private long heightValue;
    /**
     * Gate for the four pull-delta methods. They return at once unless isFlagC (top and left) or
     * isFlagD (bottom and right) reports true.
     */
    private AnimationHelper refreshHandler;
    /**
     * Created by setupPullViews. When non-null it sees each event passed to onInterceptTouchEvent
     * and onTouchEvent, and onTouchEvent then skips its own release logic.
     */
    public TouchStateTracker pullController;
    /**
     * Top or left indicator in use, either topPullView or topPullAltView as chosen by
     * setScrollOffset. Its drawing-cache bitmap becomes pullTopDrawable; pullBottomView plays the
     * same part for the bottom and right edges.
     */
    private View pullTopView;
    private View pullBottomView;
    /**
     * Bitmap snapshots of the indicator views, drawn by onDraw at the bounds the pull-delta
     * methods set; null while no pull is shown.
     */
    private Drawable pullTopDrawable;
    private Drawable pullBottomDrawable;
    boolean scrollSettled;
    ActionListener actionListener;

    /**
     * Four offsets copied in by setOffsets; the array has room for exactly four values.
     */
    private int margins[] = {
            0, 0, 0, 0
    };
    /**
     * Makes applyLayoutParams take effect only once.
     */
    private boolean layoutApplied = false;
    private boolean wrapContent = false;
    /**
     * Header position pinned last, or -1 for none. Setting it to -1 makes the next
     * updateStickyHeader fetch, measure and pin the header again.
     */
    private int currentStickyPos = -1;


    /**
     * Subtracted from the layout manager's first visible position in onMeasure, and added back
     * when the next item's header is looked up. cleanup resets it to 0.
     */
    int headerOffset = 0;
    private ConstraintLayout topPullView;
    private ConstraintLayout topPullAltView;
    private ConstraintLayout bottomPullView;
    private ConstraintLayout bottomPullAltView;
    private OnScrollListener stickyScrollListener;
    /**
     * Removed again by resetStickyState.
     */
    OnScrollListener scrollListener = new FirstVisibleScrollListener(this);
    /**
     * Pull distance built up per edge, in pixels. Each pull-delta method adds its value and the
     * getters return these totals. refreshLayout sets top and left back to 0; resetLayout does the
     * same for bottom and right.
     */
    int topPullOffset = 0;
    private int bottomPullOffset = 0;
    int leftPullOffset = 0;
    private int rightPullOffset = 0;
    /**
     * Touch points from ACTION_DOWN (downTouch) and from the last ACTION_MOVE (lastTouch). The
     * total and per-step distances taken from them decide who owns a drag.
     */
    private float lastTouchX;
    private boolean pendingLayout = false;
    private float downTouchX;
    private float downTouchY;
    private float lastTouchY;
    /**
     * Smallest drag distance, in pixels, at which a move counts as a deliberate scroll along one
     * axis.
     */
    private int touchSlop;
    /**
     * Gets every touch in dispatchTouchEvent before any other handling.
     */
    AnimationEvent gestureHandler;
    /**
     * Set on ACTION_DOWN. The release action fires on UP or CANCEL only while it is false.
     */
    boolean touchInProgress = false;

    /**
     * Params applied by applyLayoutParams or setHeight. They start as MATCH_PARENT on both axes
     * with a 2 px margin on each side.
     */
    private LinearLayout.LayoutParams layoutParams;
    
    /**
     * Turns off fading edges and the overscroll glow, sets up the default layout params and the
     * touch slop, and adds a ScrollFocusListener that stays for the life of the view.
     */
    public CollectionView(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(0);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;
        Context ctx = getContext();
        ViewConfiguration vc = ViewConfiguration.get(ctx);
        int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi; 
        // Scale the touch slop down on denser screens
        touchSlop = vc.getScaledTouchSlop();
        // The factor depends on the density bucket. With a scaled slop of 24 px, a 480 dpi screen
        // gets 12, a 280 dpi screen gets 9 (9.6 truncated) and a 160 dpi screen gets 7.
        if (densityDpi > 320) {
            touchSlop = (int) (vc.getScaledTouchSlop() * 0.5);
        } else if (densityDpi > 240) {
            touchSlop = (int) (vc.getScaledTouchSlop() * 0.4);
        }else{
            touchSlop = (int) (vc.getScaledTouchSlop() * 0.3);
        }
        addOnScrollListener(new ScrollFocusListener(this));
    }

    /**
     * Makes header the pinned header; a null header leaves the current one in place. It is
     * measured at the list's exact width with unconstrained height and laid out at the top edge,
     * so it keeps its natural height.
     */
    private void pinHeader(View header)
    {
        if (header == null)
        {
            return;
        }
        stickyHeader = header;

        // A ConstraintLayout header is given the list's measured height before it is measured, so
        // sizes inside it that depend on height resolve against the list.
        if (stickyHeader instanceof ConstraintLayout)
        {
            ((ConstraintLayout)stickyHeader).setParentHeight(getMeasuredHeight());
        }

        measureChild(stickyHeader, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
    }

    /**
     * Picks which top indicator the next pull deltas snapshot: 1 chooses topPullView, 2 the
     * alternate view, and 3 logs the refresh and returns pullController to state 0. Any other
     * value does nothing.
     */
    @Override
    public final void setScrollOffset(int state)
    {
        switch (state)
        {
            case 1:
                pullTopView = topPullView;
                break;
            case 2:
                pullTopView = topPullAltView;
                break;
            case 3:
                KonyApplication.getLogger().log(0, "KonyCollectionView", " Pull to Refresh callback");
                pullController.setState(0);
        }
    }

    /**
     * Bottom-edge counterpart: 5 and 6 choose bottomPullView or its alternate, and 7 logs and sets
     * pullController's sub-state to 4. Other values are ignored.
     */
    @Override
    public final void setScrollPosition(int state)
    {
        switch (state)
        {
            case 5:
                pullBottomView = bottomPullView;
                break;
            case 6:
                pullBottomView = bottomPullAltView;
                break;
            case 7:
                KonyApplication.getLogger().log(0, "KonyCollectionView", " Push to Refresh callback");
                pullController.setSubState(4);
        }
    }

    /**
     * A null source clears the background.
     */
    public final void applyBackground(DrawableSource source)
    {
        setBackgroundDrawable(source != null ? source.createBackground(true) : null);
    }

    public final void setDragHandler(AdapterState handler)
    {
        dragHandler = handler;
    }

    /**
     * Each call also registers a new ScrollStateListener. The field keeps only the latest one, and
     * that is the one cleanup removes.
     */
    public final void setActionListener(ActionListener listener)
    {
        actionListener = listener;
        stickyScrollListener = new ScrollStateListener(this);
        addOnScrollListener(stickyScrollListener);
    }

    /**
     * The first view is the default; the top pull-delta methods fall back to it when
     * setScrollOffset has chosen none. setBottomPullViews works the same way for the bottom pair.
     */
    public final void setTopPullViews(ConstraintLayout topView, ConstraintLayout topAltView)
    {
        topPullView = topView;
        topPullAltView = topAltView;
    }

    public final void applyVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        super.addItemDecoration(decor);
    }

    public final void setSizeTable(LuaTable table)
    {
        sizeTable = table;
    }

    public final void setBottomPullViews(ConstraintLayout bottomView, ConstraintLayout bottomAltView)
    {
        bottomPullView = bottomView;
        bottomPullAltView = bottomAltView;
    }

    /**
     * Expects at least four values, in left, top, right, bottom order. They take effect only once
     * the params are applied through applyLayoutParams or setHeight.
     */
    public final void setMargins(int values[])
    {
        layoutParams.leftMargin = values[0];
        layoutParams.topMargin = values[1];
        layoutParams.rightMargin = values[2];
        layoutParams.bottomMargin = values[3];
    }

    /**
     * Passing false stores the flag but leaves the height in the params unchanged.
     */
    public final void setWrapContent(boolean value)
    {
        wrapContent = value;
        if (value)
        {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Decides from the first visible adapter position whether a pinned header shows and where. A
     * negative position or no adapter hides it. Mode 1 pins the first item's header at y 0. Mode
     * 2, used when the item right after the first visible one is itself a header position, lets
     * the first child push the pinned header up. The header view is fetched and measured again
     * only when the header position changes.
     */
    public final void updateStickyHeader(int firstVisibleItem)
    {
        if (firstVisibleItem < 0 || headerAdapter == null)
        {
            stickyVisible = false;
            return;
        }
        // The lookup for the next item adds headerOffset back, while the lookups below use
        // firstVisibleItem as given.
        int nextItem = firstVisibleItem + 1;
        int childCount = getChildCount();
        int nextHeaderPos;
        // 0: no header, 1: header pinned at top, 2: next header pushes the pinned one
        int mode;
        if (nextItem >= 0 && childCount != 0
                && (nextHeaderPos = headerAdapter.getHeaderPosition(headerOffset + nextItem)) != -1)
        {
            // For example, with first visible item 4, a return of 5 from
            // getHeaderPosition(headerOffset + 5) gives mode 2 and a return of 3 gives mode 1. No
            // children, or a return of -1, gives mode 0, which hides the header.
            mode = nextHeaderPos != -1 && nextItem == nextHeaderPos ? 2 : 1;
        } else
        {
            mode = 0;
        }
        switch (mode)
        {
        case 0:
            stickyVisible = false;
            break;

        case 1:
        {
            if (headerAdapter == null)
            {
                return;
            }
            // A changed header position means a new section, so a new header view is fetched and
            // pinned. An unchanged position only needs the header moved back to y 0 if mode 2 had
            // shifted it.
            int headerPos = headerAdapter.getHeaderPosition(firstVisibleItem);
            if (currentStickyPos != headerPos)
            {
                View header = headerAdapter.getHeaderView(firstVisibleItem);
                if (header != null)
                {
                    pinHeader(header);
                }
            } else
            if (stickyHeader != null && stickyHeader.getTop() != 0)
            {
                stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
            }
            currentStickyPos = headerPos;
            stickyVisible = true;
            return;
        }

        case 2:
        {
            if (headerAdapter == null)
            {
                return;
            }
            // With nothing pinned yet, the header is fetched now so the offset below has a view to
            // move.
            if (stickyHeader == null)
            {
                View header = headerAdapter.getHeaderView(firstVisibleItem);
                if (header != null)
                {
                    pinHeader(header);
                    stickyVisible = true;
                }
            }
            View topChild = getChildAt(0);
            if (topChild != null)
            {
                int childBottom = topChild.getBottom();
                int stickyHeight;
                if (stickyHeader != null)
                {
                    stickyHeight = stickyHeader.getHeight();
                } else
                {
                    stickyHeight = 0;
                }
                int stickyTop;
                // The pinned header slides up by its overlap with the first child. A child bottom
                // of 30 with a 50 px header gives stickyTop -20, so the header spans -20 to 30;
                // once the child bottom reaches 50 it sits at 0.
                if (childBottom < stickyHeight)
                {
                    stickyTop = childBottom - stickyHeight;
                } else
                {
                    stickyTop = 0;
                }
                int headerPos = headerAdapter.getHeaderPosition(firstVisibleItem);
                if (currentStickyPos != headerPos)
                {
                    View header = headerAdapter.getHeaderView(firstVisibleItem);
                    if (header != null)
                    {
                        pinHeader(header);
                    }
                }
                if (stickyHeader != null && stickyHeader.getTop() != stickyTop)
                {
                    stickyHeader.layout(0, stickyTop, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight() + stickyTop);
                }
                currentStickyPos = headerPos;
                stickyVisible = true;
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Each call also adds another PreDrawLayoutListener to the view tree.
     */
    public final void setRefreshHandler(AnimationHelper handler)
    {
        refreshHandler = handler;
        getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
    }

    /**
     * Copies the values index by index into margins, which holds four.
     */
    public final void setOffsets(int values[])
    {
        for (int i = 0; i < values.length; i++)
        {
            margins[i] = values[i];
        }

    }

    /**
     * Pull delta for the top edge, run only while refreshHandler reports isFlagC. A zero delta
     * changes nothing. Otherwise the delta is added to topPullOffset, and the chosen top indicator
     * is laid out and turned into pullTopDrawable.
     */
    @Override
    public final void setItemSpacing(int value)
    {
        if (!refreshHandler.isFlagC())
        {
            return;
        }
        if (value != 0)
        {
            if (pullTopView == null)
            {
                pullTopView = topPullView;
            }
            topPullOffset = topPullOffset + value;
            // The view is laid out at its measured size before the drawing cache is read, so the
            // bitmap matches the size setupPullViews measured.
            pullTopView.layout(0, 0, pullTopView.getMeasuredWidth(), pullTopView.getMeasuredHeight());
            pullTopView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = pullTopView.getDrawingCache(true);
            pullTopDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), cacheBitmap);
            int pullViewHeight = pullTopView.getMeasuredHeight();
            int pullViewWidth = pullTopView.getMeasuredWidth();
            // The bitmap slides in from above until it is fully shown. With an indicator 100 px
            // high and topPullOffset 40, the bounds run from -60 to 40, so 40 px show; past 100
            // they stay at 0 to 100.
            if (topPullOffset <= pullViewHeight)
            {
                pullTopDrawable.setBounds(0, topPullOffset - pullViewHeight, pullViewWidth, topPullOffset);
            } else
            {
                pullTopDrawable.setBounds(0, 0, pullViewWidth, pullViewHeight);
            }
            requestLayout();
        }
    }

    /**
     * Bottom-edge counterpart of setItemSpacing, run only while refreshHandler reports isFlagD.
     * The drawable rises from the bottom edge: with the list 800 px high, an indicator of 100 px
     * and bottomPullOffset 40, the bounds run from 760 to 860; past 100 they stay at 700 to 800.
     */
    @Override
    public final void setHeaderSize(int value)
    {
        if (!refreshHandler.isFlagD())
        {
            return;
        }
        if (value != 0)
        {
            if (pullBottomView == null)
            {
                pullBottomView = bottomPullView;
            }
            bottomPullOffset = bottomPullOffset + value;
            pullBottomView.layout(0, 0, pullBottomView.getMeasuredWidth(), pullBottomView.getMeasuredHeight());
            pullBottomView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = pullBottomView.getDrawingCache(true);
            pullBottomDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), cacheBitmap);
            int pullViewHeight = pullBottomView.getMeasuredHeight();
            int pullViewWidth = pullBottomView.getMeasuredWidth();
            if (bottomPullOffset <= pullViewHeight)
            {
                pullBottomDrawable.setBounds(0, getMeasuredHeight() - bottomPullOffset, pullViewWidth, (getMeasuredHeight() - bottomPullOffset) + pullViewHeight);
            } else
            {
                pullBottomDrawable.setBounds(0, getMeasuredHeight() - pullViewHeight, pullViewWidth, getMeasuredHeight());
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // With a FlexLayoutManager the list is laid out again instead of the children being
            // shifted.
            if (layoutManager instanceof FlexLayoutManager)
            {
                requestLayout();
            } else
            {
                // Other layout managers get no relayout; the children are shifted by -value so the
                // items move with the push. resetLayout shifts them back by the accumulated total
                // only for GridLayoutManager.
                offsetChildrenVertical(-value);
            }
        }
    }

    /**
     * Left-edge pull delta. It shares pullTopView and pullTopDrawable with the top edge and is
     * also gated by isFlagC. The bitmap slides in from the left: with an indicator 100 px wide and
     * leftPullOffset 40, the bounds run from x -60 to 40.
     */
    @Override
    public final void setFooterSize(int value)
    {
        if (!refreshHandler.isFlagC())
        {
            return;
        }
        if (value != 0)
        {
            if (pullTopView == null)
            {
                pullTopView = topPullView;
            }
            leftPullOffset = leftPullOffset + value;
            pullTopView.layout(0, 0, pullTopView.getMeasuredWidth(), pullTopView.getMeasuredHeight());
            pullTopView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = pullTopView.getDrawingCache(true);
            pullTopDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), cacheBitmap);
            int pullViewHeight = pullTopView.getMeasuredHeight();
            int pullViewWidth = pullTopView.getMeasuredWidth();
            if (leftPullOffset <= pullViewWidth)
            {
                pullTopDrawable.setBounds(leftPullOffset - pullViewWidth, 0, leftPullOffset, pullViewHeight);
            } else
            {
                pullTopDrawable.setBounds(0, 0, pullViewWidth, pullViewHeight);
            }
            requestLayout();
        }
    }

    /**
     * Right-edge pull delta, sharing the bottom indicator and the isFlagD gate with setHeaderSize.
     * With the list 500 px wide, an indicator 100 px wide and rightPullOffset 40, the bounds run
     * from x 460 to 560; past 100 they stay at 400 to 500. Layout managers other than
     * FlexLayoutManager get their children shifted left by the delta instead of a new layout.
     */
    @Override
    public final void setPageSize(int value)
    {
        if(!refreshHandler.isFlagD())
        {
            return;
        }
        if (value != 0)
        {
            if (pullBottomView == null)
            {
                pullBottomView = bottomPullView;
            }
            rightPullOffset = rightPullOffset + value;
            pullBottomView.layout(0, 0, pullBottomView.getMeasuredWidth(), pullBottomView.getMeasuredHeight());
            pullBottomView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = pullBottomView.getDrawingCache(true);
            pullBottomDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), cacheBitmap);
            int pullViewHeight = pullBottomView.getMeasuredHeight();
            int pullViewWidth = pullBottomView.getMeasuredWidth();
            if (rightPullOffset <= pullViewWidth)
            {
                pullBottomDrawable.setBounds(getMeasuredWidth() - rightPullOffset, 0, (getMeasuredWidth() - rightPullOffset) + pullViewWidth, pullViewHeight);
            } else
            {
                pullBottomDrawable.setBounds(getMeasuredWidth() - pullViewWidth, 0, getMeasuredWidth(), pullViewHeight);
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof FlexLayoutManager)
            {
                requestLayout();
            } else
            {
                offsetChildrenHorizontal(-value);
            }
        }
    }

    /**
     * Drops the state tied to one use of the list: the sticky header, the latest
     * ScrollStateListener, the focus listener, the pull views and drawables and the gesture
     * handler. The pull offsets, pullController and refreshHandler are left as they are.
     */
    public final void cleanup()
    {
        headerOffset = 0;
        resetStickyState();
        if (stickyScrollListener != null)
        {
            removeOnScrollListener(stickyScrollListener);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        pullTopView = null;
        pullBottomView = null;
        pullTopDrawable = null;
        pullBottomDrawable = null;
        topPullView = null;
        topPullAltView = null;
        bottomPullView = null;
        bottomPullAltView = null;
        gestureHandler = null;
    }

    /**
     * Clips first to the size parsed from sizeTable, then to the rounded-corner path of the
     * background. It then draws the children and, last of all, the pinned header so that it covers
     * them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Both parsed values must differ from 0x7ff8000000000000L; onMeasure makes the same check
        // before it computes computedWidth and computedHeight.
        if (sizeTable != null && widthValue != 0x7ff8000000000000L && heightValue != 0x7ff8000000000000L)
        {
            canvas.clipRect(new Rect(0, 0, computedWidth, computedHeight));
        }
        Drawable bgDrawable = getBackground();
        // A state-list background is unwrapped to its current drawable, so a CornerDrawable inside
        // it can still clip.
        if(bgDrawable != null && bgDrawable instanceof StateListDrawable)
        {
            bgDrawable = bgDrawable.getCurrent();
        }
        if (bgDrawable != null && bgDrawable instanceof CornerDrawable)
        {
            Path path = ((CornerDrawable)bgDrawable).getPath();
            try
            {
                // Any exception from clipPath is swallowed, and drawing goes on without the path
                // clip.
                canvas.clipPath(path);
            }
            catch (Exception e) { }
        }
        super.dispatchDraw(canvas);
        if(stickyVisible && stickyHeader != null)
        {
            drawChild(canvas, stickyHeader, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch that reaches the list, also the ones it handles itself: onInterceptTouchEvent
        // sees only those on their way to a child.
        if (gestureHandler != null)
        {
            gestureHandler.handleTouch(ev);
        }
        // The hit rect is in this view's coordinates, so the scroll is added to the touch point. A
        // touch inside the pinned header goes to the header first. If the header consumes it, the
        // list's own dispatch is skipped, and on ACTION_UP the list is invalidated so the header
        // is redrawn.
        if(stickyHeader != null)
        {
            int touchX = (int)ev.getX() + getScrollX();
            int touchY = (int)ev.getY() + getScrollY();
            Rect stickyRect = new Rect();
            stickyHeader.getHitRect(stickyRect);
            if(stickyRect.contains(touchX, touchY))
            {
                boolean stickyHandled = stickyHeader.dispatchTouchEvent(ev);
                if(stickyHandled)
                {
                    if(ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        invalidate();
                    }
                    return stickyHandled;
                }
            }
        }
        // The rest of the method only reports the end of a touch; without an actionListener the
        // result is returned unchanged.
        boolean handled = super.dispatchTouchEvent(ev);
        if(actionListener == null)
        {
            return handled;
        }
        // touchInProgress is package-visible and this class only ever sets it to true, so the
        // release key is sent only if other code has cleared it since the last ACTION_DOWN.
        int action = ev.getAction();
        switch (action){
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                touchInProgress = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                {
                    if (actionListener != null && !touchInProgress)
                    {
                        actionListener.onAction(RecyclerSegUI.scrollTouchReleasedKey);
                    }
                    break;
                }
        }
        return handled;
    }

    /**
     * Undoes the bottom and right pull. The children are shifted back by the totals that
     * setHeaderSize and setPageSize moved them only for a GridLayoutManager. The offsets and
     * drawable are cleared only while a bottom indicator is chosen.
     */
    @Override
    public final void resetLayout()
    {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            offsetChildrenVertical(bottomPullOffset);
            offsetChildrenHorizontal(rightPullOffset);
        }
        if (pullBottomView != null)
        {
            pullBottomView.layout(0, 0, 0, 0);
            rightPullOffset = 0;
            bottomPullOffset = 0;
            pullBottomView = null;
            pullBottomDrawable = null;
            requestLayout();
        }
    }

    /**
     * Passes to refreshHandler's C event when a handler is set; endLayout does the same for the D
     * event.
     */
    @Override
    public final void beginLayout()
    {
        if (refreshHandler != null)
        {
            refreshHandler.fireFlagCEvent();
        }
    }

    @Override
    public final void endLayout()
    {
        if(refreshHandler != null)
        {
            refreshHandler.fireFlagDEvent();
        }
    }

    /**
     * Reports the top pull distance built up so far.
     */
    @Override
    public final int getVisibleCount()
    {
        return topPullOffset;
    }

    /**
     * Undoes the top and left pull while a top indicator is chosen. Unlike resetLayout it shifts
     * no children, because setItemSpacing and setFooterSize only request a new layout.
     */
    @Override
    public final void refreshLayout()
    {
        if(pullTopView != null)
        {
            pullTopView.layout(0, 0, 0, 0);
            leftPullOffset = 0;
            topPullOffset = 0;
            pullTopView = null;
            pullTopDrawable = null;
            requestLayout();
        }
    }

    /**
     * Applies layoutParams the first time only. setHeight applies the params again and is the way
     * to push later changes.
     */
    public final void applyLayoutParams()
    {
        if(layoutApplied)
        {
            return;
        } else
        {
            setLayoutParams(layoutParams);
            layoutApplied = true;
            return;
        }
    }

    /**
     * The default sizes come from the configuration keys SegUIWidth and SegUIHeight.
     */
    @Override
    public final long getDefaultWidth()
    {
        return ConfigReader.getLong("SegUIWidth");
    }

    @Override
    public final long getDefaultHeight()
    {
        return ConfigReader.getLong("SegUIHeight");
    }

    /**
     * Forgets the pinned header so that the next updateStickyHeader fetches and pins a new one,
     * and removes scrollListener.
     */
    public final void resetStickyState()
    {
        stickyHeader = null;
        currentStickyPos = -1;
        removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * After a configuration change every item is bound again. The recycled view pool is emptied so
     * that views built for the old configuration are not reused, and the layout manager refreshes.
     * The adapter must be a RecyclerAdapter and the layout manager a BaseRecyclerLayout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(getAdapter() != null)
        {
            RecyclerAdapter adapter = (RecyclerAdapter)getAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
                getRecycledViewPool().clear();
                ((BaseRecyclerLayout)getLayoutManager()).refresh();
            }
        }
    }

    /**
     * The indicator drawables are painted after RecyclerView's own onDraw, which draws the item
     * decorations, and before dispatchDraw draws the children.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(pullTopDrawable != null)
        {
            pullTopDrawable.draw(canvas);
        }
        if(pullBottomDrawable != null)
        {
            pullBottomDrawable.draw(canvas);
        }
    }

    /**
     * Every event goes to pullController first, and ACTION_DOWN clears refreshHandler's pending
     * offset. On ACTION_DOWN the start point is recorded and the parent is told not to intercept,
     * so the list sees the whole gesture until it chooses to release it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        float currentTouchY = ev.getY();
        float currentTouchX = ev.getX();
        if (pullController != null)
        {
            pullController.onDown(ev);
        }
        if (refreshHandler != null && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            refreshHandler.clearPendingOffset();
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = currentTouchY;
                downTouchY = currentTouchY;
                lastTouchX = currentTouchX;
                downTouchX = currentTouchX;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // absDiff is the distance from the down point and move is the distance since the
                // previous move. A drag must lead on both measures, and pass the slop, before it
                // is handed on.
                int absDiffY = (int) Math.abs(currentTouchY - downTouchY);
                int absDiffX = (int) Math.abs(currentTouchX - downTouchX);
                int moveY = (int) Math.abs(currentTouchY - lastTouchY);
                int moveX = (int) Math.abs(currentTouchX - lastTouchX);
                int orientation = ((BaseRecyclerLayout)getLayoutManager()).getLayoutOrientation();
                boolean focusable = ((BaseRecyclerLayout)getLayoutManager()).isHorizontalScrollEnabled();
                boolean scrollable = ((BaseRecyclerLayout)getLayoutManager()).isVerticalScrollEnabled();
                // With orientation 2, a mostly horizontal drag is released to the parent, and a
                // vertical drag past the slop is intercepted if vertical scrolling is enabled.
                // With slop 9, down at (0,0), a move to (12,3) and then to (20,5) gives absDiffX
                // 20, absDiffY 5, moveX 8 and moveY 2, so the parent gets the drag.
                if (orientation == 2) {
                    if(absDiffX > absDiffY && moveX > moveY && absDiffX > touchSlop)
                    {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if (absDiffY > touchSlop && scrollable)
                    {
                        return true;
                    }
                } 
                else if (orientation == 1)
                {
                    // Orientation 1 mirrors this: vertical drags go to the parent, and horizontal
                    // drags past the slop are intercepted if horizontal scrolling is enabled.
                    if(absDiffY > absDiffX && moveY > moveX && absDiffY > touchSlop)
                    {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if (absDiffX > touchSlop && focusable)
                    {
                        return true;
                    }
                }
                else if(orientation == 3)
                {
                    // Orientation 3 never intercepts here. Scroll mode 2 releases horizontal drags
                    // and scroll mode 3 releases vertical ones; RecyclerView handles the rest.
                    int scrollMode = ((FlexLayoutManager)getLayoutManager()).scrollMode;
                    if(absDiffX > absDiffY && moveX > moveY && absDiffX > touchSlop && scrollMode == 2)
                    {
                       ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    else if(absDiffY > absDiffX && moveY > moveX && absDiffY > touchSlop && scrollMode == 3)
                    {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                // The last point moves on only for moves that were neither released nor
                // intercepted.
                lastTouchY = currentTouchY;
                lastTouchX = currentTouchX;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Resolves an explicit size from sizeTable before RecyclerView measures, may then override the
     * measured size, and finally places the sticky header again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (sizeTable != null)
        {
            widthValue = ConstraintLayout.FlexMath.parseDimension(sizeTable.getTable("width"));
            heightValue = ConstraintLayout.FlexMath.parseDimension(sizeTable.getTable("height"));
            if (widthValue != 0x7ff8000000000000L && heightValue != 0x7ff8000000000000L)
            {
                // The sizes resolve against the parent's measured size, and the result goes to the
                // layout manager, which must be a FlexLayoutManager here.
                computedWidth = (int) ConstraintLayout.FlexMath.toPixels(widthValue, ConstraintLayout.FlexMath.DEFAULT, ((View)getParent()).getMeasuredWidth());
                computedHeight = (int) ConstraintLayout.FlexMath.toPixels(heightValue, ConstraintLayout.FlexMath.DEFAULT, ((View)getParent()).getMeasuredHeight());
                ((FlexLayoutManager)getLayoutManager()).setFixedSize(computedWidth, computedHeight);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!(getParent() instanceof ConstraintLayout) && getLayoutManager() != null)
        {
            // When the parent is not a ConstraintLayout, the measured size is overridden. Bounded
            // specs take their size; an unspecified spec takes the first child's size, or 0 when
            // there are no children.
            int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;
            int childCount = getChildCount();
            if (childCount > 0)
            {
                if (measureWidthMode == MeasureSpec.UNSPECIFIED || measureHeightMode == MeasureSpec.UNSPECIFIED)
                {
                    View child = getChildAt(0);
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                }
            }
            // For example, an AT_MOST width of 500 gives 500 even when the first child is 300
            // wide, while an UNSPECIFIED width takes the first child's 300.
            if (measureWidthMode == MeasureSpec.AT_MOST || measureWidthMode == MeasureSpec.EXACTLY)
            {
                width = measuredWidth;
            }
            if (measureHeightMode == MeasureSpec.AT_MOST || measureHeightMode == MeasureSpec.EXACTLY)
            {
                height = measuredHeight;
            }
            setMeasuredDimension(width, height);
        }
        // Resetting currentStickyPos makes updateStickyHeader fetch the header again and measure
        // it at the new width. The layout manager must be a LinearLayoutManager here.
        currentStickyPos = -1;
        if (headerAdapter != null)
        {
            LinearLayoutManager lm = (LinearLayoutManager)getLayoutManager();
            int offset = headerOffset;
            updateStickyHeader(lm.findFirstVisibleItemPosition() - offset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * On ACTION_UP during drag state 1, the drag handler gets onDragEvent(2, -1, -1). When a
     * pullController is set it takes the event and RecyclerView then handles it as usual.
     * Otherwise each move is checked against rules like those in onInterceptTouchEvent to decide
     * when to give the gesture back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (refreshHandler != null && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            refreshHandler.clearPendingOffset();
        }
        if (dragHandler != null && dragHandler.getDragState() == 1 && ev.getAction() == MotionEvent.ACTION_UP)
        {
            dragHandler.onDragEvent(2, -1, -1);
        }
        if (pullController != null)
        {
            pullController.onTouchEvent(ev);
        } else
        if (getAdapter() != null && getChildCount() > 0)
        {
            // During drag states 0 and 1 the release checks are skipped, so the parent cannot take
            // the drag away.
            if (dragHandler != null && (dragHandler.getDragState() == 0 || dragHandler.getDragState() == 1))
            {
                return super.onTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null)
            {
                float currentTouchY = ev.getY();
                float currentTouchX = ev.getX();
                int absDiffY = (int)Math.abs(currentTouchY - downTouchY);
                int absDiffX = (int)Math.abs(currentTouchX - downTouchX);
                int moveY = (int)Math.abs(ev.getY() - lastTouchY);
                int moveX = (int)Math.abs(ev.getX() - lastTouchX);
                if (getChildCount() == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0)
                {
                    if (getParent() != null)
                    {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                int orientation = ((BaseRecyclerLayout)getLayoutManager()).getLayoutOrientation();

                // Unlike interception, a disabled scroll direction here releases the gesture at
                // once.
                if (orientation == 2) {
                    boolean scrollable = ((BaseRecyclerLayout)getLayoutManager()).isVerticalScrollEnabled();
                    if((absDiffX > absDiffY && moveX > moveY && absDiffX > touchSlop) || !scrollable)
                    {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                else if (orientation == 1) {
                    boolean focusable = ((BaseRecyclerLayout)getLayoutManager()).isHorizontalScrollEnabled();
                    if((absDiffY > absDiffX && moveY > moveX && absDiffY > touchSlop) || !focusable)
                    {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                else if (orientation == 3)
                {
                    int scrollMode = ((FlexLayoutManager)getLayoutManager()).scrollMode;
                    // In scroll mode 2 the list also lets go when dragged down at its head or up
                    // at its tail, so an outer container can carry on the motion. Mode 3 does the
                    // same horizontally at the start and end.
                    if(scrollMode == 2)
                    {
                        int dy = (int) (currentTouchY - lastTouchY);
                        if((absDiffX > absDiffY && moveX > moveY && absDiffX > touchSlop) || (dy > 0 && ((FlexLayoutManager)getLayoutManager()).isAtHead()) || (dy < 0 && ((FlexLayoutManager)getLayoutManager()).isAtTail()))
                        {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                    else if(scrollMode == 3)
                    {
                        int dx = (int) (currentTouchX - lastTouchX);
                        if((absDiffY > absDiffX && moveY > moveX && absDiffY > touchSlop) || (dx > 0 && ((FlexLayoutManager)getLayoutManager()).isAtStart()) || (dx < 0 && ((FlexLayoutManager)getLayoutManager()).isAtEnd()))
                        {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                    else
                    {
                        // Other scroll modes release only when the main drag direction also pushes
                        // past an end. A rightward horizontal drag at the start goes to the
                        // parent, while the same drag in the middle stays with the list.
                        int dx = (int) (currentTouchX - lastTouchX);
                        if((absDiffX > absDiffY && moveX > moveY && absDiffX > touchSlop) && ((dx > 0 && ((FlexLayoutManager)getLayoutManager()).isAtStart()) || (dx < 0 && ((FlexLayoutManager)getLayoutManager()).isAtEnd())))
                        {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }

                        int dy = (int) (currentTouchY - lastTouchY);
                        if((absDiffY > absDiffX && moveY > moveX && absDiffY > touchSlop) && ((dy > 0 && ((FlexLayoutManager)getLayoutManager()).isAtHead()) || (dy < 0 && ((FlexLayoutManager)getLayoutManager()).isAtTail())))
                        {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                // Unlike onInterceptTouchEvent, the last point is read from the event again; the
                // values are the same as currentTouchX and currentTouchY.
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Creates a new pullController for the layout orientation and sizes the indicator pairs to
     * match. Needs a BaseRecyclerLayout and a measured list, since the indicators are measured
     * from the list's size. A pair is set up only when both of its views are present.
     */
    public final void setupPullViews()
    {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int orientation = ((BaseRecyclerLayout)layoutManager).getLayoutOrientation();
        pullController = new TouchStateTracker(this, orientation);
        if (orientation == 2)
        {
            if(topPullView != null && topPullAltView != null)
            {
                ConstraintLayout.ChildLayoutParams params = topPullView.getChildLayoutParams();
                // A flex height still at 0x7ff8000000000000L becomes 50dp, and the width is forced
                // to 100%.
                if (params.flexHeight == 0x7ff8000000000000L)
                {
                    params.flexHeight = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexWidth = ConstraintLayout.FlexMath.parseDimension("100%");
                // The primary view's height is used for the alternate view as well, so both
                // indicators of a pair share one height whatever the alternate's own flexHeight.
                int heightSize = (int) ConstraintLayout.FlexMath.toPixels(params.flexHeight, ConstraintLayout.FlexMath.PX, getMeasuredHeight());
                topPullView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                params = topPullAltView.getChildLayoutParams();
                if (params.flexHeight == 0x7ff8000000000000L)
                {
                    params.flexHeight = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexWidth = ConstraintLayout.FlexMath.parseDimension("100%");
                topPullAltView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                // The controller gets the top indicator's size and starts in state 0; the bottom
                // pair below fills the start fields and sub-state 4.
                pullController.horizontalOffset = topPullView.getMeasuredWidth();
                pullController.verticalOffset = topPullView.getMeasuredHeight();
                pullController.setState(0);
            }
            if(bottomPullView != null && bottomPullAltView != null)
            {
                ConstraintLayout.ChildLayoutParams params = bottomPullView.getChildLayoutParams();
                if (params.flexHeight == 0x7ff8000000000000L)
                {
                    params.flexHeight = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexWidth = ConstraintLayout.FlexMath.parseDimension("100%");
                int heightSize = (int)ConstraintLayout.FlexMath.toPixels(params.flexHeight, ConstraintLayout.FlexMath.PX, getMeasuredHeight());
                bottomPullView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                params = bottomPullAltView.getChildLayoutParams();
                if (params.flexHeight == 0x7ff8000000000000L)
                {
                    params.flexHeight = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexWidth = ConstraintLayout.FlexMath.parseDimension("100%");
                bottomPullAltView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                pullController.horizontalStart = bottomPullView.getMeasuredWidth();
                pullController.verticalStart = bottomPullView.getMeasuredHeight();
                pullController.setSubState(4);
            }
        } else
        if (orientation == 1)
        {
            // Orientation 1 swaps the axes: the indicators fill the list's height and default to
            // 50dp wide.
            if(topPullView != null && topPullAltView != null)
            {
                ConstraintLayout.ChildLayoutParams params = topPullView.getChildLayoutParams();
                if (params.flexWidth == 0x7ff8000000000000L)
                {
                    params.flexWidth = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexHeight = ConstraintLayout.FlexMath.parseDimension("100%");
                int widthSize = (int)ConstraintLayout.FlexMath.toPixels(params.flexWidth, ConstraintLayout.FlexMath.PX, getMeasuredWidth());
                topPullView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                params = topPullAltView.getChildLayoutParams();
                if (params.flexWidth == 0x7ff8000000000000L)
                {
                    params.flexWidth = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexHeight = ConstraintLayout.FlexMath.parseDimension("100%");
                topPullAltView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                pullController.horizontalOffset = topPullView.getMeasuredWidth();
                pullController.verticalOffset = topPullView.getMeasuredHeight();
                pullController.setState(0);
            }
            if(bottomPullView != null && bottomPullAltView != null)
            {
                ConstraintLayout.ChildLayoutParams params = bottomPullView.getChildLayoutParams();
                if (params.flexWidth == 0x7ff8000000000000L)
                {
                    params.flexWidth = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexHeight = ConstraintLayout.FlexMath.parseDimension("100%");
                int widthSize = (int)ConstraintLayout.FlexMath.toPixels(params.flexWidth, ConstraintLayout.FlexMath.PX, getMeasuredWidth());
                bottomPullView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                params = bottomPullAltView.getChildLayoutParams();
                if (params.flexWidth == 0x7ff8000000000000L)
                {
                    params.flexWidth = ConstraintLayout.FlexMath.parseDimension("50dp");
                }
                params.flexHeight = ConstraintLayout.FlexMath.parseDimension("100%");
                bottomPullAltView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                pullController.horizontalStart = bottomPullView.getMeasuredWidth();
                pullController.verticalStart = bottomPullView.getMeasuredHeight();
                pullController.setSubState(4);
            }
        }
    }

    /**
     * These four pass on the layout manager's edge checks, in the order left, right, top and
     * bottom edge.
     */
    @Override
    public final boolean isScrollable()
    {
        return ((BaseRecyclerLayout)getLayoutManager()).isAtLeftEdge();
    }

    @Override
    public final boolean isReversed()
    {
        return ((BaseRecyclerLayout)getLayoutManager()).isAtRightEdge();
    }

    @Override
    public final boolean isAnimating()
    {
        return ((BaseRecyclerLayout)getLayoutManager()).isAtTopEdge();
    }

    @Override
    public final boolean isSelectable()
    {
        return ((BaseRecyclerLayout)getLayoutManager()).isAtBottomEdge();
    }

    /**
     * These three report the bottom, left and right pull distances built up so far.
     */
    @Override
    public final int getItemCount2()
    {
        return bottomPullOffset;
    }

    @Override
    public final int getFirstPosition()
    {
        return leftPullOffset;
    }

    @Override
    public final int getLastPosition()
    {
        return rightPullOffset;
    }

    @Override
    public final boolean isWrapContent()
    {
        return wrapContent;
    }

    /**
     * Applies the new height at once and posts a LayoutRequester to the view's message queue to
     * run later.
     */
    public final void setHeight(int h)
    {
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        final Runnable layoutRequester = new LayoutRequester(this);
        post(layoutRequester);
    }

    /**
     * Receives named actions, such as RecyclerSegUI.scrollTouchReleasedKey from
     * dispatchTouchEvent.
     */
    public interface ActionListener
    {
        void onAction(String action);
    }

    /**
     * getHeaderPosition gives the header position for an item, with -1 meaning none. getHeaderView
     * supplies the view to pin for an item; a null return leaves the current header in place.
     */
    public interface StickyHeaderAdapter
    {
        View getHeaderView(int position);

        int getHeaderPosition(int position);
    }

    static 
    {
        STATE_SELECTED = (new int[] {
            android.R.attr.state_selected
        });
        STATE_ENABLED = (new int[] {
            android.R.attr.state_enabled
        });
        STATE_PRESSED = (new int[] {
            android.R.attr.state_pressed
        });
        // focused state set, built but never kept
        (new int[1])[0] = android.R.attr.state_focused;
    }
}
