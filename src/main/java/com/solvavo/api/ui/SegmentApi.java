package com.solvavo.api.ui;

import android.view.View;

/**
 * A sectioned list (SegmentView) as its widget drives it: rows (views with their ItemTag) and
 * labels added by section; items addressed by a flat index across sections; selection modes 0
 * (none), 1 (one checked row) and 2 (several), the check images shown for unchecked
 * (setSelectedText) and checked (setUnselectedText) rows; skins of rows, labels, borders, pressed
 * and alternate rows; Prev/Next buttons reporting to the CheckState model.
 */
public interface SegmentApi {
	void setFocusOnSelect(boolean focusOnSelect);

	void setPrevVisible(boolean visible);

	void setNextVisible(boolean visible);

	void insertItem(View view, int position, int sectionIndex, ItemTag itemTag);

	void addItem(View view, int sectionIndex, ItemTag itemTag);

	void setModel(CheckState checkState);

	void setListener(SegmentListener segmentListener);

	void setUnselectedText(String text);

	void setSelectedText(String text);

	void applyVisibility(int visibility);

	void setFocusedIndex(int index);

	void setNavButtonsVisible(boolean showPrev, boolean showNext);

	void setMargins(int[] margins);

	void addLabel(String text, int sectionIndex);

	void addPadding(int[] extra);

	void cleanup();

	void selectIndices(int[] indices);

	void setSkin(DrawableSource drawableSource);

	void setDivider(int width, int color);

	void setBorderSkin(DrawableSource drawableSource);

	View getFocusedView();

	void clearItems();

	void prepare();

	int[] getSelectedIndices();

	View[] getSelectedViews();

	int getFocusedIndex();

	void clearSelection();

	void applyLayout();

	void initLayout();

	View getView();

	void removeItem(int position, int sectionIndex);

	void setFocusedView(View view);

	void setLabelSkin(DrawableSource drawableSource);

	void setDisabledSkin(DrawableSource drawableSource);

	void setPressedSkin(DrawableSource drawableSource);

	void setFocus();

	void setMode(int mode);

	void setCornersEnabled(boolean enabled);
}
