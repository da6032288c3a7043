/*
 * Bridges a script's ScrollBox to a ScrollContainerView. Properties arrive through setTable and
 * are stored in the widget's table; once the view exists, apply pushes them to it. getWidget
 * builds the view on first use and replays every stored property and every child added so far. The
 * LIBRARY's execute dispatches the script methods by their index in the names array, building the
 * view first. Scroll movement reaches the script through onScrollChange, and cleanup drops the
 * view so the next getWidget rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.CommonUtil;

/**
 * The ScrollBox widget (script name kony.ui.ScrollBox): a ScrollContainerView holding the views of
 * the widgets added to it, stacked down the box. Properties: id, isVisible, scrollDirection (its
 * SCROLL_* values, 1 vertical by default; read when the box is first shown), showScrollbars,
 * enableScrollByPage, width and height (dp), contentOffset {x, y} (dp; setting it scrolls there,
 * reading it gives where the content is). Methods: add(widgets...), scrollToBeginning(),
 * scrollToEnd(), scrollToWidget(widget). Event: onScrolling(box) as the content moves.
 */
public final class LuaScrollBox extends LuaWidget implements View.OnScrollChangeListener {
	/**
	 * execute's index is the position in this array: 0 add, 1 scrollToBeginning, 2 scrollToEnd, 3
	 * scrollToWidget.
	 */
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.ScrollBox",
			new String[] {"add", "scrollToBeginning", "scrollToEnd", "scrollToWidget"}) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaScrollBox(props);
		}

		@Override
		public Object[] execute(int index, Object[] args) {
			LuaScrollBox box = (LuaScrollBox) args[0];
			// Builds the view if needed, so box is non-null for the scroll calls below.
			box.getWidget();
			ScrollContainerView view = box.box;
			if (index == 0) {
				// Every argument after the box itself is added in order, so add(a, b) appends a,
				// then b.
				for (int i = 1; i < args.length; i++) {
					box.add((LuaWidget) args[i]);
				}
			} else if (index == 1) {
				view.scrollToIndex(ScrollContainerView.SCROLL_BOTH);
			} else if (index == 2) {
				view.scrollToPixel(box.mode());
			} else {
				view.scrollToChild(((LuaWidget) args[1]).getWidget());
			}
			return null;
		}
	};

	/**
	 * box stays null until getWidget; outer is the view createView returns, which is the one
	 * getWidget hands out.
	 */
	private ScrollContainerView box;
	private View outer;
	/**
	 * Kept apart from the view so children added before getWidget, or after cleanup, are attached
	 * when the view is built.
	 */
	private final ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();

	public LuaScrollBox(LuaTable props) {
		super(props, null);
	}

	private int mode() {
		Object mode = super.getTable("scrollDirection");
		// Anything but a number, including nil, gives SCROLL_VERTICAL.
		return mode instanceof Number ? ((Number) mode).intValue() : ScrollContainerView.SCROLL_VERTICAL;
	}

	@Override
	public View getWidget() {
		if (box == null) {
			box = new ScrollContainerView(KonyMain.getActivityContext());
			box.setOrientation(LinearLayout.VERTICAL);
			box.setScrollMode(mode());
			// Keys are copied to an array so the loop walks a snapshot of the table's keys; each
			// stored property then reaches the view as setTable would have sent it.
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			for (LuaWidget child : children) {
				box.addChildView(child.getWidget());
			}
			// createView is called only after the children are added, and the view it returns, not
			// box itself, is what this method returns.
			outer = box.createView();
			box.applyScrollLayout();
			box.getScrollView().setOnScrollChangeListener(this);
			// Marks the view as built, which LuaWidget checks in removeFromParent, cleanAnimations
			// and its other view-dependent methods.
			widgetState = KONY_WIDGET_RESTORE;
		}
		return outer;
	}

	void add(LuaWidget child) {
		// Detaches the child's view from any former parent first, since an Android view can have
		// only one parent.
		child.removeFromParent();
		children.add(child);
		child.setParent(this);
		// Without a view yet, the child waits in children and getWidget attaches it.
		if (box != null) {
			box.addChildView(child.getWidget());
		}
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return children;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Before the view exists the value is only stored, and getWidget applies it later.
		if (box != null) {
			apply(key, value);
		}
	}

	@Override
	public Object getTable(Object key) {
		// Reads the live position, converted from px to dp; before the view exists, the stored
		// contentOffset, or nil, is returned.
		if ("contentOffset".equals(key) && box != null) {
			LuaTable offset = new LuaTable();
			offset.setTable("x", (double) CommonUtil.pxToDp(box.getScrollOffsetX()));
			offset.setTable("y", (double) CommonUtil.pxToDp(box.getScrollOffsetY()));
			return offset;
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		// isVisible and showScrollbars turn off only for false, while enableScrollByPage turns on
		// only for true; width and height ignore anything but numbers.
		if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			box.setViewVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if ("showScrollbars".equals(key)) {
			box.setScrollBarsEnabled(!Boolean.FALSE.equals(value));
		} else if ("enableScrollByPage".equals(key)) {
			box.setPagingEnabled(Boolean.TRUE.equals(value));
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			box.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_WIDTH.equals(key) && value instanceof Number) {
			box.setWidth(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if ("contentOffset".equals(key) && value instanceof LuaTable) {
			LuaTable offset = (LuaTable) value;
			box.scrollContentTo(DrawableSource.dpToPx(((Number) offset.getTable("x")).intValue()),
					DrawableSource.dpToPx(((Number) offset.getTable("y")).intValue()));
		}
	}

	@Override
	public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
		// Runs on every scroll step; the callback receives only the box and can read contentOffset
		// for the position.
		KonyScripts.callFunction(super.getTable("onScrolling"), this);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (box != null) {
			box.cleanup();
			box = null;
		}
		// Children stay in the list, so a rebuilt view attaches them again.
		for (LuaWidget child : children) {
			child.cleanup();
		}
	}
}
