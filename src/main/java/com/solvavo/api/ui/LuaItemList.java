package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * The ItemList widget: an ItemListView, a list with an image a row. Properties besides
 * ImageListWidget's: itemWidth and itemHeight (dp, the images' size), spacing (dp between rows),
 * placeholder (an image shown while a row's loads; its size is the rows' when they have none).
 */
public final class LuaItemList extends ImageListWidget {
	public static final Library LIBRARY = new ItemsLibrary("kony.ui.ItemList") {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaItemList(props);
		}
	};

	private ItemListView list;

	LuaItemList(LuaTable props) {
		super(props);
	}

	@Override
	void create() {
		list = new ItemListView(KonyMain.getActivityContext());
		list.setClickListener(this);
	}

	@Override
	void apply(Object key, Object value) {
		if ("itemWidth".equals(key)) {
			list.setImageWidth(number(value));
		} else if ("itemHeight".equals(key)) {
			list.setImageHeight(number(value));
		} else if ("spacing".equals(key)) {
			list.setSpacing(number(value));
		} else if ("placeholder".equals(key)) {
			list.setImagePath(value instanceof String ? (String) value : null);
		}
	}

	@Override
	View layout() {
		list.attach();
		return list.getWrapper();
	}

	@Override
	void addItem(String image) {
		list.addItem(image, null);
		list.refresh();
	}

	@Override
	void removeItems(int index) {
		if (index < 0) {
			list.removeAll();
		} else {
			list.removeAt(index);
		}
		list.refresh();
	}

	@Override
	void select(int index) {
		list.setSelectedIndex(index);
		list.selectedIndex = index;
	}

	@Override
	int selectedIndex() {
		return list.selectedIndex;
	}

	@Override
	void release() {
		list = null;
	}
}
