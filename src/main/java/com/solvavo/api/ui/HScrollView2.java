/*
 * Builds a horizontally scrolling strip of image items, optionally flanked by left and right arrow
 * buttons, all hosted in a RelativeLayout that getView returns. Setters only record configuration,
 * and build assembles the views once, so arrow, margin and size settings belong before build. Item
 * settings such as padding, spacing, size, mode and text affect only items created afterwards. The
 * items vector is kept in the same order as innerLayout's children, and every index-based method
 * relies on that. Selection and arrow position live in package-private fields that the three click
 * listener classes read and change directly.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class HScrollView2 extends HorizontalScrollView implements BaseWidget,
		StripControl {
	/**
	 * Alignment modes passed to setMode; MODE_START and MODE_END make createItem call alignStart
	 * or alignEnd, and any other value leaves items unaligned.
	 */
	private static int MODE_START = 1;
	private static int MODE_DEFAULT = 2;
	private static int MODE_END = 3;

	/**
	 * Holds one container view per item, in the same order as items; it becomes the scroll view's
	 * only child when build runs.
	 */
	LinearLayout innerLayout;
	View.OnClickListener clickListener;
	CheckState scrollListener;
	/**
	 * One widget per item, indexed like innerLayout's children; createItem appends here and
	 * addItemAt moves the entry to match its view's position.
	 */
	Vector<GalleryImageWidget> items = new Vector<GalleryImageWidget>();
	private DrawableSource normalBackground;
	private DrawableSource selectedBackground;
	private String leftArrowImage;
	private String rightArrowImage;
	private String itemImageText;
	private String itemText;
	/**
	 * Item padding in left, top, right, bottom order, applied by createItem to each new item.
	 */
	private int[] padding = new int[4];
	private boolean built = false;
	boolean arrowsEnabled = false;
	boolean wrapAtStart;
	boolean wrapAtEnd;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * Index of the item the arrows last moved to; arrow clicks step it by one, item clicks set it
	 * to the selection, and updateArrowVisibility hides the arrow at whichever end it reaches.
	 */
	int arrowIndex = 0;
	private int gravity = Gravity.CENTER;
	/**
	 * -1 means nothing is selected; updateItemBackground ignores that index, so clearing a
	 * non-existent selection does nothing.
	 */
	int selectedIndex = -1;
	private int itemWidth = 0;
	private int itemHeight = 0;
	@SuppressWarnings("unused") private boolean unused = false;
	/**
	 * Null until setSpacing is called; it then holds item margins with only the left value set.
	 */
	private int[] spacing = null;
	private int mode = MODE_DEFAULT;
	private View.OnClickListener itemClick = new ItemClickListener(this);
	
	/**
	 * innerParams sizes innerLayout and outerParams places this scroll view inside outerLayout;
	 * build applies both.
	 */
	private LinearLayout.LayoutParams innerParams;
	private RelativeLayout.LayoutParams outerParams;
	private RelativeLayout outerLayout;

	/**
	 * Creates the outer and inner layouts and their parameter objects but attaches nothing; build
	 * wires them together.
	 */
	public HScrollView2(Context context) {
		super(context);
		outerLayout = new RelativeLayout(context);
		outerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);

		innerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		outerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setMeasureAllChildren(false);
	}

	/**
	 * Fills offsets with how far the view extends past the visible area on each side, in screen
	 * pixels, leaving room for the arrows when they are shown. offsets[0] is negative when the
	 * left edge lies left of the left arrow's width; offsets[1] is positive when the right edge
	 * plus the right arrow's width passes the right of the window's visible frame. Example: a view
	 * at x 420, width 100, no arrows and frame right 480 gives offsets[1] = 40.
	 */
	private void computeOffsets(View targetView, int[] offsets) {
		int[] pos = new int[2];
		targetView.getLocationOnScreen(pos);

		Rect rect = new Rect();
		targetView.getWindowVisibleDisplayFrame(rect);

		int min = 0;
		int max = 0;
		// Compute left offset
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			// Arrow widths are reserved only under the same condition build uses to create the
			// arrows.
			min = leftArrow.getWidth();
			max = rightArrow.getWidth();
		}

		offsets[0] = pos[0] - min;
		// Compute right offset
		offsets[1] = ((pos[0] + targetView.getWidth()) + max) - rect.right;
	}

	/**
	 * Creates a GalleryImageWidget for the image, styles it from the current settings, appends it
	 * to items and returns its container. The caller must add the returned container to
	 * innerLayout; ItemClickListener later finds the item through the container's first child.
	 */
	private View createItem(String Imagename) {
		GalleryImageWidget image = new GalleryImageWidget(this.getContext());
		image.setImageSource(Imagename);
		if (this.itemText != null) {
			image.setText(this.itemText);
		}
		if (this.itemImageText != null) {
			image.setCaption(this.itemImageText);
		}
		image.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// Spacing margins go on every item except one created while innerLayout is empty, so the
		// first item gets no leading gap; the count is taken before the caller adds the new view.
		if (innerLayout != null && innerLayout.getChildCount() != 0
				&& spacing != null) {
			image.setMargins(spacing);
		}
		image.setGravity(gravity);
		image.attach();

		LinearLayout.LayoutParams params = null;

		// A zero size becomes WRAP_CONTENT and is stored back in the field, so later items also
		// wrap unless setItemWidth or setItemHeight is called again.
		if (this.itemHeight == 0) {
			this.itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		if (this.itemWidth == 0) {
			this.itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		params = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);

		image.setLayoutParams(params);
		image.setFocusable(true);
		image.setFocusOptions(true, true);
		image.setAdjustViewBounds(true);
		if (mode == MODE_START) {
			image.alignStart();
		} else if (mode == MODE_END) {
			image.alignEnd();
		}
		items.add(image);
		View view = image.getContainer();
		view.setClickable(true);
		// Clicks go to the container, whose shared listener updates the selection before
		// forwarding to the client listener.
		view.setOnClickListener(itemClick);
		return view;
	}

	/**
	 * Paints the item at index with the selected or normal background; an index outside items,
	 * such as -1, is ignored. The view is looked up in innerLayout at the same index, relying on
	 * both staying in step. A missing DrawableSource sets a null background, clearing any previous
	 * one.
	 */
	final void updateItemBackground(int index, boolean selected) {
		if (index < 0 || index >= items.size()) {
			return;
		}

		View currentView = innerLayout.getChildAt(index);
		if (currentView == null) {
			return;
		}

		// Update item background
		Drawable background = null;
		if (selected) {
			if (selectedBackground != null) {
				background = this.selectedBackground.getDrawable();
			}
		} else {
			if (normalBackground != null) {
				background = this.normalBackground.getDrawable();
			}
		}
		currentView.setBackgroundDrawable(background);

	}

	/**
	 * Shows both arrows when there are at least two items, then hides the right one when
	 * arrowIndex is the last item or the left one when it is the first. With two items, arrowIndex
	 * 0 hides only the left arrow and 1 only the right; with fewer than two, both are hidden. Does
	 * nothing until build has created the arrows.
	 */
	final void updateArrowVisibility() {
		if (leftArrow == null || rightArrow == null) {
			return;
		}

		if (items.size() > 1) {
			// Update arrow visibility
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			if (arrowIndex == items.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				if (arrowIndex == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Smoothly scrolls just enough to bring v inside the area between the arrows, handling the
	 * left edge first when both overflow. Example: offsets of -30 and -410 scroll by -30, bringing
	 * the left edge to the boundary.
	 */
	final void scrollToView(View v) {
		int[] offset = new int[2];
		computeOffsets(v, offset);

		// A view whose left edge sits exactly on the boundary is left in place even when its right
		// edge overflows.
		if (offset[0] == 0 && offset[1] > 0) {
			return;
		}

		if (offset[0] < 0) {
			smoothScrollBy(offset[0], 0);
		} else if (offset[1] > 0) {
			smoothScrollBy(offset[1], 0);
		}
	}

	public final void setWrapAtStart(boolean flag) {
		this.wrapAtStart = flag;
	}

	public final void setWrapAtEnd(boolean flag) {
		this.wrapAtEnd = flag;
	}

	@Override
	public final void setArrowsEnabled(boolean flag) {
		this.arrowsEnabled = flag;
	}

	public final void setViewType(int flag) {
	}

	public final void setImageScaleMode(int flag) {
	}

	/**
	 * Applies gravity to innerLayout now, records it for items created later, and stores it in
	 * innerParams for build.
	 */
	public final void setGravity(int gravity) {
		innerParams.gravity = gravity;
		this.gravity = gravity;
		innerLayout.setGravity(gravity);
	}

	public final void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public final void setItemData(StateListener listener) {

	}

	public final void setHoverImage(String hoverImage) {

	}

	public final void setItemImageText(String text) {
		this.itemImageText = text;
	}

	public final void setItemText(String text) {
		this.itemText = text;
	}

	@Override
	public final void setLeftArrowImage(String imageName) {
		leftArrowImage = imageName;
	}

	@Override
	public final void setRightArrowImage(String imageName) {
		rightArrowImage = imageName;
	}

	public final void setFocusImage(String imageName) {
	}

	public final void setPressedImage(String imageName) {
	}

	public final void setContentVisibility(int visibility) {
		innerLayout.setVisibility(visibility);
	}

	@Override
	public final void setItemWidth(int width) {
		// Converts dp to pixels, rounding to nearest: 48 at density 1.5 gives 48 * 1.5 + 0.5 =
		// 72.5, truncated to 72.
		float scale = getContext().getResources().getDisplayMetrics().density;
		this.itemWidth = (int) (width * scale + 0.5f);
	}

	@Override
	public final void setItemHeight(int height) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		this.itemHeight = (int) (height * scale + 0.5f);
	}

	/**
	 * Moves the highlight from the current selection to position and scrolls it into view;
	 * out-of-range positions are ignored. Clearing comes first, so reselecting the current item
	 * still leaves it highlighted.
	 */
	public final void selectItem(int position) {
		if (position >= 0 && position < items.size()) {
			updateItemBackground(selectedIndex, false);

			updateItemBackground(position, true);

			selectedIndex = position;

			View selectedView = innerLayout.getChildAt(selectedIndex);
			scrollToView(selectedView);
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;

	}

	public final void setScrollListener(CheckState listener) {
		this.scrollListener = listener;
	}

	/**
	 * Sets label as the image source of the first child in the item container at index; a null
	 * label is ignored, and index must refer to an existing item.
	 */
	public final void setItemLabel(String label, int index) {
		if (label == null || items == null) {
			return;
		}
		ImageWidget imageWidget = (ImageWidget) ((LinearLayout) innerLayout
				.getChildAt(index)).getChildAt(0);
		imageWidget.setImageSource(label);
	}

	/**
	 * Inserts a new item at index in innerLayout and moves its widget, which createItem appended
	 * to items, to the position the view actually took. Example: items A, B, C with index 1 become
	 * A, B, C, X after createItem and then A, X, B, C.
	 */
	public final void addItemAt(String imagePath, int index, String label) {
		if (imagePath == null) {
			return;
		}
		View view = createItem(imagePath);
		innerLayout.addView(view, index);
		items.add(innerLayout.indexOfChild(view), items.remove(items.size() - 1));
	}

	/**
	 * Expects four values, left, top, right, bottom; outerParams is what build passes when it adds
	 * this view to outerLayout.
	 */
	public final void setItemMargins(int[] margins) {
		outerParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	/**
	 * Expects four values, stores them for new items and also pads the scroll view itself with
	 * them.
	 */
	public final void setPaddingArray(int[] margins) {
		padding[0] = margins[0];
		padding[1] = margins[1];
		padding[2] = margins[2];
		padding[3] = margins[3];
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	@Override
	public final void cleanup() {
		if (leftArrow != null){
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null){
			rightArrow.setBackgroundDrawable(null);
		}

		removeAll();
	}

	public final void setNormalBackground(DrawableSource source) {
		this.normalBackground = source;
	}

	public final void setSelectedBackground(DrawableSource source) {
		this.selectedBackground = source;
	}

	public final void resetView() {
	}

	/**
	 * Assembles the view tree once; later calls return at once. The scroll view goes into
	 * outerLayout, and when arrows are enabled they are created on either side, so arrow flags and
	 * image names must be set beforehand. Items added before build get normal backgrounds here.
	 */
	public final void build() {
		if (built) {
			return;
		}

		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			outerParams
					.addRule(RelativeLayout.CENTER_VERTICAL);
			// 220 and 222 are the ids given to the left and right arrows below, so these rules
			// place the strip between them.
			outerParams.addRule(RelativeLayout.RIGHT_OF, 220);

			outerParams.addRule(RelativeLayout.LEFT_OF, 222);

			// Create left arrow
			RelativeLayout.LayoutParams lep = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lep.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lep.addRule(RelativeLayout.CENTER_VERTICAL);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(220);
			leftArrow.setClickable(true);
			Drawable leftArrowImg = DrawableSource
					.loadDrawable(leftArrowImage != null ? leftArrowImage
							: "ic_himagestrip_left.png");
			leftArrow.setBackgroundDrawable(leftArrowImg);
			leftArrow.setLayoutParams(lep);
			leftArrow.setOnClickListener(new LeftArrowClickListener(this));

			// Create Right Arrow
			RelativeLayout.LayoutParams rep = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rep.addRule(RelativeLayout.CENTER_VERTICAL);
			rep.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(222);
			rightArrow.setClickable(true);
			Drawable rightArrowImg = DrawableSource
					.loadDrawable(rightArrowImage != null ? rightArrowImage
							: "ic_himagestrip_right.png");
			rightArrow.setBackgroundDrawable(rightArrowImg);
			rightArrow.setLayoutParams(rep);
			rightArrow.setOnClickListener(new RightArrowClickListener(this));
		}
		innerLayout.setLayoutParams(innerParams);
		addView(innerLayout);
		updateBackgrounds(false);
		// outerLayout becomes this view's parent, so the view to place in a hierarchy is the one
		// getView returns.
		outerLayout.addView(this, outerParams);

		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			outerLayout.addView(leftArrow);
			outerLayout.addView(rightArrow);
		}

		// Sets the initial arrow state from the item count and arrowIndex.
		updateArrowVisibility();

		built = true;
	}

	public final View getView() {
		return outerLayout;
	}

	@Override
	public final void addItem(String ImageName, String label) {
		View view = createItem(ImageName);
		// Appending at the end keeps items and innerLayout aligned without any reordering.
		innerLayout.addView(view);
	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			if (innerLayout.getChildCount() <= 1) {
				return;
			}

			View leftChild = innerLayout.getChildAt(0);
			View rightChild = innerLayout.getChildAt(innerLayout.getChildCount() - 1);
			View currentChild = null;

			int[] offset = new int[2];
			// Update the visibility of left arrow
			currentChild = leftChild;
			computeOffsets(currentChild, offset);
			if (offset[0] == 0) {
				// Hide the arrow
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				// Show the arrow
				leftArrow.setVisibility(View.VISIBLE);
			}

			// Update the visibility of right arrow
			currentChild = rightChild;
			computeOffsets(currentChild, offset);
			if (offset[1] == 0) {
				// Hide the arrow
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				// Show the arrow
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void refresh() {

	}

	@Override
	public final void removeAll() {
		// Cleans up the widgets and empties items and innerLayout.
		for (GalleryImageWidget item : items) {
			((GalleryImageWidget) item).cleanup();
		}
		// Both collections are emptied together so index lookups stay aligned.
		items.clear();
		innerLayout.removeAllViews();
	}

	@Override
	public final void removeAt(int index) {
		if (items.elementAt(index) != null){
			((GalleryImageWidget) items.elementAt(index)).cleanup();
		}
		items.removeElementAt(index);
		innerLayout.removeViewAt(index);
	}

	@Override
	public final void setFocus() {
		// In touch mode, requestFocus only succeeds on views focusable in touch mode, so that is
		// switched on just for the request.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setHeight(int height) {
		innerParams.height = height;
	}

	@Override
	public final void setSpacing(int spaceValue) {
		// Only the left margin carries the spacing; a later call updates the existing array in
		// place.
		if (spacing != null) {
			spacing[0] = spaceValue;
		} else {
			spacing = new int[] { spaceValue, 0, 0, 0 };
		}
	}

	@Override
	public final void setWeight(float weight) {
		innerParams.width = 0;
		innerParams.weight = weight;
	}

	@Override
	public final void setWidth(int width) {
		innerParams.width = width;
	}

	public final void setAutoScroll(boolean flag) {
	}

	/**
	 * Without forceUpdate, repaints every item except the selected one with the normal background;
	 * with forceUpdate, repaints only the selected item, if there is one. Example: three items
	 * with selection 1 repaint items 0 and 2 when forceUpdate is false.
	 */
	public final void updateBackgrounds(boolean forceUpdate) {
		int currentIndex = selectedIndex;

		int childCount = items.size();
		if(!forceUpdate) {
			for (int i = 0; i < childCount; i++) {
				if (i != currentIndex) {
					updateItemBackground(i, false);
				}
			}
		}
		if((forceUpdate) && (currentIndex != -1)) {
			updateItemBackground(selectedIndex, true);
		}
	}

	public final void setCircular(boolean flag) {
	}

}
