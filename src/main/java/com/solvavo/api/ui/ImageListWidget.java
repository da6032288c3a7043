package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Base of the widgets that show a list of images: the image strips, gallery, grid and item list.
 * Properties: id, items (image names or http(s) urls), selectedIndex (follows the view), and
 * each view's own (see apply). Methods: addItem(image), removeAt(index), removeAll(). Events
 * (script functions): onSelection(widget, index) when an item is tapped, onEdgeReached(widget,
 * atStart) when the selection reaches the first (true) or the last (false) item.
 */
abstract class ImageListWidget extends LuaWidget implements View.OnClickListener, StateListener, CheckState {
	static final String ITEMS = "items";
	private View view;

	/** The constructor at a script path, with the item methods. */
	abstract static class ItemsLibrary extends LibraryRegistry.WidgetLibrary {
		ItemsLibrary(String path) {
			super(path, new String[] {"addItem", "removeAt", "removeAll"});
		}

		@Override
		public Object[] execute(int index, Object[] args) {
			ImageListWidget widget = (ImageListWidget) args[0];
			LuaTable items = widget.items();
			if (index == 0) {
				items.add(String.valueOf(args[1]));
			} else if (index == 1) {
				int at = args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).intValue() : -1;
				if (at < 0 || at >= items.size()) {
					throw new LuaError(101, "Error", "Invalid argument: no item at " + args[1]);
				}
				items.list.remove(at);
			} else {
				items.list.clear();
			}
			if (widget.view != null && index == 0) {
				widget.addItem(String.valueOf(args[1]));
			} else if (widget.view != null) {
				widget.removeItems(index == 1 ? ((Number) args[1]).intValue() : -1);
			}
			return null;
		}
	}

	ImageListWidget(LuaTable props) {
		super(props, null);
	}

	/** Makes the view and registers the widget as its listener. */
	abstract void create();

	/** Applies one of the view's own properties. */
	abstract void apply(Object key, Object value);

	/** Lays the view out once its properties are set; the view that goes into the parent. */
	abstract View layout();

	abstract void addItem(String image);

	/** Removes the item at index, or all items for -1. */
	abstract void removeItems(int index);

	abstract void select(int index);

	abstract int selectedIndex();

	/** Lets go of the view's resources. */
	abstract void release();

	final LuaTable items() {
		Object items = super.getTable(ITEMS);
		if (!(items instanceof LuaTable)) {
			items = new LuaTable();
			super.setTable(ITEMS, items);
		}
		return (LuaTable) items;
	}

	@Override
	public View getWidget() {
		if (view == null) {
			create();
			for (Object key : map.keySet().toArray()) {
				if (!ITEMS.equals(key) && !GalleryConstants.SELECTED_INDEX.equals(key)) {
					apply(key, map.get(key));
				}
			}
			view = layout();
			applyItems(ITEMS, super.getTable(ITEMS));
			applyItems(GalleryConstants.SELECTED_INDEX, super.getTable(GalleryConstants.SELECTED_INDEX));
			widgetState = KONY_WIDGET_RESTORE;
		}
		return view;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (view != null) {
			applyItems(key, value);
		}
	}

	private void applyItems(Object key, Object value) {
		if (ITEMS.equals(key)) {
			removeItems(-1);
			for (Object image : items().list) {
				addItem(String.valueOf(image));
			}
		} else if (GalleryConstants.SELECTED_INDEX.equals(key)) {
			if (value instanceof Number) {
				select(((Number) value).intValue());
			}
		} else {
			apply(key, value);
		}
	}

	/** An item was tapped. */
	@Override
	public void onClick(View v) {
		Double index = (double) selectedIndex();
		super.setTable(GalleryConstants.SELECTED_INDEX, index);
		KonyScripts.callFunction(getTable("onSelection"), this, index);
	}

	@Override
	public void updateState(String key, Object value) {
		super.setTable(key, value);
	}

	@Override
	public void onEdgeReached(boolean atStart) {
		KonyScripts.callFunction(getTable("onEdgeReached"), this, atStart);
	}

	static int number(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (view != null) {
			release();
			view = null;
		}
	}
}
