/*
 * Adapts an ImageGridView to the ImageListWidget hooks. create builds the grid, makes this widget
 * its click, selection and state listener, and enables its first and last items. apply sets skins,
 * placeholder and caption, and the item hooks change the grid's items and tell its adapter. The
 * grid is itself the View that layout returns, and create must run before every other hook.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The ImageGrid widget: an ImageGridView, a grid of images. Properties besides ImageListWidget's:
 * skin (items), focusSkin (the selected item), placeholder (an image shown while an item's loads)
 * and caption (text under every image).
 */
public final class LuaImageGrid extends ImageListWidget {
	public static final Library LIBRARY = new ItemsLibrary("kony.ui.ImageGrid") {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaImageGrid(props);
		}
	};

	private ImageGridView grid;

	LuaImageGrid(LuaTable props) {
		super(props);
	}

	@Override
	void create() {
		grid = new ImageGridView(KonyMain.getActivityContext());
		grid.clickListener = this;
		grid.selectionListener = this;
		grid.setStateListener(this);
		grid.setFirstItemEnabled(true);
		grid.setLastItemEnabled(true);
	}

	@Override
	void apply(Object key, Object value) {
		if (ATTR_WIDGET_SKIN.equals(key)) {
			grid.setNormalSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			grid.setSelectedSkin(SkinFactory.getSkin(value));
		} else if ("placeholder".equals(key)) {
			grid.setPlaceholderName(value instanceof String ? (String) value : null);
		} else if ("caption".equals(key)) {
			grid.setCaptionText(value instanceof String ? (String) value : null);
		}
	}

	@Override
	View layout() {
		grid.applyLayout();
		return grid;
	}

	@Override
	void addItem(String image) {
		grid.addItem(image);
		grid.adapter.notifyDataSetChanged();
	}

	@Override
	void removeItems(int index) {
		if (index < 0) {
			grid.removeAll();
		} else {
			// A negative index clears all items; otherwise that entry is taken straight out of the
			// items list, so the adapter must be notified afterwards for the grid to redraw.
			grid.items.remove(index);
		}
		grid.adapter.notifyDataSetChanged();
	}

	@Override
	void select(int index) {
		// The grid's selectedIndex field, which selectedIndex() returns, is set here as well as
		// the view's selection.
		grid.selectedIndex = index;
		grid.setSelection(index);
		grid.updateSelection(0);
	}

	@Override
	int selectedIndex() {
		return grid.selectedIndex;
	}

	@Override
	void release() {
		grid.removeAll();
		grid = null;
	}
}
