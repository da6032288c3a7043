/*
 * A GridView of remote images with one ImageWidget per URL, like the gallery view but with
 * fixed-size cells and edge notifications. Items sit in the package-visible items vector, and the
 * inner adapter builds and caches each cell's widget the first time the grid asks for it. The grid
 * listener classes write selectedIndex and call updateSelection to swap skin backgrounds; the
 * selection listener also reads firstItemEnabled and lastItemEnabled to report reaching either end
 * through selectionListener. applyLayout, which runs once, or refreshLayout installs the skin
 * padding and layoutParams, and onMeasure sizes the height to all rows when it is unconstrained.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

public final class ImageGridView extends GridView implements StateAware {

    /**
     * imageView is null until the adapter builds the cell, and again after removeAll releases it.
     */
    final class GridItem {
        String url;
        ImageWidget imageView;

        GridItem(String url) {
            this.url = url;
        }
    }

    public final class ImageGridAdapter extends BaseAdapter {
        private Context mContext;
        private ImageGridView owner;

        public ImageGridAdapter(Context c) {
            owner = ImageGridView.this;
            mContext = c;
        }

        public final int getCount() {
            return owner.items.size();
        }

        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored; the cached widget is returned so each position keeps one
            // widget for its lifetime.
            ImageGridView.GridItem item = owner.items.elementAt(position);
            if(item.imageView == null) {
                item.imageView = new ImageWidget(mContext);
                item.imageView.setImageUrl(item.url);
                if(owner.placeholderName != null) {
                    item.imageView.setPlaceholder(owner.placeholderName);
                }
                if (owner.captionText != null) {
                    item.imageView.setCaption(owner.captionText);
                }

                // Every cell uses the static imageWidth and imageHeight, whatever the placeholder
                // or caption.
                item.imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
                item.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // width is the skin padding set by applyLayout; cells built before that runs get
                // zero padding.
                item.imageView.setPadding(owner.width, owner.width, owner.width, owner.width);
                item.imageView.setBackgroundDrawable(owner.normalDrawable);

            }
            return item.imageView;
        }
    }

    public static int imageWidth = DrawableSource
            .scaleSize(85);
    public static int imageHeight = DrawableSource
            .scaleSize(85);
    private static int verticalSpacing = DrawableSource
            .scaleSize(10);
    public static int horizontalSpacing = DrawableSource
            .scaleSize(10);
    private static int columnWidth = DrawableSource
            .scaleSize(90);
    /**
     * Passed to applyBackground to request normalDrawable, while 0 requests selectedDrawable.
     */
    public static int DESELECTED_STATE = 1;
    public static int UNUSED_STATE = 0;
    ImageGridAdapter adapter;
    /**
     * Package access lets ImageGridItemSelectedListener compare the selected position with the
     * last index.
     */
    Vector<GridItem> items = new Vector<GridItem>();
    private DrawableSource selectedSkin = null;
    private DrawableSource normalSkin = null;
    /**
     * -1 means no selection; the listener classes write it.
     */
    int selectedIndex = -1;
    private String captionText = null;
    private String placeholderName = null;
    private OnItemClickListener itemClickListener = new ImageGridItemClickListener(this);
    private OnItemSelectedListener itemSelectedListener = new ImageGridItemSelectedListener(
            this);
    private boolean layoutApplied = false;
    private Drawable normalDrawable = null;
    private Drawable selectedDrawable = null;
    OnClickListener clickListener;
    StateListener stateListener;
    /**
     * These flags enable onEdgeReached calls from the selection listener for the first and last
     * positions.
     */
    boolean firstItemEnabled;
    boolean lastItemEnabled;
    CheckState selectionListener;
    private int width = 0;
    private LinearLayout.LayoutParams layoutParams;

    public ImageGridView(Context context) {
        super(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setNumColumns(GridView.AUTO_FIT);
        setGravity(Gravity.CENTER);
        setVerticalSpacing(verticalSpacing);
        setHorizontalSpacing(horizontalSpacing);
        setColumnWidth(columnWidth);
        adapter = new ImageGridAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
        setOnItemSelectedListener(itemSelectedListener);
        setScrollContainer(false);
    }

    /**
     * State 0 (the selected item) applies selectedDrawable and DESELECTED_STATE applies normalDrawable. Any other
     * state, or an item whose widget is not built yet, is left unchanged.
     */
    private void applyBackground(ImageGridView.GridItem item, int state) {
        if (item != null && item.imageView != null) {
            if (state == 0) {
                item.imageView.setBackgroundDrawable(selectedDrawable);
            } else if (state == ImageGridView.DESELECTED_STATE) {
                item.imageView.setBackgroundDrawable(normalDrawable);
            }
        }
    }

    /**
     * Picks the larger skin padding, the normal skin's on a tie, the only skin when one is null,
     * or -1 when neither exists; selected 3 and normal 5 gives 5.
     */
    private int resolveSkinPadding() {
        DrawableSource widgetstyle;
        if (selectedSkin != null && normalSkin != null) {
            if (selectedSkin.getPadding() <= normalSkin
                    .getPadding())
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

    public final void setFirstItemEnabled(boolean flag) {
        firstItemEnabled = flag;
    }

    public final void setLastItemEnabled(boolean flag) {
        lastItemEnabled = flag;
    }

    @Override
    public final void setStateListener(StateListener inputhandler) {
        stateListener = inputhandler;
    }

    /**
     * Repaints only built cells: all but selectedIndex get normalDrawable, and the selected cell
     * gets selectedDrawable only when state is 0.
     */
    public final void updateSelection(int state) {
        int size = items.size();
        for (int i = 0; i < size; i++)
            if (i != selectedIndex)
                applyBackground((GridItem) items
                        .elementAt(i),
                        ImageGridView.DESELECTED_STATE);

        if (state == 0 && selectedIndex != -1)
            applyBackground((GridItem) items
                    .elementAt(selectedIndex),
                    0);
    }

    public final void setViewVisibility(int i) {
        super.setVisibility(i);
    }

    /**
     * Takes left, top, right and bottom from at least four values; this only edits layoutParams,
     * and applyLayout and refreshLayout are what pass it to setLayoutParams.
     */
    public final void setMargins(int topVal[]) {
        layoutParams.setMargins(topVal[0], topVal[1], topVal[2],
                topVal[3]);
    }

    public final void setCaptionText(String s) {
        captionText = s;
    }

    public final void setPlaceholderName(String s) {
        placeholderName = s;
    }

    public final void addItem(String s) {
        items.add(new GridItem(s));
    }

    public final void setSelectedSkin(DrawableSource widgetstyle) {
        selectedSkin = widgetstyle;
        selectedDrawable = widgetstyle != null ? widgetstyle
                .getBackgroundDrawable() : null;
    }

    public final void setNormalSkin(DrawableSource widgetstyle) {
        normalSkin = widgetstyle;
        normalDrawable = widgetstyle != null ? normalSkin
                .getBackgroundDrawable() : null;
    }

    /**
     * Skin padding goes to the grid itself and to width for cells built later; a -1 from
     * resolveSkinPadding leaves both untouched.
     */
    public final void applyLayout() {
        if (layoutApplied)
            return;
        int i = resolveSkinPadding();
        if (i != -1) {
            width = i;
            setPadding(i, i, i, i);
        }
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    /**
     * Clears the once-only flag so padding and layoutParams are applied again, for example after a
     * skin change.
     */
    public final void refreshLayout() {
        layoutApplied = false;
        applyLayout();
    }

    /**
     * Applies the resolved padding to each item's existing widget and leaves width as it was.
     */
    public final void applyItemPadding() {
        int i = resolveSkinPadding();
        if (i != -1) {
            int j = items != null ? items.size() : 0;
            for (int k = 0; k < j; k++)
                ((GridItem) items.elementAt(k)).imageView
                        .setPadding(i, i, i, i);

        }
    }

    protected final void onMeasure(int i, int j) {
        super.onMeasure(i, j);

        // With an unconstrained height, grow to fit every row of items.
        if(MeasureSpec.getMode(j) == MeasureSpec.UNSPECIFIED) {
            int k = getPaddingTop() + getPaddingBottom();

            // Uses the same column estimate as ImageGalleryView: inner width 400, spacing 10 and
            // column width 90 give (400 + 10) / 100 = 4 columns, with a minimum of one.
            int l = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing)
                        / (columnWidth + horizontalSpacing);
            l = l > 0 ? l : 1;

            int i1 = items.size();

            // Each row adds imageHeight and each gap between rows adds 10 unscaled pixels, so 5
            // items in 4 columns give 2 rows: padding + 2 imageHeight + 10.
            for (int j1 = 0; j1 < i1; j1 += l) {
                k += imageHeight;
                if (j1 + l < i1)
                    k += 10;
            }

            setMeasuredDimension(getMeasuredWidth(), k);
        }
    }

        /**
         * cleanup runs on each built widget before the items are cleared.
         */
        public final void removeAll() {
                for (int i=0; i<items.size(); i++) {
                        if (items.elementAt(i).imageView != null) {
                            items.elementAt(i).imageView.cleanup();
                            items.elementAt(i).imageView = null;
                        }
                }
                items.clear();
        }
}
