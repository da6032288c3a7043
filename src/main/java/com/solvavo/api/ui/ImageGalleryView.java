/*
 * A GridView of remote images with one cell per URL, using a selected skin and a normal skin.
 * Items live in the items vector; the inner adapter builds each cell's GalleryImageWidget the
 * first time it is asked and caches it on the item. Because of that cache, later changes to
 * caption, placeholder, mode or item size reach only cells built afterwards, unless replaceUrl
 * drops the cached widget. The two listener classes set selectedIndex and call updateSelection to
 * swap backgrounds, and onMeasure grows the height to fit every row when the parent leaves it
 * unconstrained.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;

import app.segment.ConfigReader;
import app.segment.DefaultSizeProvider;

final public class ImageGalleryView extends GridView implements StateAware, DefaultSizeProvider {

	/**
	 * Pairs a URL with its cell widget; imageView stays null until the adapter first builds the
	 * cell, and it is set back to null when the cell is released.
	 */
	final class GalleryItem {
		String url;
		GalleryImageWidget imageView;

		GalleryItem(String url) {
			this.url = url;
		}
	}

	public final class ImageGalleryAdapter extends BaseAdapter {
		private Context mContext;
		private ImageGalleryView owner;

		public ImageGalleryAdapter(Context c) {
			owner = ImageGalleryView.this;
			mContext = c;
		}

		public final int getCount() {
			return owner.items.size();
		}

		/**
		 * Returns the position itself, so callers get the index, not the GalleryItem.
		 */
		public final Object getItem(int position) {
			return position;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ImageGalleryView.GalleryItem item = (GalleryItem) owner.items
					.elementAt(position);
			// convertView is ignored: each item keeps its own widget, built once here and returned
			// on every later call for that position.
			if (item.imageView == null) {
				item.imageView = new GalleryImageWidget(mContext);
				// A positive itemWidth or itemHeight wins; otherwise the placeholder's intrinsic
				// size fills in, so with no item size set and a 120 by 80 placeholder the cell
				// becomes 120 by 80.
				int w = itemWidth;
				int h = itemHeight;
				if (owner.placeholderName != null) {
					Drawable d = DrawableSource
							.loadDrawable(owner.placeholderName);
					if (d instanceof BitmapDrawable) {
						BitmapDrawable bk = (BitmapDrawable) d;
						bk.setAntiAlias(true);
					}
					item.imageView.setPlaceholderDrawable(d);

					if (w <= 0)
						w = d.getIntrinsicWidth();
					if (h <= 0)
						h = d.getIntrinsicHeight();

				}
				if (owner.captionText != null) {
					item.imageView.setCaption(owner.captionText);

				}

				// cellWidth and cellHeight are shared by all cells and keep the last positive size
				// set, so onMeasure's row height follows the most recently built cell; with no
				// size from either source they stay at imageWidth and imageHeight.
				if (w > 0)
					cellWidth = w;
				if (h > 0)
					cellHeight = h;

				item.imageView
						.setLayoutParams(new AbsListView.LayoutParams(
								cellWidth, cellHeight));
				// MODE_TWO, the default, gets no extra styling; only modes one and three change
				// the widget.
				if (displayMode == MODE_ONE) {
					item.imageView.applyModeOne();
				} else if (displayMode == MODE_THREE) {
					item.imageView.applyModeThree();

				}

				// width holds the skin padding set by applyPadding, so that must run before cells
				// are built for them to receive it.
				item.imageView.setPadding(owner.width, owner.width, owner.width,
						owner.width);
				item.imageView.setBackgroundDrawable(owner.normalDrawable);
				item.imageView.setImageUrl(item.url);

			}
			return item.imageView;
		}

	}

	private static int imageWidth = DrawableSource.scaleSize(85);
	private static int imageHeight = DrawableSource.scaleSize(85);
	private static int verticalSpacing = DrawableSource.scaleSize(10);
	public static int horizontalSpacing = DrawableSource.scaleSize(10);
	private static int columnWidth = DrawableSource.scaleSize(90);
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_THREE = 3;
	/**
	 * Passed to applyBackground to request normalDrawable, while 0 requests selectedDrawable.
	 */
	private static int DESELECTED_STATE = 1;
	public static int UNUSED_STATE = 0;
	ImageGalleryAdapter adapter;
	private Vector<GalleryItem> items = new Vector<GalleryItem>();
	private DrawableSource selectedSkin = null;
	private DrawableSource normalSkin = null;
	private int cellWidth = imageWidth;
	private int cellHeight = imageHeight;
	/**
	 * -1 means nothing is selected; package access lets the listener classes write it.
	 */
	int selectedIndex = -1;
	private String captionText = null;
	private String placeholderName = null;
	private OnItemClickListener itemClickListener = new ImageGalleryItemClickListener(
			this);
	private OnItemSelectedListener itemSelectedListener = new ImageGalleryItemSelectedListener(
			this);
	/**
	 * Makes applyLayout run only once.
	 */
	private boolean layoutApplied = false;
	private Drawable normalDrawable = null;
	private Drawable selectedDrawable = null;
	OnClickListener clickListener;

	StateListener stateListener;
	/**
	 * Skin padding copied by applyPadding and reused on all four sides of each newly built cell.
	 */
	private int width = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int displayMode = MODE_TWO;
	private LinearLayout.LayoutParams layoutParams;

	public ImageGalleryView(Context context) {
		super(context);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setNumColumns(GridView.AUTO_FIT);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(verticalSpacing);
		setHorizontalSpacing(horizontalSpacing);
		setColumnWidth(columnWidth);
		adapter = new ImageGalleryAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setScrollContainer(false);

	}

	/**
	 * Items without a built widget are skipped, and states other than 0 and DESELECTED_STATE
	 * change nothing.
	 */
	private void applyBackground(ImageGalleryView.GalleryItem item, int state) {
		if (item != null && item.imageView != null) {
			if (state == 0) {
				item.imageView.setBackgroundDrawable(selectedDrawable);
			} else if (state == ImageGalleryView.DESELECTED_STATE) {
				item.imageView.setBackgroundDrawable(normalDrawable);
			}
		}
	}

	/**
	 * Returns the larger padding of the two skins, the normal skin's on a tie, the only skin
	 * present if one is null, or -1 when neither is set; selected 8 and normal 6 gives 8.
	 */
	private int resolveSkinPadding() {
		DrawableSource widgetstyle;
		if (selectedSkin != null && normalSkin != null) {
			if (selectedSkin.getPadding() <= normalSkin.getPadding())
				widgetstyle = normalSkin;
			else
				widgetstyle = selectedSkin;
		} else if (selectedSkin == null) {
			if (normalSkin == null)
				return -1;
			widgetstyle = normalSkin;
		} else {
			widgetstyle = selectedSkin;
		}
		return widgetstyle.getPadding();
	}

	@Override
	public final void setStateListener(StateListener inputhandler) {
		stateListener = inputhandler;
	}

	/**
	 * Resets every built cell except the selected one to the normal background; the selected cell
	 * gets selectedDrawable only when state is 0 and a selection exists.
	 */
	public final void updateSelection(int state) {
		int size = items.size();
		for (int i = 0; i < size; i++)
			if (i != selectedIndex)
				applyBackground((GalleryItem) items
						.elementAt(i),
						ImageGalleryView.DESELECTED_STATE);

		if (state == 0 && selectedIndex != -1)
			applyBackground((GalleryItem) items
					.elementAt(selectedIndex),
					0);
	}

	public final void setViewVisibility(int i) {
		super.setVisibility(i);
	}

	/**
	 * Read only when a cell widget is built, so set it before items are displayed.
	 */
	public final void setDisplayMode(int mode) {
		displayMode = mode;
	}

	/**
	 * Drops the cached widget after cleanup so the adapter builds a fresh one for the new URL;
	 * index must lie inside items or elementAt throws.
	 */
	public final void replaceUrl(String url, int index) {
		if (url == null || items == null) {
			return;
		}

		GalleryItem item = (GalleryItem) items.elementAt(index);
		if (item.imageView != null) {
			item.imageView.cleanup();
			item.imageView = null;
		}
		item.url = url;

		adapter.notifyDataSetChanged();

	}

	/**
	 * Expects at least four values, in the left, top, right, bottom order that
	 * LinearLayout.LayoutParams.setMargins takes.
	 */
	public final void setMargins(int topVal[]) {
		layoutParams.setMargins(topVal[0], topVal[1], topVal[2],
				topVal[3]);
		setLayoutParams(layoutParams);
	}

	/**
	 * Sets selectedIndex after setSelection and does not itself repaint backgrounds or notify the
	 * state listener.
	 */
	public final void selectItem(int itemIndex) {
		this.setFocusableInTouchMode(true);
		this.setSelection(itemIndex);

		selectedIndex = itemIndex;

	}

	/**
	 * Stored after scaling by DrawableSource.scaleSize; zero or less lets the placeholder size
	 * decide in getView.
	 */
	public final void setItemWidth(int val) {
		this.itemWidth = DrawableSource.scaleSize(val);

	}

	public final void setItemHeight(int val) {
		this.itemHeight = DrawableSource.scaleSize(val);

	}

	public final void setCaptionText(String s) {
		captionText = s;
	}

	public final void setPlaceholderName(String s) {
		placeholderName = s;
	}

	public final void addItem(String s) {
		items.add(new GalleryItem(s));
	}

	public final void setSelectedSkin(DrawableSource widgetstyle) {
		selectedSkin = widgetstyle;
		selectedDrawable = widgetstyle != null ? widgetstyle.getBackgroundDrawable() : null;
	}

	public final void setNormalSkin(DrawableSource widgetstyle) {
		normalSkin = widgetstyle;
		normalDrawable = widgetstyle != null ? normalSkin.getBackgroundDrawable() : null;
	}

	/**
	 * Guarded by layoutApplied, so later skin changes need refreshLayout to reach the view's
	 * padding.
	 */
	public final void applyLayout() {
		if (layoutApplied)
			return;
		applyPadding();
		setLayoutParams(layoutParams);
		layoutApplied = true;
	}

	@Override
	public final long getDefaultWidth() {
		return ConfigReader.getLong("ImageGalleryWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("ImageGalleryHeight");
	}

	/**
	 * Reapplies only the skin padding, without resetting layoutApplied or reinstalling
	 * layoutParams.
	 */
	public final void refreshLayout() {
		applyPadding();
	}

	// here 0 is the very first item
	public final void insertItem(String url, int index) {
		if (url == null || items == null) {
			return;
		}

		GalleryItem item = new GalleryItem(url);

		// A negative index, or one at or past the last element, appends: with three items, index 2
		// inserts before the last one, while 3 or -1 appends.
		if ((index < 0) || (index > items.size() - 1)) {

			items.add(item);
		} else {

			items.add(index, item);
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Sets both the view's own padding and width, the padding that later cells receive; with no
	 * skin set nothing changes.
	 */
	public final void applyPadding() {
		int i = resolveSkinPadding();
		if (i != -1) {
			width = i;
			setPadding(i, i, i, i);
		}

	}

	/**
	 * Unlike applyPadding, this pushes the resolved padding onto each item's existing widget and
	 * leaves width unchanged.
	 */
	public final void applyItemPadding() {
		int i = resolveSkinPadding();
		if (i != -1) {
			int j = items != null ? items.size() : 0;
			for (int k = 0; k < j; k++)
				((GalleryItem) items.elementAt(k)).imageView
						.setPadding(i, i, i, i);

		}
	}

	protected final void onMeasure(int i, int j) {
		super.onMeasure(i, j);

		// With an unconstrained height, grow to fit every row of items.
		if (MeasureSpec.getMode(j) == MeasureSpec.UNSPECIFIED) {
			int k = getPaddingTop() + getPaddingBottom();

			// Counts columns as AUTO_FIT does: an inner width of 400 pixels, spacing 10 and column
			// width 90 give (400 + 10) / (90 + 10) = 4, and at least one column is assumed.
			int l = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing)
					/ (columnWidth + horizontalSpacing);
			l = l > 0 ? l : 1;

			int i1 = items.size();
			int gap = 10;
			int tempUrlHeight = DrawableSource.scaleSize(gap);
			// Adds one cellHeight per row and one scaled gap between rows; 10 items in 4 columns
			// make 3 rows, giving padding plus 3 cellHeight plus 2 gaps.
			for (int j1 = 0; j1 < i1; j1 += l) {
				k += cellHeight;
				if (j1 + l < i1)
					k += tempUrlHeight;
			}

			setMeasuredDimension(getMeasuredWidth(), k);
		}
	}

	/**
	 * Releases each built widget through cleanup before clearing the list.
	 */
	public final void removeAll() {
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).imageView != null) {
				items.elementAt(i).imageView.cleanup();
				items.elementAt(i).imageView = null;
			}
		}
		items.clear();
	}

	/**
	 * Releases one item the same way as removeAll; items after it shift down one place.
	 */
	public final void removeAt(int i) {
		GalleryItem removed = items.elementAt(i);
		if (removed.imageView != null) {
			removed.imageView.cleanup();
			removed.imageView = null;
		}
		items.removeElementAt(i);
	}

	/**
	 * setHeight and setWidth both reinstall the shared layoutParams, so earlier margins and sizes
	 * carry over.
	 */
	public final void setHeight(int height) {
		layoutParams.height = height;
		setLayoutParams(layoutParams);

	}

	/**
	 * Zero width with a weight lets a LinearLayout parent share out the space; only requestLayout
	 * is called, so layoutParams must already be the view's params for this to take effect.
	 */
	public final void setWeight(float weight) {
		layoutParams.width = 0;
		layoutParams.weight = weight;
		requestLayout();
	}

	public final void setWidth(int width) {
		layoutParams.width = width;
		setLayoutParams(layoutParams);

	}

}
