/*
 * Adapts an ImageGalleryView to the ImageListWidget hooks. create builds the view and makes this
 * widget its click and state listener, apply turns script properties into gallery settings, and
 * the item hooks add, remove and select images. The gallery is itself the View that layout
 * returns. Every hook after create reads the gallery field, so create must come first, and none
 * may follow release, which empties the gallery and drops it.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The ImageGallery widget: an ImageGalleryView, a grid of images. Properties besides
 * ImageListWidget's: skin (items), focusSkin (the selected item), itemWidth and itemHeight (dp),
 * placeholder (an image shown while an item's loads) and caption (text under every image).
 */
public final class LuaImageGallery extends ImageListWidget {
	public static final Library LIBRARY = new ItemsLibrary("kony.ui.ImageGallery") {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaImageGallery(props);
		}
	};

	private ImageGalleryView gallery;

	LuaImageGallery(LuaTable props) {
		super(props);
	}

	@Override
	void create() {
		gallery = new ImageGalleryView(KonyMain.getActivityContext());
		gallery.clickListener = this;
		gallery.setStateListener(this);
	}

	@Override
	void apply(Object key, Object value) {
		if (ATTR_WIDGET_SKIN.equals(key)) {
			gallery.setNormalSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			gallery.setSelectedSkin(SkinFactory.getSkin(value));
		} else if ("itemWidth".equals(key)) {
			gallery.setItemWidth(number(value));
		} else if ("itemHeight".equals(key)) {
			gallery.setItemHeight(number(value));
		} else if ("placeholder".equals(key)) {
			// A non-String placeholder or caption becomes null.
			gallery.setPlaceholderName(value instanceof String ? (String) value : null);
		} else if ("caption".equals(key)) {
			gallery.setCaptionText(value instanceof String ? (String) value : null);
		}
	}

	@Override
	View layout() {
		gallery.applyLayout();
		return gallery;
	}

	@Override
	void addItem(String image) {
		gallery.insertItem(image, -1);
	}

	@Override
	void removeItems(int index) {
		// A negative index clears every item, otherwise only that one goes; either way the adapter
		// is told, so the shown grid matches the items.
		if (index < 0) {
			gallery.removeAll();
		} else {
			gallery.removeAt(index);
		}
		gallery.adapter.notifyDataSetChanged();
	}

	@Override
	void select(int index) {
		gallery.selectItem(index);
		gallery.updateSelection(0);
	}

	@Override
	int selectedIndex() {
		return gallery.selectedIndex;
	}

	@Override
	void release() {
		gallery.removeAll();
		gallery = null;
	}
}
