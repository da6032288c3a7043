/*
 * Shows a picker wheel of five stacked text rows over a layered background, with the middle row
 * (child index 2) as the selection. WheelAdapter turns a list of Items into rows, either
 * circularly or linearly with two blank rows padding each end. setAdapter builds the first five
 * rows and must run before measuring, because onMeasure reads the first child and casts the
 * background set by setViewType to a LayerDrawable. Vertical drags go from onTouchEvent through
 * onScrollDelta to shiftItems, which offsets the children and swaps one row in and out per row
 * height, reusing the detached view. Releases, flings and end bounces start the Scroller and hand
 * it to the handler by message code, while scrollOffset, scrollDirection, firstIndex and lastIndex
 * hold the scroll state that layout and selection read back.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.segment.ConstraintLayout;

import java.util.ArrayList;

public class WheelView extends ViewGroup {
	/**
	 * Resolved by resource name once, when the class loads, so the application context must
	 * already exist; setDrawables uses both ids to find layers in the background.
	 */
	private static final int bkgndLayerId = KonyMain.getAppContext().getResources().getIdentifier("wheelBkgnd", "id", KonyMain.getAppContext().getPackageName());
	private static final int focusLayerId = KonyMain.getAppContext().getResources().getIdentifier("wheelFocusDrawable", "id", KonyMain.getAppContext().getPackageName());
	WheelAdapter adapter;
	OnItemClickListener listener;
	private GestureDetector gestureDetector;
	/**
	 * Pixels moved into the current row step; shiftItems swaps a row when it reaches itemHeight,
	 * and at a linear end it holds the overscroll distance instead.
	 */
	protected int scrollOffset;
	// scrollDirection: 0 while items move up, 1 while items move down
	int scrollDirection = -1, settleState = -1;
	// 1984: circular list, 1985: linear list padded with two blank items at each end
	int wrapMode = 1985;
	/**
	 * Set by shiftItems only in linear mode, when the window already shows the first or last five
	 * positions with no extra row attached; onScrollDelta then treats moves as overscroll.
	 */
	boolean reachedStart, reachedEnd;
	/**
	 * 0 means no earlier sample, so the first move after a press only records its y; reset on
	 * ACTION_UP and ACTION_CANCEL.
	 */
	private float lastTouchY;
	/**
	 * Written by onTouchEvent and read by the gesture listener, which starts a fling only during a
	 * vertical drag.
	 */
	boolean isVerticalDrag;
	private int touchSlop;
	private int downX, downY;

	Scroller scroller;
	/**
	 * While true, onScrollDelta ignores moves and onTouchEvent swallows ACTION_DOWN; it is set
	 * before each Scroller animation is handed to the handler.
	 */
	boolean isAnimating;
	int firstIndex;  //indices to adapter
	/**
	 * Adapter position of the bottom row; like firstIndex it wraps modulo itemCount.
	 */
	private int lastIndex;
	/**
	 * The last row detached by shiftItems, passed back to the adapter as convertView for the next
	 * incoming row; recycleReady allows only one incoming row per row step.
	 */
	private View recycledView;
	private boolean recycleReady = true;
	/**
	 * Taken from the first child's measured height, or from measureItemHeight on API 11-13, where
	 * children may measure to zero.
	 */
	int itemHeight;
	/**
	 * Overscroll limit at a linear end, set to two rows by onMeasure.
	 */
	int maxOffset;
	/**
	 * The literal 0xffffffff is the int -1, so with this default the "!= -1" checks skip
	 * recolouring the middle row.
	 */
	int selectedIndex, selectedTextColor = 0xffffffff;
	/**
	 * Kept from the last onMeasure so layoutChildren and measureItemHeight can re-measure children
	 * between passes.
	 */
	private int widthMeasureSpec, heightMeasureSpec;
	/**
	 * Background layer that applyLayerInsets fits to the middle row: 1 for the 2D background, 2
	 * for the 3D one.
	 */
	private int layerIndex;
	private Paint dividerPaint;
	private int backgroundResId;
	// 2000: 2D wheel, 2001: 3D wheel
	private int mViewType = 2000;
	/**
	 * Adapter count, which includes the four blank rows in linear mode.
	 */
	int itemCount;
	private TextStyle textStyle;
	private View widestView;
	/**
	 * tapEnabled is reset on each press and cleared by the listener's onSingleTapUp, so the
	 * ACTION_UP path notifies only after a drag, while taps notify through onSingleTapConfirmed.
	 */
	boolean touchedWhileAnimating, tapEnabled = true;
	/**
	 * textSize goes to TextView.setTextSize and textStyle is the Typeface style flag passed with
	 * typeface.
	 */
	public static final class TextStyle {
        int textColor;
        float textSize;
        int textStyle;
        Typeface typeface;

		public TextStyle(int textColor, float textSize, int textStyle, Typeface tf) {
			this.textColor = textColor;
			this.textSize = textSize;
	        this.textStyle = textStyle;
	        this.typeface = tf;
        }
    }
	/**
	 * text is shown in the row and description becomes its content description.
	 */
	public static class Item {
		public String text;
		public String description;

		public Item() {
		}
	}
	
	public interface OnItemClickListener {
		public abstract void onItemClick(WheelView wheelView, Item item);
	}

	/**
	 * Inner, not static, because it reads the wheel's wrapMode and textStyle; the row layout must
	 * inflate to a TextView.
	 */
	public final class WheelAdapter extends BaseAdapter {
		private ArrayList<Item> items;
		private LayoutInflater mInflater;
        private int resourceId;
		public WheelAdapter(Context context, int txtViewResId, ArrayList<Item> items) {
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resourceId = txtViewResId;
			this.items = items;
		}

		/**
		 * Indexes the raw list with no padding offset, so callers pass item indices such as
		 * selectedIndex.
		 */
		public final Item getEntry(int indexInList) {
			return items.get(indexInList);
		}

		@Override
		public final int getCount() {
			if (items == null) {
				return 0;
			}
			int c = items.size();
			if (wrapMode == 1984 && c < 5) {
				wrapMode = 1985;
			}
			if (wrapMode == 1984) {
				return c;
			}
			return c + 4;
		}

		@Override
		public final Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int positionInList, View convertView, ViewGroup parent) {
			TextView txtView;
			boolean newView = false;
			if (convertView == null) {
				convertView = mInflater.inflate(resourceId, parent, false);
				ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lparams);
				newView = true;
			}
			txtView = (TextView)convertView;
			if (wrapMode == 1984) {
				Item item = items.get(positionInList);
				txtView.setText(item.text);
                txtView.setFocusable(true);
                txtView.setContentDescription(item.description);
			} else {
				if (positionInList >= 2 && positionInList < items.size() + 2) {
					Item item = items.get(positionInList - 2);
					txtView.setText(item.text);
                    txtView.setFocusable(true);
                    txtView.setContentDescription(item.description);
	                if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
	                	txtView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	                }
				} else {
	                if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
	                	convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	                }
					txtView.setText("");
					txtView.setFocusable(false);
				}
			}
			if (newView) {
				WheelView.applyTextStyle(txtView, textStyle);
			}
			return convertView;
		}
	}

	/**
	 * wrapMode takes 1984 or 1985 and iVType 2000 or 2001; long press is turned off so a held
	 * finger still ends as a tap or a drag.
	 */
	public WheelView(Context context, int wrapMode, int iVType){
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.wrapMode = wrapMode;
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		setViewType(iVType);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	/**
	 * Field initializers run after super(context) and before the constructor body, so this
	 * listener exists when the GestureDetector is built.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(this);
	/**
	 * Receives what codes 1729 from a fling, 1730 from snapToItem and 1732 from a release past a
	 * linear end, each after isAnimating is set.
	 */
	Handler handler = new WheelScrollHandler(this);
	/**
	 * Last accessibility event type from a child; the scroll actions work only when it is
	 * TYPE_VIEW_ACCESSIBILITY_FOCUSED.
	 */
	private int accessEventType = -1;
	/**
	 * Finishes a partial row after release. With itemHeight 40 and items moving up, an offset of
	 * 15 (at most half a row) becomes 40 - 15 = 25 with settleState 1038, while an offset of 30 is
	 * kept with 1037; moving down mirrors the states. The Scroller then runs one row from
	 * scrollOffset, and the message carries the offset and row height. With scrollDirection -1,
	 * nothing is started.
	 */
	final void snapToItem() {
		if ((scrollDirection == 0) ) {
			if ((scrollOffset <= itemHeight/2.0)) {
				int tempScrollOffset = scrollOffset;
				scrollOffset = (int) (itemHeight-tempScrollOffset);
				settleState = 1038;
			}
			else
				settleState = 1037;
		}
		else if ((scrollDirection == 1) ) {
			if ((scrollOffset <= itemHeight/2.0))	{
				int tempScrollOffset = scrollOffset;
				scrollOffset = (int) (itemHeight-tempScrollOffset);
				settleState = 1037;
			}
			else
				settleState = 1038;
		}
		if ((scrollDirection == 0) || (scrollDirection == 1) ) {
			scroller.startScroll(0, scrollOffset, 0, itemHeight);
			Message msg = Message.obtain();
			msg.what = 1730;
			msg.arg1 = scrollOffset;
			msg.arg2 = itemHeight;
			isAnimating = true;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Negative scrollBy moves content up, bringing rows in at the bottom; positive moves it down.
	 * While a row is partly in view there are six children; once scrollOffset reaches a full row,
	 * the outgoing child is detached and kept for reuse. Example: itemHeight 40 and scrollBy -10
	 * from rest attach position lastIndex+1 at the bottom, leaving the offset at 10 with nothing
	 * detached.
	 */
	final void shiftItems(int scrollBy) {
		if (scrollBy == 0) return;
		if (scrollBy < 0) {
			// The child count check lets a step that already attached a sixth row finish before
			// the end stops it.
			if (wrapMode == 1985 && lastIndex == itemCount - 1 && getChildCount() == 5) {
				scrollOffset = 0;
				reachedEnd = true;
				return;
			}
			else
				reachedEnd = false;
			scrollDirection = 0;
			if (recycleReady) {
				recycleReady = false;
				// Wraps in circular mode; for example lastIndex 5 with itemCount 6 becomes 0.
				lastIndex = (lastIndex + 1) % itemCount;
				if (recycledView == null) {
					addView(adapter.getView(lastIndex, null, this));
				}
				else {
					View newView = adapter.getView(lastIndex, recycledView, this);
					// The reused view was removed with detachViewFromParent, so it is reattached
					// the same way instead of through addView.
					attachViewToParent(newView, getChildCount(), newView.getLayoutParams());
				}
			}
			if (scrollOffset >= itemHeight) {
				recycleReady = true;
				scrollOffset -= itemHeight;
				// A remainder under one row is dropped to 0, so only a further full row triggers
				// the recursive shift.
				if (scrollOffset < itemHeight) {
					scrollOffset = 0;
				}
				firstIndex = (firstIndex + 1) % itemCount;
				recycledView = getChildAt(0);
				detachViewFromParent(0);
			}
		} else {
			if (wrapMode == 1985 && firstIndex == 0 && getChildCount() == 5) {
				scrollOffset = 0;
				reachedStart = true;
				return;
			}
			else
				reachedStart = false;
			scrollDirection = 1;
			if (recycleReady) {
				recycleReady = false;
				// Steps back with wraparound; for example firstIndex 0 with itemCount 6 becomes 5.
				firstIndex = (firstIndex > 0 ? firstIndex : itemCount) - 1;
				if (recycledView == null) {
					addView(adapter.getView(firstIndex, null, this), 0);
				}
				else {
					View newView = adapter.getView(firstIndex, recycledView, this);
					attachViewToParent(newView, 0, newView.getLayoutParams());
				}
			}
			if (scrollOffset >= itemHeight) {
				recycleReady = true;
				scrollOffset -= itemHeight;
				if (scrollOffset < itemHeight) {
					scrollOffset = 0;
				}
				lastIndex = (lastIndex > 0 ? lastIndex : itemCount) - 1;
				int idx = getChildCount() - 1;
				recycledView = getChildAt(idx);
				detachViewFromParent(idx);
			}
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).offsetTopAndBottom(scrollBy);
		}
		// shift on by the offset that is left over
		if (scrollOffset >= itemHeight) {
			if (scrollDirection == 0) {
				shiftItems(-scrollOffset);
			}
			else if (scrollDirection == 1) {
				shiftItems(scrollOffset);
			}
		}
		// Re-layout places the rows from the new scrollOffset and scrollDirection.
		layoutChildren();
		invalidate();
	}

	/**
	 * Fits the layer to the middle of five rows. With itemHeight 40 the drawable is 200 tall,
	 * center 100, half row 20, so both insets are 80 and the layer covers 80 to 120, which is row
	 * 2.
	 */
	private void applyLayerInsets(LayerDrawable ldrawable) {
		if (itemHeight <= 0) { // called before measurement
			return;
		}
		int focusDrawableHeight = 5*itemHeight;
		int center = focusDrawableHeight/2;
		int halfItemHeight = itemHeight/2;
		// position in context of focusDrawable
		ldrawable.setLayerInset(layerIndex, 0, center - halfItemHeight, 0, focusDrawableHeight - ( center + halfItemHeight));
	}

	/**
	 * Leaves the view unchanged when either argument is null.
	 */
	private static void applyTextStyle(TextView txtView, TextStyle style) {
		if (txtView != null) {
			if (style != null) {
				if (style != null) {
					txtView.setTextSize(style.textSize);
					txtView.setTextColor(style.textColor);
					txtView.setTypeface(style.typeface, style.textStyle);
				}
			}
		}
	}

	/**
	 * A positive deltaY means the finger moved up. At a linear end, moves back toward the content
	 * shrink the overscroll offset to no less than 0, and moves further out grow it up to
	 * maxOffset; children are only offset, never swapped. Example at the start: offset 30 and
	 * deltaY 50 give newOffset -20, clamped so children move up by 30 and the offset becomes 0.
	 */
	private boolean onScrollDelta(float deltaY) {
		if (isAnimating) {
			return true;
		}
		int scrollBy = 0;
		if (reachedStart || reachedEnd) {
			if (reachedStart && (deltaY >= 0)) {
				int newOffset = scrollOffset - (int) deltaY;
				if (newOffset < 0) {
					deltaY = scrollOffset;
					newOffset = 0;
				}
				scrollOffset = newOffset;
				deltaY = -deltaY;
			} else if (reachedEnd && (deltaY <= 0)) {
				deltaY = Math.abs(deltaY);
				int newOffset = scrollOffset - (int) deltaY;
				if (newOffset < 0) {
					deltaY = scrollOffset;
					newOffset = 0;
				}
				scrollOffset = newOffset;
			} else {
				deltaY = Math.abs(deltaY);
				int newOffset = scrollOffset + (int) deltaY;
				if (newOffset > maxOffset) {
					newOffset = maxOffset;
					deltaY = maxOffset - scrollOffset;
				}
				scrollOffset = newOffset;
				if (deltaY == 0) {
					return true;
				}
				if (!reachedStart) {
					deltaY = -deltaY;
				}
			}
			scrollBy = (int) deltaY;
			offsetChildren(scrollBy);
			return true;
		}
		// On a reversal mid-row the offset is measured from the other side: itemHeight 40, offset
		// 15 and deltaY -5 give 40 - 15 + 5 = 30, with the content moving down by 5.
		if ((scrollDirection == 0) && deltaY < 0) {
			scrollOffset = (itemHeight - scrollOffset) + (int)(Math.abs(deltaY));
			scrollBy = (int)(Math.abs(deltaY));
		} else if ((scrollDirection == 1) && deltaY > 0) {
			scrollOffset = (itemHeight - scrollOffset) + (int) (Math.abs(deltaY));
			scrollBy = -(int)(deltaY);
		} else {
			scrollOffset += Math.abs(deltaY);
			scrollBy = (int) -deltaY;
		}
		shiftItems(scrollBy);
		return true;
	}

	/**
	 * Stacks children from the top with each one's measured height. When moving down with an
	 * offset, the incoming top row starts one row above: itemHeight 40 and offset 10 give a first
	 * top of -40 + 10 = -30; when moving up, the first top is -10.
	 */
	private void layoutChildren() {
		int count = getChildCount();
		int yOffset = 0;
		if (scrollDirection == 1) {
			if (scrollOffset != 0.)
				yOffset += (0 - getChildAt(0).getMeasuredHeight());
		}
		yOffset += (scrollDirection == 0 ? -scrollOffset : scrollOffset);
		int left = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			ViewGroup.LayoutParams lparams = view.getLayoutParams();
			int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lparams.width);
			int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lparams.height);
			view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			int mw = view.getMeasuredWidth();
			int mh = view.getMeasuredHeight();
			view.layout(left, yOffset, left+mw, yOffset+mh);
			yOffset += mh;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dividerPaint != null) {
			canvas.drawLine(0, 2*itemHeight, getWidth(), 2*itemHeight, dividerPaint);
			canvas.drawLine(0, 3*itemHeight, getWidth(), 3*itemHeight, dividerPaint);
		}
	}

	/**
	 * Moves rows without swapping or re-laying them out; used for overscroll at the ends.
	 */
	final void offsetChildren(int offsetBy) {
		int count = getChildCount();
		for (int i=0; i < count; i++) {
			getChildAt(i).offsetTopAndBottom(offsetBy);
		}
		invalidate();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ScrollView.class.getName());
		event.setScrollable(true);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ScrollView.class.getName());
		info.setScrollable(true);
		if(isEnabled()) {
			// When a child has accessibility focus, backward is offered past the first position
			// and forward before the last; otherwise forward is offered only when the window
			// reaches the last position.
			if(accessEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				if(firstIndex > 0)
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
				if(lastIndex < adapter.getCount() - 1)
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
			} else if(lastIndex == adapter.getCount() - 1)
				info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) return;
		layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (adapter == null) return;
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
		int count = getChildCount();
		for (int i=0; i < count; i++) {
			View view = getChildAt(i);
			ViewGroup.LayoutParams lparams = view.getLayoutParams();
			int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lparams.width);
			int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lparams.height);
			view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && KonyMain.mSDKVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (view.getMeasuredHeight() == 0) {
					// items may measure to zero height on API 11-13
					view.setMinimumHeight(itemHeight);
				}
			}
		}
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB || KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB_MR2){
			// On API 11-13 itemHeight comes from measureItemHeight instead of the first child.
			itemHeight = getChildAt(0).getMeasuredHeight();
		}
		LayerDrawable ldrawable = (LayerDrawable)getBackground();
		applyLayerInsets(ldrawable);
		int h = 5*itemHeight;
		maxOffset = 2*itemHeight;

		int measuredWidth = 0;
        if (getParent().getParent() instanceof ConstraintLayout) {
            ConstraintLayout.ChildLayoutParams lp = (ConstraintLayout.ChildLayoutParams)((View)getParent()).getLayoutParams();
            // only the sentinel width value sizes the wheel to its widest item
            if(lp.flexWidth != 9221120237041090560L) {
            	setMeasuredDimension(getMeasuredWidth(), h);
                return;
            }
            int ind = 0, itemsLen = 0, maxLen = 0, maxInd = 0;
            TextView child = null;
            itemsLen = itemCount;
            Adapter adapter = this.adapter;
            for (ind = 0; ind < itemsLen; ind++) {
                child =  (TextView) adapter.getView(ind, child, null);
                int len = child.getText().length();
                if (maxLen < len) {
                    maxLen = len;
                    maxInd = ind;
                }
            }
            widestView = adapter.getView(maxInd, child, null);
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
            widestView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            measuredWidth = widestView.getMeasuredWidth();
        } else {
        	measuredWidth = getMeasuredWidth();
        }

		setMeasuredDimension(measuredWidth, h);
	}
	
	@Override
	public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
		accessEventType = event.getEventType();
		return super.onRequestSendAccessibilityEvent(child, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			tapEnabled = true;
			downY = (int) ev.getY();
			downX = (int) ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (getChildCount() > 0) {
				int color = 0xff000000;
				if (textStyle != null) {
					color = textStyle.textColor;
				}
				((TextView)getChildAt(2)).setTextColor(color);
			}
		}
		if (isAnimating) {
			if (action == MotionEvent.ACTION_DOWN) {
				touchedWhileAnimating = true;
				return true;
			}
		}
		boolean isVertical = isVerticalDrag;
		// A drag locks as vertical once vertical travel exceeds both horizontal travel and touch
		// slop. The lock is kept until ACTION_UP or ACTION_CANCEL.
		if (!isVerticalDrag) {
			int y = (int) ev.getY();
			int xOffset = Math.abs((int) ev.getX() - (int) downX);
			int yOffset = Math.abs(y - (int) downY);
			isVerticalDrag = yOffset > xOffset && yOffset > touchSlop;
			isVertical = isVerticalDrag;
		}
		boolean handled = gestureDetector.onTouchEvent(ev);
		if (!handled && isVertical && action == MotionEvent.ACTION_MOVE) {
			float y = ev.getY();
			if (lastTouchY != 0) {
				// The delta is previous y minus current y, rounded, so moving the finger up gives
				// a positive value.
				onScrollDelta(Math.round(lastTouchY - y));
			}
			lastTouchY = y;
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			isVerticalDrag = false;
			if (!handled) {
				// Past a linear end, the Scroller runs back over the whole overscroll offset and
				// the handler takes over; a release mid-row snaps, and a release exactly on a row
				// boundary selects.
				if (reachedStart || reachedEnd) {
					if (isAnimating) {
						return true;
					}
					isAnimating = true;
					scroller.startScroll(0, 0, 0, scrollOffset);
					handler.sendEmptyMessage(1732);
					scrollOffset = 0;
				}
				else if (scrollOffset != 0) {
					snapToItem();
					scrollDirection = -1;
				}
				else {
					updateSelectedIndex();
					if (listener != null && tapEnabled) {
						listener.onItemClick(this, adapter.getEntry(selectedIndex));
					}
				}
			}
			lastTouchY = 0;
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			isVerticalDrag = false;
			lastTouchY = 0;
		}
		return true;
	}

	/**
	 * Linear mode: the middle row shows adapter position firstIndex + 2, which is item firstIndex,
	 * capped at the last item (itemCount - 5); for example 3 items give itemCount 7 and a cap of
	 * 2. Circular mode: itemCount 8 and firstIndex 7 give (7 + 2) % 8 = 1. The recolouring
	 * requires at least three children.
	 */
	final void updateSelectedIndex() {
		selectedIndex = firstIndex + 2;
		if (wrapMode == 1985) {
			selectedIndex -= 2;
			if (selectedIndex > itemCount - 1 - 4) {
				selectedIndex = itemCount - 1 - 4;
			}
		} else if (selectedIndex >= itemCount) {
			selectedIndex %= itemCount;
		}
		if (selectedTextColor != -1) {
			((TextView)getChildAt(2)).setTextColor(selectedTextColor);
		}
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	/**
	 * Both layers take over the bounds of the drawables they replace; the background must be a
	 * LayerDrawable that holds both layer ids.
	 */
	public final void setDrawables(Drawable wheelItemBkgndDrawable, Drawable wheelItemFocusDrawable) {
		LayerDrawable ldrawable = (LayerDrawable)getBackground();
		Resources res = getContext().getResources();
		if (wheelItemBkgndDrawable != null) {
			wheelItemBkgndDrawable.setBounds(ldrawable.findDrawableByLayerId(bkgndLayerId).getBounds());
			ldrawable.setDrawableByLayerId(bkgndLayerId, wheelItemBkgndDrawable);
		}
		if (wheelItemFocusDrawable != null) {
			wheelItemFocusDrawable.setBounds(ldrawable.findDrawableByLayerId(focusLayerId).getBounds());
			ldrawable.setDrawableByLayerId(focusLayerId, wheelItemFocusDrawable);
		}
		applyLayerInsets(ldrawable);
	}

	/**
	 * A null style or the same instance is ignored; the selected colour is applied again because
	 * the style just overwrote the middle row's colour.
	 */
	public final void setTextStyle(TextStyle p_style) {
		if (p_style != null) {
			if (textStyle != p_style) {
				textStyle = p_style;
				int size = getChildCount();
				for (int i=0; i < size; i++) {
					applyTextStyle((TextView)getChildAt(i), p_style);
				}
				if (selectedTextColor != -1 && size > 2) {
					((TextView)getChildAt(2)).setTextColor(selectedTextColor);
				}
				measureItemHeight();
			}
		}
	}

	/**
	 * Counting first may switch wrapMode to linear, which changes what getView returns. The first
	 * five positions are built; in linear mode that means two blank rows and item 0 in the middle.
	 */
	public final void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		itemCount = adapter.getCount();
		this.firstIndex = 0;
		lastIndex = 4;
		removeAllViews();
		for (int i = firstIndex; i <= lastIndex; i++) {
			addView(this.adapter.getView(i, null, this));
		}
		updateSelectedIndex();
		measureItemHeight();
	}

	public final void setOnItemClickListener(OnItemClickListener t) {
		listener = t;
	}

	/**
	 * Values other than 2000 and 2001 keep the previous layer, paint and resource id. mutate()
	 * stops inset changes from reaching other drawables that share this resource's state.
	 */
	public final void setViewType(int viewType) {
		//setting the background
		this.mViewType = viewType;
		if(this.mViewType == 2000){
			dividerPaint = new Paint();
			dividerPaint.setStrokeWidth(1);
			dividerPaint.setColor(Color.BLACK);
			layerIndex = 1;
			backgroundResId = KonyMain.getAppContext().getResources().getIdentifier("wheel_bg_2d", "drawable",  KonyMain.getAppContext().getPackageName());
		}else if(this.mViewType == 2001){
			layerIndex = 2;
			dividerPaint = null;
			backgroundResId = KonyMain.getAppContext().getResources().getIdentifier("wheel_bg_3d", "drawable",  KonyMain.getAppContext().getPackageName());
		}
		Drawable bg = ContextCompat.getDrawable(KonyMain.getAppContext(), backgroundResId).mutate();
		setBackground(bg);
	}

	/**
	 * Recolours the middle row at once if it exists; later selections recolour it unless the
	 * colour is -1.
	 */
	public final void setSelectedTextColor(int color) {
		selectedTextColor = color;
		TextView txtView = (TextView)getChildAt(2);
		if (txtView != null) {
			txtView.setTextColor(selectedTextColor);
		}
	}

	/**
	 * Runs only on API 11-13, measuring a throwaway TextView with sample text, the current style
	 * and the first child's layout params; before the first onMeasure the saved specs are 0, which
	 * is UNSPECIFIED.
	 */
	private void measureItemHeight() {
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && KonyMain.mSDKVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			TextView dummyView = new TextView(KonyMain.getActivityContext());
			dummyView.setLayoutParams(getChildAt(0).getLayoutParams());
			dummyView.setText("Default");
			applyTextStyle(dummyView, textStyle);
			ViewGroup.LayoutParams lparams = dummyView.getLayoutParams();
			int dummyWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lparams.width);
			int dummyHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lparams.height);
			dummyView.measure(dummyWidthMeasureSpec, dummyHeightMeasureSpec);
			itemHeight = dummyView.getMeasuredHeight();
		}
	}
	
	/**
	 * position is an item index. Linear mode adds 2 then subtracts 2, so firstIndex equals
	 * position and the middle row shows that item. Circular mode subtracts 2 with wraparound:
	 * itemCount 8 and position 1 give firstIndex 7, lastIndex 11 - 8 = 3, and rows 7, 0, 1, 2, 3.
	 * All five rows are rebuilt as new views, without reuse.
	 */
	public final void scrollToItem(int position) {
		if (adapter != null && position >= 0 && position < adapter.items.size()) {
			position += (wrapMode == 1985 ? 2 : 0) - 2;
			firstIndex = position;
			if (firstIndex < 0) {
				firstIndex = itemCount + (firstIndex);
			}
			lastIndex = (firstIndex + 5) - 1;
			if (lastIndex >= itemCount) {
				lastIndex = lastIndex - itemCount;
			}
			removeAllViews();
			int begin = 0;
			for (int i = begin; i < 5; i++) {
				addView(adapter.getView((firstIndex + i) % itemCount, null, null));
			}
			updateSelectedIndex();
		}
	}

	public final Adapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Works only while a child holds accessibility focus. It clears both end flags and requests a
	 * move of five row heights, forward moving the content up.
	 */
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }
		if(!isEnabled()) {
			return false;
		}
		reachedStart = reachedEnd = false;
		int ydelta;
		switch (action) {
			case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
				if (accessEventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
					return false;
				}
				ydelta = -itemHeight;
				break;
			case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
				if (accessEventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
					return false;
				}
				ydelta = itemHeight;
				break;
			default:
				return false;
		}
		onScrollDelta(ydelta*5);
		return true;
	}
}
