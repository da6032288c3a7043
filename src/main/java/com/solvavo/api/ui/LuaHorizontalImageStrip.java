/*
 * Adapts an HScrollView2 to the ImageListWidget hooks. create builds the strip and registers this
 * widget as its item-click and scroll listener. apply maps each script property onto it, layout
 * builds it and returns its view, and the item hooks add, remove and select images. Every hook but
 * create dereferences the strip field, so create must run first, and none may run after release.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The HorizontalImageStrip widget: an HScrollView2 of images in a row. Properties besides
 * ImageListWidget's: skin (items), focusSkin (the selected item), itemWidth, itemHeight and
 * spacing (dp), showArrows with leftArrowImage and rightArrowImage (set before the widget is
 * shown). Both edges report onEdgeReached when their item is tapped.
 */
public final class LuaHorizontalImageStrip extends ImageListWidget {
	public static final Library LIBRARY = new ItemsLibrary("kony.ui.HorizontalImageStrip") {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaHorizontalImageStrip(props);
		}
	};

	private HScrollView2 strip;

	LuaHorizontalImageStrip(LuaTable props) {
		super(props);
	}

	@Override
	void create() {
		strip = new HScrollView2(KonyMain.getActivityContext());
		strip.setItemClickListener(this);
		strip.setScrollListener(this);
		strip.setWrapAtStart(true);
		strip.setWrapAtEnd(true);
	}

	@Override
	void apply(Object key, Object value) {
		if (ATTR_WIDGET_SKIN.equals(key)) {
			strip.setNormalBackground(SkinFactory.getSkin(value));
			strip.updateBackgrounds(false);
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			strip.setSelectedBackground(SkinFactory.getSkin(value));
			strip.updateBackgrounds(true);
		} else if ("itemWidth".equals(key)) {
			strip.setItemWidth(number(value));
		} else if ("itemHeight".equals(key)) {
			strip.setItemHeight(number(value));
		} else if ("spacing".equals(key)) {
			// Only spacing is converted from dp to pixels here; itemWidth and itemHeight reach the
			// strip as the raw number.
			strip.setSpacing(DrawableSource.dpToPx(number(value)));
		} else if ("showArrows".equals(key)) {
			// Only a Boolean true turns the arrows on; nil, false or any other type leaves them
			// off, and a non-String arrow image becomes null.
			strip.setArrowsEnabled(Boolean.TRUE.equals(value));
		} else if ("leftArrowImage".equals(key)) {
			strip.setLeftArrowImage(value instanceof String ? (String) value : null);
		} else if ("rightArrowImage".equals(key)) {
			strip.setRightArrowImage(value instanceof String ? (String) value : null);
		}
	}

	@Override
	View layout() {
		strip.build();
		return strip.getView();
	}

	@Override
	void addItem(String image) {
		strip.addItem(image, null);
		// Arrow visibility is recomputed after each add or removal.
		strip.updateArrowVisibility();
	}

	@Override
	void removeItems(int index) {
		// A negative index such as -1 clears the whole strip; zero and above remove just that one
		// item.
		if (index < 0) {
			strip.removeAll();
		} else {
			strip.removeAt(index);
		}
		strip.updateArrowVisibility();
	}

	@Override
	void select(int index) {
		strip.selectItem(index);
	}

	@Override
	int selectedIndex() {
		return strip.selectedIndex;
	}

	@Override
	void release() {
		strip.cleanup();
		strip = null;
	}
}
