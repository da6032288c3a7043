/*
 * A ViewFlipper that shows one item widget at a time inside its own LinearLayout wrapper and steps
 * through the items when the user drags horizontally. The setters store fonts, paddings, gravity,
 * item alignment, sizes and backgrounds. attach() places the flipper in the wrapper or re-lays it
 * out, and createItemView() applies the stored style to each new item, so styling must come before
 * adding. Touches go through SlotTouchListenerV2 to a GestureDetector whose inner listener swaps
 * the backgrounds, flips one item per threshold-sized drag, starts auto flipping on a fast fling
 * and stops it on a tap. The forward flag links the drag handler and the overridden showNext, so
 * auto flipping follows the last drag direction.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvavo.android.KonyApplication;

import java.util.Iterator;
import java.util.Vector;

public final class SlotViewV2 extends ViewFlipper implements BaseWidget
{
	/**
	 * Item alignment codes for setItemMode: start, default (no alignment call) and end, assigned
	 * in the static block.
	 */
	private static int MODE_START;

	private static int MODE_DEFAULT;

	private static int MODE_END;

	static
	{
		MODE_START = 1;
		MODE_DEFAULT = 2;
		MODE_END = 3;

	}	
	/**
	 * Stores the highlight state even for a null source, which leaves the background as it is.
	 * When there is both a border and a body drawable, the body sits above the border and is inset
	 * by the border inset on every side, so the border frames it. Otherwise the body drawable
	 * alone becomes the background, even if it is null.
	 */
	private void applyBackground(DrawableSource source, boolean highlighted) {
		this.highlighted = highlighted;
		if(source == null) {
		} else {
			Drawable drawable = source.getDrawable();
			Drawable border = source.getBorderDrawable();
			if(border != null && drawable != null) {
				LayerDrawable layered;
				(layered = new LayerDrawable(new Drawable[]{border, drawable})).setLayerInset(1, source.getBorderInset(), source.getBorderInset(), source.getBorderInset(), source.getBorderInset());
				this.setBackgroundDrawable(layered);
			} else {
				this.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Shared by addItem and insertItem. Builds a GalleryImageWidget from the stored font, paddings
	 * and gravity, then aligns it to the start or the end for MODE_START or MODE_END; any other
	 * mode, including MODE_DEFAULT, makes no alignment call. The widget is appended to items for
	 * cleanup, and its container is returned to become the flipper's child.
	 */
	private View createItemView(String text) {
		GalleryImageWidget item = new GalleryImageWidget(this.getContext());
		item.setText(text);
		if(this.fontStyle != null) {
			item.setFontStyle(this.fontStyle);
		}

		if(this.fontFamily != null) {
			item.setFontFamily(this.fontFamily);
		}

		item.setPadding(this.paddings[0], this.paddings[1], this.paddings[2], this.paddings[3]);
		item.setGravity(this.gravity);
		item.attach();
		item.setMatchParent(true, true);
		if(this.itemMode == MODE_START) {
			item.alignStart();
		} else if(this.itemMode == MODE_END) {
			item.alignEnd();
		}

		this.items.add(item);
		return item.getContainer();
	}

	/**
	 * Stops auto flipping, picks the direction once and then flips one child at a time through
	 * super.showNext or showPrevious, so the forward flag plays no part. It ends only on reaching
	 * position, so the index must lie within the children, as setFocusedIndex checks. Example:
	 * going from child 2 to child 0 makes two backward flips.
	 */
	private void setSelection(int position) {
		this.stopFlipping();
		KonyApplication.getLogger().log(0, this.TAG, "1 setSelection position as " + position);
		boolean backward = position < this.getDisplayedChild();
		boolean continueFlipping = true;
		KonyApplication.getLogger().log(0, this.TAG, "2 setSelection position as " + position);
		// Flip one child at a time until the requested position is displayed.
		do {
			if(!continueFlipping) {
				this.stopFlipping();
				return;
			}

			// Reaching the target clears the flag; the following pass stops flipping and returns.
			if(position == this.getDisplayedChild()) {
				continueFlipping = false;
			} else if(backward) {
				super.showPrevious();
			} else {
				super.showNext();
			}

			KonyApplication.getLogger().log(0, this.TAG, "setSelection continueFlipping for " + this.getDisplayedChild() + "  " + continueFlipping);
		} while(true);
	}

	/**
	 * Runs its body only while attached is false. relayout clears the flag to run it again, which
	 * is why the flipper is either added to the wrapper or, if it is already a child there, given
	 * the new params instead of being added a second time.
	 */
	public final void attach() {
		if(this.attached) {
		} else {
			this.container.setLayoutParams(this.containerParams);
			// Both pixel sizes set: the size is fixed, with matching minimums. Only the height
			// set: the width wraps and the height is fixed. Otherwise flipperParams keeps the
			// values from the match setters or construction.
			if(this.widthPx > 0 && this.heightPx > 0) {
				this.flipperParams.width = this.widthPx;
				this.flipperParams.height = this.heightPx;
				this.setMinimumWidth(this.widthPx);
				this.setMinimumHeight(this.heightPx);
			} else if(this.widthPx == 0 && this.heightPx > 0) {
				this.flipperParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				this.flipperParams.height = this.heightPx;
				this.setMinimumHeight(this.heightPx);
			}

			if(this.container.indexOfChild(this) == -1) {
				this.container.addView(this, this.flipperParams);
			} else {
				this.container.updateViewLayout(this, this.flipperParams);
			}

			// The flip interval, in milliseconds, is applied only here, so setFlipDelay takes
			// effect on the next attach or relayout.
			this.setFlipInterval(this.flipDelay);
			this.attached = true;
		}
	}

	@Override
	public final void addItem(String text, String value) {
		// Appends the new item after the existing children.
		this.addView(this.createItemView(text));
	}

	@Override
	public final void cleanup() {
		this.removeAll();
	}

	public final View getContainer() {
		return this.container;
	}

	public final void insertItem(String text, int index, String value) {
		// Places the new item at index among the flipper's children, while items still appends it
		// at the end; items only feeds cleanup, so its order need not match the children.
		this.addView(this.createItemView(text), index);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The detector does not report the down event as handled, because onDown returns the
		// superclass result, so the event reaches this method. Returning true claims the gesture
		// and keeps the later move and up events flowing to the touch listener.
		return true;
	}

	@Override
	public final void refresh() {
	}

	/**
	 * Runs attach again, reapplying the wrapper params and the flipper sizes, so width, height,
	 * match and weight changes made after the first attach take effect.
	 */
	public final void relayout() {
		this.attached = false;
		this.attach();
	}

	@Override
	public final void removeAll() {
		this.stopFlipping();
		this.removeAllViews();
		Iterator iterator = this.items.iterator();

		// Each widget is cleaned up after all views have been removed, and then the list is
		// emptied.
		while(iterator.hasNext()) {
			((GalleryImageWidget)iterator.next()).cleanup();
		}

		this.items.clear();
	}

	@Override
	public final void removeAt(int index) {
		// Removes only the child view; its widget stays in items until removeAll.
		this.removeViewAt(index);
	}

	public final void setActionHandler(StateListener listener) {
	}

	public final void setContainerMargins(int[] margins) {
		// The margins go on the wrapper, not on the flipper.
		LayoutUtils.applyMargins(margins, this.container, this.containerParams);
	}

	public final void setContainerVisibility(int visibility) {
		this.container.setVisibility(visibility);
	}

	public final void setDirection(boolean forward) {
		// Selects whether the overridden showNext advances (true) or steps back (false); drags set
		// it.
		this.forward = forward;
	}

	@Override
	public final void setFocus() {
		// requestFocus is refused in touch mode unless the view is focusable in touch mode, so
		// that is enabled just for the call and then disabled, so that touches do not focus the
		// view.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	public final void setFocusBackground(DrawableSource source) {
		this.focusBackground = source;
	}

	public final void setFocusedIndex(int index) {
		// Only an index that differs from the current one and lies in 0..childCount-1 gets
		// through; anything else is ignored, which keeps setSelection's loop finite.
		if(index != this.getDisplayedChild()) {
			if(index <= this.getChildCount() - 1) {
				if(index < 0) {
					return;
				}

				KonyApplication.getLogger().log(0, this.TAG, "setFocusedIndex focusedIndex is " + index);
				this.setSelection(index);
			}

		}
	}

	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public final void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public final void setGravity(int gravity) {
		// Used for the wrapper's and the flipper's placement, for the wrapper's content and for
		// items created afterward; existing items keep their gravity.
		this.gravity = gravity;
		this.containerParams.gravity = this.gravity;
		this.flipperParams.gravity = this.gravity;
		this.container.setGravity(this.gravity);
	}

	public final void setHeader(String header) {
	}

	@Override
	public final void setHeight(int height) {
		// Sets the wrapper height directly, without dp conversion; relayout applies it after
		// attach.
		this.containerParams.height = height;
	}

	public final void setHeightDp(int dp) {
		// dp to pixels with rounding: 21 dp at density 1.5 gives 31.5 + 0.5 = 32 px. Only attach
		// reads it.
		this.heightPx = (int)((float)dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public final void setHighlighted(boolean highlighted) {
		if(this.highlighted && highlighted) {
			this.applyBackground(this.focusBackground, true);
		} else {
			if(this.highlighted || highlighted) {
				return;
			}

			this.applyBackground(this.normalBackground, false);
		}
	}

	public final void setItemMode(int mode) {
		// Affects only items created afterward; createItemView compares it with MODE_START and
		// MODE_END.
		this.itemMode = mode;
	}

	public final void setItemText(String text, int index) {
		if(text == null) {
		} else {
			// Assumes the child at index is an item container whose first child is the item
			// widget, as createItemView builds it; null text changes nothing.
			ImageWidget item = (ImageWidget)((LinearLayout)this.getChildAt(index)).getChildAt(0);
			item.setText(text);
		}
	}

	public final void setMatchHeight(boolean match) {
		// attach overwrites this when a pixel height has been set.
		this.flipperParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public final void setMatchWidth(boolean match) {
		// Widens both the flipper and the wrapper; attach replaces the flipper width when both
		// pixel sizes are set.
		this.flipperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public final void setOnItemClickListener(OnClickListener listener) {
	}

	public final void setOrientation(int orientation) {
	}

	public final void setPaddings(int[] paddings) {
		// Copies four entries in left, top, right, bottom order; the array must hold at least
		// four, and only items created later use them.
		this.paddings[0] = paddings[0];
		this.paddings[1] = paddings[1];
		this.paddings[2] = paddings[2];
		this.paddings[3] = paddings[3];
	}

	public final void setPosition(int position) {
	}

	public final void setNormalBackground(DrawableSource normalBackground) {
		this.normalBackground = normalBackground;
	}
	
	@Override
	public final void setSpacing(int spacing) {
	}

	@Override
	public final void setWeight(float weight) {
		// A zero width plus a weight lets a horizontal LinearLayout parent divide the spare width;
		// it applies to the wrapper.
		this.containerParams.width = 0;
		this.containerParams.weight = weight;
	}

	@Override
	public final void setWidth(int width) {
		// Sets the wrapper width directly, without conversion; relayout applies it after attach.
		this.containerParams.width = width;
	}

	public final void setWidthDp(int dp) {
		// Same rounding as setHeightDp; leaving the width at 0 with a height set makes attach wrap
		// the width.
		this.widthPx = (int)((float)dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public final void showNext() {
		// Called by drags and by ViewFlipper's auto-flip timer, so forward also steers flipping
		// that a fling started.
		KonyApplication.getLogger().log(0, this.TAG, "showNext() called for " + this.getDisplayedChild() + "  " + this.forward);
		if(this.forward) {
			super.showNext();
			return;
		}
		super.showPrevious();
	}

	public final void setFlingThreshold(int threshold) {
		// Raw pixel distance that replaces the default of 1.5 mm converted in the constructor.
		this.flingThreshold = (float)threshold;
	}

	public final void setFlingVelocity(int velocity) {
		// Horizontal fling speed in pixels per second that must be exceeded to start auto
		// flipping.
		this.flingVelocity = velocity;
	}

	public final void setFlipDelay(int delay) {
		this.flipDelay = delay;
	}

	/**
	 * Inner listener bound to the enclosing SlotViewV2; it reads that view's backgrounds,
	 * thresholds and direction and drives its flips.
	 */
	final class SlotGestureListenerV2 extends GestureDetector.SimpleOnGestureListener {
		private SlotViewV2 slot;
		// -1000 marks that no touch position has been recorded yet
		private float lastX = -1000.0f;

		SlotGestureListenerV2() {
			this.slot = SlotViewV2.this;
		}

		@Override
		public final boolean onDown(MotionEvent event) {
			// The press position becomes the drag origin, and the focus background appears while
			// the finger is down.
			this.lastX = event.getX();
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				this.slot.applyBackground(this.slot.focusBackground, true);
			}

			return super.onDown(event);
		}

		@Override
		public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
			// The normal background returns when the fling ends with a lift. A fast horizontal
			// fling in either direction starts auto flipping in the last drag direction, and
			// returning false leaves the fling unconsumed.
			if(end.getAction() == MotionEvent.ACTION_UP) {
				this.slot.applyBackground(this.slot.normalBackground, false);
			}

			if(Math.abs(velocityX) > (float)this.slot.flingVelocity) {
				this.slot.startFlipping();
			}

			return false;
		}

		@Override
		public final boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
			if(current.getAction() == MotionEvent.ACTION_MOVE) {
				this.slot.applyBackground(this.slot.focusBackground, true);
			}

			if(this.lastX == -1000.0f) {
				this.lastX = current.getX();
			}

			// delta is lastX minus the current X, truncated: a leftward drag gives a positive
			// delta and the next item, a rightward drag a negative delta and the previous item,
			// once its size passes flingThreshold.
			int delta = (int)(this.lastX - current.getX());
			// Without a flip, lastX shifts by delta away from the finger, so slow drags build up.
			// Example: lastX 200 and current 196 give delta 4 and lastX 204. Below a 9 px
			// threshold nothing flips, and a following event at 194 gives delta 10 and a forward
			// flip.
			this.lastX += (float)delta;
			if(delta < 0 && (float)(-delta) > this.slot.flingThreshold) {
				this.slot.setDirection(false);
				this.slot.showPrevious();
			} else {
				if(!((float)delta > this.slot.flingThreshold)) {
					return true;
				}

				this.slot.setDirection(true);
				this.slot.showNext();
			}

			// After a flip the origin snaps back to the finger, so each further flip needs another
			// threshold-sized move.
			this.lastX = current.getX();
			return true;
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent event) {
			// A tap ends any auto flipping on the current item and restores the normal background.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				this.slot.applyBackground(this.slot.normalBackground, false);
			}

			this.slot.stopFlipping();
			return false;
		}
	}

	private int[] paddings;
	/**
	 * Drag distance in pixels that one flip requires.
	 */
	private float flingThreshold;
	private int flingVelocity;
	private int gravity;
	private String fontStyle;
	private String fontFamily;
	/**
	 * Layout params of the wrapper in the parent that getContainer is added to; setWidth,
	 * setHeight and setWeight edit them.
	 */
	private LinearLayout.LayoutParams containerParams;
	/**
	 * Layout params of the flipper inside the wrapper; attach copies the sizes into them.
	 */
	private LinearLayout.LayoutParams flipperParams;
	/**
	 * Wrapper around the flipper; it is the view placed in the screen layout.
	 */
	private LinearLayout container;
	private Vector<GalleryImageWidget> items;
	private DrawableSource normalBackground;
	private DrawableSource focusBackground;
	private OnTouchListener touchListener;
	private boolean attached;
	/**
	 * Pixel sizes from the dp setters; 0 means not set.
	 */
	private int widthPx;
	private int heightPx;
	private boolean forward;
	private int flipDelay;
	/**
	 * Last state passed to applyBackground.
	 */
	private boolean highlighted;
	private String TAG;
	/**
	 * One of the MODE_ codes; MODE_DEFAULT unless setItemMode changes it.
	 */
	private int itemMode;
	/**
	 * Package-private so that SlotTouchListenerV2 can pass touch events to it.
	 */
	GestureDetector gestureDetector;

	

	/**
	 * Defaults are forward direction, a 30 ms flip interval, a 200 px/s fling speed, centred
	 * gravity, MODE_DEFAULT items, no backgrounds and a 1.5 mm drag threshold (unit 5 in
	 * applyDimension is millimetres). The wrapper and both param objects are created here, before
	 * any setter can use them.
	 */
	public SlotViewV2(Context context) {
		super(context);
		this.paddings = new int[4];
		this.attached = false;
		this.forward = true;
		this.flipDelay = 30;
		this.flingVelocity = 200;
		this.TAG = "KonySlotView";
		this.gravity = Gravity.CENTER;
		this.items = new Vector<GalleryImageWidget>();
		this.normalBackground = null;
		this.focusBackground = null;
		this.highlighted = false;
		this.itemMode = MODE_DEFAULT;
		this.flingThreshold = TypedValue.applyDimension(5, 1.5f, context.getResources().getDisplayMetrics());
		this.gestureDetector = new GestureDetector(this.new SlotGestureListenerV2());
		this.touchListener = new SlotTouchListenerV2(this);
		this.container = new LinearLayout(this.getContext());
		this.containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.flipperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOnTouchListener(this.touchListener);
		this.setFocusable(true);
	}
}
