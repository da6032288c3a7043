/*
 * Adapts an HImageStrip to the ImageListWidget hooks. create builds the strip and registers this
 * widget as its click, state and event listener. apply copies script properties onto it, layout
 * builds its layout and returns its container view, and the item hooks add, remove and focus
 * images. Every hook after create uses the strip field, so create must run first, and none may
 * follow release.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The ImageStrip widget: an HImageStrip, a gallery of images that centres the selected one.
 * Properties besides ImageListWidget's: skin (items), focusSkin (the selected item), itemWidth,
 * itemHeight and spacing (dp), showArrows with leftArrowImage and rightArrowImage (set before
 * the widget is shown).
 */
public final class LuaImageStrip extends ImageListWidget {
	public static final Library LIBRARY = new ItemsLibrary("kony.ui.ImageStrip") {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaImageStrip(props);
		}
	};

	private HImageStrip strip;

	LuaImageStrip(LuaTable props) {
		super(props);
	}

	@Override
	void create() {
		strip = new HImageStrip(KonyMain.getActivityContext());
		strip.setClickListener(this);
		strip.setStateListener(this);
		strip.setEventListener(this);
	}

	@Override
	void apply(Object key, Object value) {
		if (ATTR_WIDGET_SKIN.equals(key)) {
			strip.setSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			strip.setFocusedBackground(SkinFactory.getSkin(value));
		} else if ("itemWidth".equals(key)) {
			strip.setItemWidth(number(value));
		} else if ("itemHeight".equals(key)) {
			strip.setItemHeight(number(value));
		} else if ("spacing".equals(key)) {
			// itemWidth, itemHeight and spacing all reach the strip as the plain number. Only a
			// Boolean true enables the arrows, and a non-String arrow image becomes null.
			strip.setSpacing(number(value));
		} else if ("showArrows".equals(key)) {
			strip.setArrowsEnabled(Boolean.TRUE.equals(value));
		} else if ("leftArrowImage".equals(key)) {
			strip.setLeftArrowImage(value instanceof String ? (String) value : null);
		} else if ("rightArrowImage".equals(key)) {
			strip.setRightArrowImage(value instanceof String ? (String) value : null);
		}
	}

	@Override
	View layout() {
		strip.buildLayout();
		return strip.getContainer();
	}

	@Override
	void addItem(String image) {
		strip.addItem(image, null);
		strip.refresh();
	}

	@Override
	void removeItems(int index) {
		// A negative index clears the strip, otherwise only that item goes; refresh follows either
		// change, as it follows addItem.
		if (index < 0) {
			strip.removeAll();
		} else {
			strip.removeAt(index);
		}
		strip.refresh();
	}

	@Override
	void select(int index) {
		strip.focusItem(index);
	}

	@Override
	int selectedIndex() {
		return strip.currentIndex;
	}

	@Override
	void release() {
		strip.cleanup();
		strip = null;
	}
}
