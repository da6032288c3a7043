/*
 * Scrolling list of images, one row per image source string, built on ListBase and hosted in a
 * LinearLayout wrapper that attach sets up once. addItem, setItemAt and the removal methods edit
 * the items list. The adapter reads that list for its count and each row's source, so the list
 * shows those edits after refresh. Every row is an ImageWidget sized from imageWidth and
 * imageHeight: setImageWidth and setImageHeight convert dp to pixels, and setImagePath fills in a
 * size still at zero from the image's own size. SelectionListener records the selected or clicked
 * position in selectedIndex.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ItemListView extends ListBase implements BaseWidget {
    public String imagePath;
    public String altText;
    public int imageWidth;
    public int imageHeight;
    /**
     * Written by SelectionListener on select and click, not by setSelectedIndex directly.
     */
    public int selectedIndex;
    private View.OnClickListener clickListener;
    /**
     * One image source per row; its size is the adapter's count.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private LinearLayout wrapper;
    private ImageListAdapter listAdapter;
    /**
     * Guards attach so the list is added to the wrapper only once.
     */
    private boolean laidOut;
    /**
     * Null until setMargins is called; read only in attach, so margins set after attaching have no
     * effect.
     */
    private Rect padding;

    public ItemListView(Context context) {
        super(context);

        wrapper = new LinearLayout(context);
        // create the list adapter and implement getView by returning a image and setting its path
        listAdapter = new ImageListAdapter(context);
        setAdapter(listAdapter);
        setItemListener(new SelectionListener());
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void refresh() {
        // Rows are rebuilt from items, so edits made through addItem or the removal methods appear
        // only after this call.
        listAdapter.notifyDataSetChanged();
    }

    public final View getWrapper() {
        return wrapper;
    }

    public final void updateLayout() {
    }

    @Override
    public final void setWeight(float weight) {
    }

    public final void setNormalSkin(DrawableSource skin) {
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setHeight(int height) {
    }

    public final void setWidgetFocusable(boolean isFocusable) {
    }

    public final void setHeightMatchParent(boolean isTouchable) {
    }

    @Override
    public final void setFocus() {
    }

    public final void setFocusSkin(DrawableSource skin) {
    }

    public final void setWidthMatchParent(boolean isTouchable) {
    }

    @Override
    public final void addItem(String id, String value) {
        // Only the id is stored, as the row's image source; value is not kept.
        items.add(id);
    }

    public final void setWrapperGravity(int index) {
    }

    public final void setItemAt(String id, int index) {
        // Replaces the source at index; an index outside the list throws
        // IndexOutOfBoundsException.
        items.set(index, id);
    }

    public final void setSelectedIndex(int index) {
        setSelection(index);        //select the data inside the listview
    }

    @Override
    public final void removeAt(int index) {
        // The adapter is not notified here; refresh makes the change visible.
        items.remove(index);
    }

    @Override
    public final void removeAll() {
        items.clear();
    }

    public final void setAccessibilityDescription(String tip) {

    }

    public final void setInputHandler(StateListener handler) {

    }

    public final void setEvent(String evId, int evType, String value) {

    }

    @Override
    public final void setSpacing(int spacing) {
        // Converts dp to pixels and rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5, which
        // is 8 px.
        this.setItemGap((int) (spacing * getContext().getResources().getDisplayMetrics().density + 0.5f));// setting the spacing b/w each list item
    }

    public final void setPaddings(int margins[]) {
    }

    public final void setMargins(int[] padding) {
        // Values are read as left, top, right, bottom.
        this.padding = new Rect(padding[0], padding[1], padding[2], padding[3]);
    }

    public final void setContainerWidth(int width) {
    }

    public final void setAltText(String altText) {
        this.altText = altText;
    }

    public final void setWrapperVisibility(int visibility) {
        wrapper.setVisibility(visibility);
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imagePath != null) {
            // Only loads the drawable when a dimension is still zero, so a size set earlier
            // through setImageWidth or setImageHeight is kept.
            if (imageWidth == 0 || imageHeight == 0) {
                Drawable drawable = DrawableSource.loadDrawable(imagePath);
                if (imageWidth == 0) imageWidth = drawable.getIntrinsicWidth();
                if (imageHeight == 0) imageHeight = drawable.getIntrinsicHeight();
            }
        }

    }

    public final void setImageWidth(int width) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: 100 dp at density 2.0 gives 200 px.
        imageWidth = (int) (width * scale + 0.5f);
    }

    public final void setImageHeight(int height) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        imageHeight = (int) (height * scale + 0.5f);
    }

    @Override
    public final void cleanup() {
        //cleanup items obj
        items = null;
    }

    public final void attach() {
        if (laidOut) return;    // have laid out already
        // The wrapper fills its parent's width and wraps its height.
        LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (padding != null) {
            LayoutUtils.applyMargins(new int[]{padding.left, padding.top, padding.right, padding.bottom}, wrapper, wrapperLp);
        }
        // apply the layout params to the wrapper and add the list to it
        wrapper.setLayoutParams(wrapperLp);
        // The list fills the wrapper's width.
        wrapper.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        laidOut = true;
    }


    /**
     * Tracks the selected item and forwards clicks to the click listener
     */
    final class SelectionListener implements ListBase.Listener {
        private ItemListView owner;

        private SelectionListener() {
            owner = ItemListView.this;
        }

        @Override
        public final void onItemSelected(int which) {
            owner.selectedIndex = which;
        }

        @Override
        public final void onItemClicked(int which) {
            // selectedIndex is updated first so the click listener can read the new position; the
            // listener receives this list view.
            owner.selectedIndex = which;
            if (owner.clickListener != null)
                owner.clickListener.onClick(owner);
        }

    }

    final class ImageListAdapter extends BaseAdapter {
        private ItemListView owner;
        private Context mContext;

        public ImageListAdapter(Context c) {
            owner = ItemListView.this;
            this.mContext = c;
        }

        @Override
        public final int getCount() {
            return owner.items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Rows are bound by position straight from items, so no item object or id is exposed.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // CREATE A NEW IMAGEWIDGET
            View view;
            // A new ImageWidget gets the placeholder, alt text and current size only once;
            // recycled views keep those, and every row gets its source from items at its position.
            // Writing WRAP_CONTENT back into a zero size makes the owner's field nonzero, so a
            // later setImagePath no longer fills it from the drawable.
            if (convertView == null) {
                ImageWidget iw = new ImageWidget(mContext);
                if (owner.imagePath != null) iw.setPlaceholder(owner.imagePath);
                if (owner.altText != null) iw.setContentDescription(owner.altText);

                if (owner.imageHeight == 0) owner.imageHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (owner.imageWidth == 0) owner.imageWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
                iw.attach();
                iw.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iw.setLayoutParams(new LinearLayout.LayoutParams(owner.imageWidth, owner.imageHeight));//setting the imagewidget object inside listview with size param same like the other imagewidget's
                view = iw;
            } else {
                // reuse the recycled view
                view = convertView;
            }

            ((ImageWidget) view).setImageSource(owner.items.get(position));
            return view;
        }
    }

}
