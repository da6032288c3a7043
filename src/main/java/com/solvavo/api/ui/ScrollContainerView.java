/*
 * A scrolling container. On the first createView call it builds a PagingScrollView that holds the
 * container itself. It wraps that scroll view in an AnimatedFormView once attachBinding has been
 * called, and wraps the result in a RelativeLayout with header and footer strips once a header or
 * footer child has been added. Setters keep their values in fields, and several also push them to
 * live views when those exist, so createView can replay stored state. Scroll requests record a
 * pending type and value. Before the first global layout they jump with scrollTo;
 * ScrollLayoutListener then replays the last request and sets scrollReady, and after that requests
 * are posted and animated. Header, footer, overlap, binding and paging settings are read when the
 * views are built, so they belong before createView.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.segment.AnimatedFormView;
import app.segment.AnimationHelper;
import app.segment.Localizer;
import com.solvavo.android.KonyMain;

public final class ScrollContainerView extends BaseContainer
{
	/**
	 * Mode codes read by createView, doScrollToPixel and onMeasure; createView's switch builds a
	 * scroll view for the values 1 to 4, which these four constants hold.
	 */
	public static int SCROLL_VERTICAL = 1;
	
	public static int SCROLL_HORIZONTAL = 2;
	
	public static int SCROLL_BOTH = 3;
	
	private static int SCROLL_NONE = 4;
	
	/**
	 * Kinds of deferred request held in pendingScrollType; PENDING_NONE keeps the default 0, the
	 * same value the scroll code writes to clear a request.
	 */
	public static int PENDING_INDEX = 1;
	
	public static int PENDING_PIXEL = 2;

	public static int PENDING_VIEW = 3;
	
	public static int PENDING_NONE;

	private Context mContext;

	/**
	 * Params for the scroll view, or for the wrapper's content, when there is no header or footer;
	 * setMargins, setHeight and setWeight write here in that case, and setWidth always does.
	 */
	private LayoutParams scrollLayoutParams;

	/**
	 * Params this container is added to the scroll view with; setFullHeight switches their height.
	 */
	private FrameLayout.LayoutParams selfLayoutParams;

	/**
	 * Params for the content view inside wrapperLayout; createView adds its RelativeLayout
	 * position rules here.
	 */
	private android.widget.RelativeLayout.LayoutParams contentLayoutParams;
	
	/**
	 * Params for wrapperLayout: once a header or footer exists, margins, height and weight go here
	 * instead, and createView checks the height for WRAP_CONTENT to decide where the footer goes.
	 */
	private android.widget.LinearLayout.LayoutParams wrapperLayoutParams;
	
	private LinearLayout headerLayout;

	private ViewGroup.LayoutParams headerLayoutParams;
	
	private LinearLayout footerLayout;
	
	private ViewGroup.LayoutParams footerLayoutParams;
	
	private int scrollMode = SCROLL_VERTICAL;

	/**
	 * Fraction of screen width that onMeasure uses when percentWidthSet is true; 1.0 is the full
	 * screen width.
	 */
	private float width = 1.0f;

	private boolean scrollBarsEnabled = true;

	private boolean pagingEnabled = false;

	PagingScrollView scrollView = null;

	private AnimatedFormView scrollWrapper = null;
	
	private boolean useWrapper = false;
	
	private AnimationHelper binding;

	private boolean fadingEdgeEnabled = true;

	/**
	 * Applied to the scroll view only after setFadingEdgeSize has set fadingEdgeSet; otherwise the
	 * scroll view keeps its own default length.
	 */
	private int fadingEdgeLength = DrawableSource.toPixels(12);

	private boolean fadingEdgeSet = false;

	/**
	 * False until the first global layout; while false, scroll requests jump synchronously, and
	 * afterwards they are posted and animated.
	 */
	boolean scrollReady = false;

	/**
	 * Last scroll request and its argument, kept so ScrollLayoutListener can replay it after the
	 * first layout; 0 means none.
	 */
	int pendingScrollType;

	int pendingScrollValue;

	View pendingView;

	/**
	 * Set by addChildView or addViewAt when a header or footer child arrives, and no shown code
	 * clears it; it switches params, visibility and createView to the wrapperLayout path.
	 */
	private boolean hasHeaderFooter = false;
	
	/**
	 * Read only when createView builds the RelativeLayout rules, so changes made after that have
	 * no effect.
	 */
	private boolean headerOverlap = false;

	private boolean footerOverlap = false;
	
	private RelativeLayout wrapperLayout;

	/**
	 * Visibility requested before the scroll view exists; createView applies it to the outermost
	 * view it returns.
	 */
	private int pendingVisibility = View.VISIBLE;

	private boolean scrollEnabled = true;
	
	/**
	 * A single instance, reused by every setWidth call.
	 */
	private Runnable layoutRequester = new LayoutRequester(this);
	
	private String headerTitle = null;
	
	private String headerSubtitle = null;
	
	private String footerTitle = null;
	
	private String footerSubtitle = null;

	private DrawableSource headerStyle = null;
	
	private DrawableSource footerStyle = null;

	public ScrollContainerView(Context context) 
	{
		super(context);
		this.mContext = context;
		scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		selfLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wrapperLayoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The header and footer strips start GONE and become visible only when a header or footer
		// child is added.
		headerLayout = new LinearLayout(mContext);
		// Ids 111, 222 and 333 (the scroll view) are the anchors that createView's RelativeLayout
		// rules refer to, so they must stay distinct inside wrapperLayout.
		headerLayout.setId(111);
		headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.setVisibility(View.GONE);
		
		footerLayout = new LinearLayout(mContext);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(222);
		footerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerLayoutParams);
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * The index is not a position. In SCROLL_BOTH mode, index 2 keeps the current Y and sends X to
	 * 0, and index 1 keeps X and sends Y to 0; any other value, or any other mode, scrolls to (0,
	 * 0).
	 */
	void doScrollToIndex(PagingScrollView scrollView, int index) 
	{
		// Both the passed view and the current field must be non-null, so a posted runnable does
		// nothing once cleanup has nulled scrollView.
		if(scrollView != null && this.scrollView != null) 
		{
			int newX = 0;
			int newY = 0;
			if(scrollMode == SCROLL_BOTH) 
			{
				if(index == SCROLL_HORIZONTAL) 
				{
					newY = scrollView.getScrollY();
				} 
				else if(index == SCROLL_VERTICAL) 
				{
					newX = scrollView.getScrollX();
				}
			}

			// Before the first layout the jump leaves the pending request in place, so
			// ScrollLayoutListener can repeat it once sizes are known; after the first layout the
			// animated scroll clears it.
			if(scrollReady) 
			{
				scrollView.smoothScrollTo(newX, newY);
				pendingScrollType = 0;
			} 
			else 
			{
				scrollView.scrollTo(newX, newY);
			}
		}
	}

	void doScrollToChild(PagingScrollView scrollView, View view) 
	{
		if(view == null) 
		{
			return;
		}
		
		// Left and top are the child's position within its own parent as of the last layout, and
		// both read 0 before any layout.
		int x = view.getLeft();
		int y = view.getTop();

		if(scrollView == null || this.scrollView == null) 
		{
			return;
		}
		
		if(scrollReady) 
		{
			scrollView.smoothScrollTo(x, y);
			pendingScrollType = 0;
		} 
		else 
		{
			scrollView.scrollTo(x, y);
		}
	}

	/**
	 * Scrolls to the far end rather than by a pixel amount; change only selects the axis in
	 * SCROLL_BOTH mode (1 vertical, 2 horizontal, 3 both). The scroll view's first child, this
	 * container, must already be measured.
	 */
	void doScrollToPixel(PagingScrollView scrollView, int change) 
	{
		if(scrollView == null || scrollView.getChildCount() == 0 || this.scrollView == null) 
		{
			return;
		}

		int scrollX = 0;
		int scrollY = 0;
		
		final int contentWidth = scrollView.getChildAt(0).getMeasuredWidth();
		final int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();

		// Offset plus viewport size equals the content size exactly when the view is already at
		// the end; for example, scrollY 1200 plus height 800 against content 2000 returns without
		// scrolling.
		final int scrollPointX = scrollView.getScrollX() + scrollView.getMeasuredWidth();
		final int scrollPointY = scrollView.getScrollY() + scrollView.getMeasuredHeight();

		// Horizontal mode targets the right end with Y reset to 0; vertical mode and SCROLL_NONE
		// target the bottom with X reset to 0.
		if(scrollMode == SCROLL_HORIZONTAL) 
		{
			if(scrollPointX == contentWidth)
			{
				return;
			}
			
			scrollX = contentWidth;
			scrollY = 0;
		} 
		else if(scrollMode == SCROLL_VERTICAL || scrollMode == SCROLL_NONE) 
		{
			if(scrollPointY == contentHeight)
			{
				return;
			}
			
			scrollX = 0;
			scrollY = contentHeight;
		} 
		else if(scrollMode == SCROLL_BOTH) 
		{
			// In SCROLL_BOTH the untouched axis keeps its offset; an unrecognised change leaves
			// the target at (0, 0).
			if(change == SCROLL_HORIZONTAL) 
			{
				if(scrollPointX == contentWidth)
				{
					return;
				}
				
				scrollX = contentWidth;
				scrollY = scrollView.getScrollY();
			} 
			else if(change == SCROLL_VERTICAL) 
			{
				if(scrollPointY == contentHeight)
				{
					return;
				}
				
				scrollX = scrollView.getScrollX();
				scrollY = contentHeight;
			} 
			else if(change == SCROLL_BOTH) 
			{
				if(scrollPointX == contentWidth && scrollPointY == contentHeight)
				{
					return;
				}
				
				scrollX = contentWidth;
				scrollY = contentHeight;
			}
		}

		// Same jump-or-animate rule as doScrollToIndex.
		if(scrollReady) 
		{
			scrollView.smoothScrollTo(scrollX, scrollY);
			pendingScrollType = 0;
		} 
		else 
		{
			scrollView.scrollTo(scrollX, scrollY);
		}
	}

	@Override
	public final void setScrollBarsEnabled(final boolean enabled) 
	{
		scrollBarsEnabled = enabled; 
		if(scrollView != null) 
		{
			scrollView.setHorizontalScrollBarEnabled(scrollBarsEnabled);
			scrollView.setVerticalScrollBarEnabled(scrollBarsEnabled);
		}
	}
	
	@Override
	public final void setHeaderOverlap(boolean onoff) 
	{
		headerOverlap = onoff;
	}
	
	@Override
	public final void setFooterOverlap(boolean onoff) 
	{
		footerOverlap = onoff;
	}

	@Override
	public final void setScrollEnabled(final boolean enabled) 
	{
		if(enabled != scrollEnabled) 
		{
			scrollEnabled = enabled;
			if(scrollView != null) 
			{
				scrollView.setScrollEnabled(scrollEnabled);
			}
		}
	}

	@Override
	public final void setScrollMode(final int mode) 
	{
		scrollMode = mode;
	}

	@Override
	public final void addViewAt(final View child, int index) 
	{
		if(child instanceof BaseContainer) {
			final BaseContainer gc = (BaseContainer) child;
			if(gc.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				final int childCount = headerLayout.getChildCount();
				index = (index > childCount) ? childCount : index;

				headerLayout.addView(child, index);
			}
			else if(gc.isFooter()) {
				footerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				final int childCount = footerLayout.getChildCount();
				index = (index > childCount) ? childCount : index;

				footerLayout.addView(child, index);
			}
			else {
				super.addViewAt(child, index);
			}
		}
		else {
			super.addViewAt(child, index);
		}
	}

	/**
	 * Stored so createView can pass it on; forwarded now only if the wrapper already exists.
	 */
	public final void setHeaderStyle(final DrawableSource source)
	{
		headerStyle = source;
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setHeaderStyle(headerStyle);
		}
	}
	
	@Override
	public final void setViewVisibility(final int visibility)
	{
		this.setVisibility(visibility);
		if(scrollView != null)
		{
			if(useWrapper && !hasHeaderFooter)
			{
				scrollWrapper.setVisibility(visibility);
			}
			else
			{
				if(hasHeaderFooter)
				{
					wrapperLayout.setVisibility(visibility);
				}
				else
				{
					scrollView.setVisibility(visibility);
				}
			}
		}
		else
		{
			pendingVisibility = visibility;
		}
	}
	
	@Override
	public final void setFadingEdgeSize(final int fadingEdgeLength) 
	{
		this.fadingEdgeLength = DrawableSource.toPixels(fadingEdgeLength);
		fadingEdgeSet = true;
		if(scrollView != null) 
		{
			scrollView.setFadingEdgeLength(this.fadingEdgeLength);
		}
	}

	@Override
	public final void scrollToIndex(final int index) 
	{
		pendingScrollType = PENDING_INDEX;
		pendingScrollValue = index;
		if(scrollView == null) 
		{
			return;
		}

		final PagingScrollView scrollView = this.scrollView;
		if(!scrollReady) 
		{
			doScrollToIndex(scrollView, index);
		} 
		else 
		{
			scrollView.post(new ScrollToIndexRunnable(this, scrollView, index));
		}
	}

	@Override
	public final void scrollToPixel(final int change) 
	{
		pendingScrollType = PENDING_PIXEL;
		pendingScrollValue = change;
		if(scrollView == null) 
		{
			return;
		}

		final PagingScrollView scrollView = this.scrollView;
		if(!scrollReady) 
		{
			doScrollToPixel(scrollView, change);
		} 
		else 
		{
			scrollView.post(new ScrollToPixelRunnable(this, scrollView, change));
		}
	}

	/**
	 * Mirrors setHeaderStyle for the footer.
	 */
	public final void setFooterStyle(final DrawableSource source)
	{
		footerStyle = source;
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setFooterStyle(footerStyle);
		}
	}

	@Override
	public final void attachBinding(AnimationHelper binding)
	{
		useWrapper = true;
		this.binding = binding;
	}

	@Override
	public final void setMargins(int[] margins)
	{
		final int left = margins[0];
		final int top = margins[1];
		final int right = margins[2];
		final int bottom = margins[3];
		
		if(hasHeaderFooter)
		{
			wrapperLayoutParams.setMargins(left, top, right, bottom);
		}
		else
		{
			scrollLayoutParams.setMargins(left, top, right, bottom);
		}
	}

	public final void setHeaderTitle(String title)
	{
		// Clears the stored title first, so a null title or a null lookup result stores null; the
		// localized value reaches the wrapper now if it exists, and through createView otherwise.
		headerTitle = null;
		if(title != null)
		{
			String localizedValue = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{title});
			if(localizedValue != null && localizedValue.length() >= 0)
			{
				headerTitle = localizedValue;
			}
		}
		
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setHeaderTitle(headerTitle);
		}
	}

	public final void setHeaderSubtitle(String title)
	{
		// Same localize, store and forward steps as setHeaderTitle.
		headerSubtitle = null;
		if(title != null)
		{
			String localizedValue = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{title});
			if(localizedValue != null && localizedValue.length() >= 0)
			{
				headerSubtitle = localizedValue;
			}
		}
		
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setHeaderSubtitle(headerSubtitle);
		}
	}

	public final void setFooterTitle(String title)
	{
		// Same localize, store and forward steps as setHeaderTitle, for the footer.
		footerTitle = null;
		if(title != null)
		{
			String localizedValue = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{title});
			if(localizedValue != null && localizedValue.length() >= 0)
			{
				footerTitle = localizedValue;
			}
		}
		
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setFooterTitle(footerTitle);
		}
	}

	public final void setFooterSubtitle(String title)
	{
		// Same localize, store and forward steps as setHeaderTitle, for the footer subtitle.
		footerSubtitle = null;
		if(title != null)
		{
			String localizedValue = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{title});
			if(localizedValue != null && localizedValue.length() >= 0)
			{
				footerSubtitle = localizedValue;
			}
		}
		
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setFooterSubtitle(footerSubtitle);
		}
	}


	@Override
	public final void cleanup() {
		// Empties the scroll view and both strips and drops the scroll view reference, so the
		// doScroll methods and posted scroll runnables stop acting and a later createView would
		// build a new scroll view.
		if(scrollView != null)
			scrollView.removeAllViews();
		if(headerLayout != null)
			headerLayout.removeAllViews();
		if(footerLayout != null)
			footerLayout.removeAllViews();
		pendingView = null;
		scrollView = null;
		super.cleanup();
	}

	@Override
	public final void reset()
	{
		
	}
	
	@Override
	public final void addChildView(final View child)
	{
		// Paging makes each added child focusable, so setPagingEnabled must come first.
		if(pagingEnabled)
		{
			child.setFocusable(true);
		}

		if(child instanceof BaseContainer) {
			final BaseContainer gc = (BaseContainer) child;
			if(gc.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				// Header and footer children get -1, the value of MATCH_PARENT, as their width and
				// are appended to their strip.
				gc.setWidth(-1);
				headerLayout.addView(child);
			}
			else if(gc.isFooter()) {
				footerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				gc.setWidth(-1);
				footerLayout.addView(child);
			}
			else {
				super.addChildView(child);
			}
		}
		else {
			super.addChildView(child);
		}
	}

	@Override
	public final void applyScrollLayout() 
	{
		// Runs once, guarded by the inherited layoutApplied flag, and hands scrollLayoutParams to
		// the scroll view or, in wrapper mode, to the wrapper's content.
		if(layoutApplied) 
		{
			return;
		}
		prepareLayout();

		if(!useWrapper && scrollView != null)
		{
			scrollView.setLayoutParams(scrollLayoutParams);
			
		}
		if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setContentLayoutParams(scrollLayoutParams);
		}
		layoutApplied = true;
	}

	@Override
	public final View createView() 
	{
		// The first call builds the view tree; later calls return the existing outermost view,
		// checked in the order wrapperLayout, wrapper, scroll view.
		if(scrollView != null) 
		{
			
			if(hasHeaderFooter)
			{
				return wrapperLayout;
			}
			
			if(useWrapper)
			{
				return scrollWrapper;
			}
			else
			{
				return scrollView;
			}
		}

		switch(scrollMode) 
		{
		case 1:
		case 2:
		case 3:
		case 4:
			scrollView = new PagingScrollView(mContext);
			scrollView.setId(333);
			scrollView.setScrollContainer(true);
			// if a11y set off, turn this scrollview off as well
			if(KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO){
				scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			
			if(scrollBarsEnabled) 
			{
				scrollView.setHorizontalScrollBarEnabled(true);
				scrollView.setVerticalScrollBarEnabled(true);
			} 
			else 
			{
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setVerticalScrollBarEnabled(false);
			}

			if(fadingEdgeEnabled) 
			{
				scrollView.setVerticalFadingEdgeEnabled(true);
				scrollView.setHorizontalFadingEdgeEnabled(true);
			} 
			else 
			{
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.setHorizontalFadingEdgeEnabled(false);
			}

			if(fadingEdgeSet) 
			{
				scrollView.setFadingEdgeLength(fadingEdgeLength);
			}

			scrollView.setPagingEnabled(pagingEnabled);
			scrollView.setScrollMode(scrollMode);
			scrollView.setScrollEnabled(scrollEnabled);
			// This container becomes the scroll view's child, which is why doScrollToPixel
			// measures child 0 as the content.
			scrollView.addView(this, selfLayoutParams);
			break;
		}
		
		// retView tracks the outermost view built so far and ends up as the return value.
		View retView = scrollView;
		scrollView.setLayoutParams(scrollLayoutParams);
		if(useWrapper)
		{
			if(hasHeaderFooter)
			{
				// With a header or footer, the wrapper is built with contentLayoutParams, the
				// params that carry the RelativeLayout rules added below.
				scrollWrapper = new AnimatedFormView(mContext, true, true, contentLayoutParams); 

			}
			else
			{
				scrollWrapper = new AnimatedFormView(mContext, true, true, scrollLayoutParams);
			}
			// if a11y set off, turn this scrollview off as well
			if(KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO){
				scrollWrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			
			retView = scrollWrapper;
			scrollView.setStandalone(false);			

			if(scrollMode == 1)
			{
				scrollWrapper.setScrollDirection(1);
			}
			
			scrollWrapper.setScrollView(scrollView);			
			scrollWrapper.setBinding(binding);
			
			// Replays titles and styles stored before the wrapper existed, since the setters
			// forward only to an existing wrapper.
			if(useWrapper && scrollWrapper != null)
			{
				scrollWrapper.setHeaderTitle(headerTitle);
				scrollWrapper.setHeaderSubtitle(headerSubtitle);
				scrollWrapper.setFooterTitle(footerTitle);
				scrollWrapper.setFooterSubtitle(footerSubtitle);
				scrollWrapper.setHeaderStyle(headerStyle);
				scrollWrapper.setFooterStyle(footerStyle);
			}
		}
		
		// The listener goes on the view built so far, before any wrapperLayout, and removes itself
		// after the first layout.
		if(retView.getViewTreeObserver().isAlive()) 
		{
			retView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this, retView));
		}

		if(hasHeaderFooter)
		{
			if(wrapperLayout == null)
			{
				wrapperLayout = new RelativeLayout(mContext);
				wrapperLayout.setLayoutParams(wrapperLayoutParams);
			}
			
			((RelativeLayout.LayoutParams)headerLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			// Overlap pins the content to the top, so the header, added after it and so drawn
			// above it, covers its start; otherwise the content starts below the header (id 111).
			if(headerOverlap)
			{
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else
			{
				contentLayoutParams.addRule(RelativeLayout.BELOW, 111);
			}
			
			// With a wrap-content wrapper, the footer is chained below the content (id 333), or
			// below the header (111) when overlapping; with a fixed height it is pinned to the
			// bottom, and the content ends above it (222) unless overlapping.
			if(wrapperLayoutParams.height == LayoutParams.WRAP_CONTENT)
			{
				if(footerOverlap)
				{
					((RelativeLayout.LayoutParams)footerLayoutParams).addRule(RelativeLayout.BELOW, 111);
				}
				else
				{
					((RelativeLayout.LayoutParams)footerLayoutParams).addRule(RelativeLayout.BELOW, 333);
				}
			}
			else
			{
				((RelativeLayout.LayoutParams)footerLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if(!footerOverlap)
				{
					contentLayoutParams.addRule(RelativeLayout.ABOVE, 222);
				}
			}
			
			// Rebuilds the children in the order content, header, footer, so the strips draw over
			// the content where they overlap.
			wrapperLayout.removeAllViews();
			wrapperLayout.addView(retView, contentLayoutParams);
			wrapperLayout.addView(headerLayout);
			wrapperLayout.addView(footerLayout);
			// if a11y set off, turn this scrollview off as well
			if(KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO){
				wrapperLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			
			retView = wrapperLayout;
		}

		// Applies any visibility set before the scroll view existed to the outermost view.
		retView.setVisibility(pendingVisibility);

		return retView;
	}
	
	@Override
	public final View getScrollView()
	{
		return scrollView;
	}

	@Override
	public final int getScrollOffsetX()
	{
		// Offsets read 0 while no scroll view exists.
		if(scrollView == null)
			return 0;
		return scrollView.getScrollX();
	}
	
	@Override
	public final int getScrollOffsetY()
	{
		if(scrollView == null)
			return 0;
		return scrollView.getScrollY();
	}
	
	@Override
	public final void scrollContentTo(int x, int y)
	{
		// An immediate jump that bypasses the pending-request and scrollReady logic.
		if(scrollView != null)
			scrollView.scrollTo(x, y);
	}

	@Override
	public final void scrollToChild(View view) 
	{
		// Follows scrollToIndex: records the view, jumps before the first layout, and posts
		// afterwards.
		pendingScrollType = PENDING_VIEW;
		pendingView = view;
		
		if(scrollView == null) 
		{
			return;
		}

		final PagingScrollView scrollView = this.scrollView;
		if(!scrollReady) 
		{
			doScrollToChild(scrollView, view);
		} 
		else 
		{
			scrollView.post(new ScrollToViewRunnable(this, scrollView, view));
		}
	
	}	

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Forces an exact width in two cases. A horizontal container with a percent width takes
		// the larger of the two screen fractions; for example, screen 1080 with width 1.0 and
		// percentWidth 0.5 gives 1080. A vertical container that scrolls horizontally takes its
		// widest child, but at least one screen fraction. Other cases keep the given spec.
		int width = widthMeasureSpec;
		int mWidth = 0;
		
		if(getOrientation() == LinearLayout.HORIZONTAL) 
		{
			if(percentWidthSet) 
			{
				mWidth = (int) (KonyMain.getActivityContext().getScreenWidth() * this.width);
				mWidth = Math.max(mWidth, (int) (KonyMain.getActivityContext().getScreenWidth() * percentWidth));
				width = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
			}
		}
		else if(scrollMode == SCROLL_HORIZONTAL || scrollMode == SCROLL_BOTH) 
		{
			// Spec 0 is UNSPECIFIED with size 0, so children report their natural widths; for
			// example, a 1500-pixel row on a 1080 screen with width 1.0 makes this container 1500
			// wide and so horizontally scrollable.
			measureChildren(0, 0);
			
			// Calculate the largest width of the children and use the width of the largest child
			// to determine the scroll width of this container
			for (int i = 0; i < getChildCount(); i++) 
			{
				int cwidth = getChildAt(i).getMeasuredWidth();
				if (cwidth > mWidth) 
				{
					mWidth = cwidth;
				}
			}
			
			// The fallback uses this.width when percentWidthSet is true, and percentWidth
			// otherwise.
			mWidth = Math.max(mWidth, (int) (percentWidthSet ?
			 	KonyMain.getActivityContext().getScreenWidth() * this.width : KonyMain.getActivityContext().getScreenWidth() * percentWidth));
			
			width = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		}

		super.onMeasure(width, heightMeasureSpec);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final void setHeight(final int height) 
	{
		// Goes to wrapperLayout once a header or footer exists, and otherwise to the scroll view
		// or the wrapper's content; the posted runnable re-requests the scroll view's layout after
		// the params change. Before createView the value is only stored in the params.
		if(hasHeaderFooter)
		{
			wrapperLayoutParams.height = height;
			if(scrollView != null && wrapperLayout != null)
			{
				wrapperLayout.setLayoutParams(wrapperLayoutParams);
				scrollView.post(new ContentLayoutRunnable(this));
			}
		}
		else
		{
			scrollLayoutParams.height = height;
			if(!useWrapper && scrollView != null)
			{
				scrollView.setLayoutParams(scrollLayoutParams);
				scrollView.post(new ContentLayoutRunnableAlt(this));
			}
			else if(useWrapper && scrollWrapper != null)
			{
				scrollWrapper.setContentLayoutParams(scrollLayoutParams);
			}
		}
	}

	@Override
	public final void setPagingEnabled(final boolean enabled) 
	{
		// Read by createView and addChildView, so it must come before both to reach the scroll
		// view and the children.
		pagingEnabled = enabled;
	}

	@Override
	public final void setWeight(final float weight) 
	{
		// Width 0 with a weight is the LinearLayout idiom for sharing leftover space by weight;
		// the params are only changed here, not reapplied.
		if(hasHeaderFooter)
		{
			wrapperLayoutParams.width = 0;
			wrapperLayoutParams.weight = weight;
		}
		else
		{
			scrollLayoutParams.width = 0;
			scrollLayoutParams.weight = weight;
		}
	}

	@Override
	public final void setWidth(final float width) 
	{
		// Screen fraction read by onMeasure.
		this.width = width;
	}

	@Override
	public final void setWidth(final int width) 
	{
		scrollLayoutParams.width = width;
		if(!useWrapper && scrollView != null) 
		{
			// When the scroll view sits inside wrapperLayout its params are contentLayoutParams,
			// so only their width changes; assigning scrollLayoutParams there would drop the
			// RelativeLayout position rules.
			if(wrapperLayout != null && scrollView.getParent() == wrapperLayout)
			{
				contentLayoutParams.width = width;
				scrollView.setLayoutParams(contentLayoutParams);
			}
			else
			{
				scrollView.setLayoutParams(scrollLayoutParams);
			}
			// Posts the shared LayoutRequester, which re-requests layout on this container.
			scrollView.post(layoutRequester);
		}
		else if(useWrapper && scrollWrapper != null)
		{
			scrollWrapper.setContentLayoutParams(scrollLayoutParams);
		}
	}

	@Override
	public final void setFadingEdgeEnabled(final boolean enabled) 
	{
		// Applies to both axes; createView also reads it when building a scroll view.
		fadingEdgeEnabled = enabled;
		if(scrollView != null) 
		{
			scrollView.setHorizontalFadingEdgeEnabled(fadingEdgeEnabled);
			scrollView.setVerticalFadingEdgeEnabled(fadingEdgeEnabled);
		}
	}

	@Override
	public final void setFullHeight(boolean h) 
	{
		// Only changes the height of the params this container was added to the scroll view with;
		// no layout is requested here.
		selfLayoutParams.height = h ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

}
