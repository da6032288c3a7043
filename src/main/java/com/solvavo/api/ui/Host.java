package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * A bottom sheet from script, new kony.ui.BottomSheet(props); its methods are
 * BottomSheetLibrary's: show, setState(state), setLayout(widget), dismiss, destroy. The sheet
 * (BottomSheet) shows the view of the widget given to setLayout. Properties: peekHeight (dp),
 * skipCollapsed, blur (0..100, how little the screen behind is dimmed), and the callbacks, each
 * called with the sheet: onShow, onExpanded, onCollapsed, onSettling, onDragging, onSlide (with
 * the offset too) and onDismiss. A state is BottomSheetBehavior's: 3 expanded, 4 collapsed.
 */
public final class Host extends LuaWidget implements BottomSheet.ShowListener, BottomSheet.CollapsedListener,
		BottomSheet.SettlingListener, BottomSheet.SlideListener, BottomSheet.DismissListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.BottomSheet", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new Host(props);
		}
	};

	/** The script's callbacks while expanded (RefreshListener) and while dragged (SliderCallback). */
	Object refreshState;
	Object dragTarget;
	private BottomSheet sheet;
	private LuaWidget layout;

	public Host(LuaTable props) {
		super(props, null);
	}

	/** The view the sheet shows: its layout widget's. */
	@Override
	public View getWidget() {
		return layout != null ? layout.getWidget() : null;
	}

	public void setLayout(Object widget) {
		if (!(widget instanceof LuaWidget)) {
			throw new LuaError(101, "Error", "Invalid argument: a widget is expected");
		}
		layout = (LuaWidget) widget;
		if (sheet != null) {
			sheet.setContentView(layout.getWidget());
			applySheetProperties();
		}
	}

	public void show() {
		if (sheet == null) {
			sheet = new BottomSheet(KonyMain.getActivityContext());
			sheet.setShowListener(this);
			sheet.setExpandedListener(new RefreshListener(this));
			sheet.setCollapsedListener(this);
			sheet.setSettlingListener(this);
			sheet.setDraggingListener(new SliderCallback(this));
			sheet.setSlideListener(this);
			sheet.setDismissListener(this);
			if (layout != null) {
				sheet.setContentView(layout.getWidget());
			}
		}
		applySheetProperties();
		DialogRegistry.add(sheet);
		sheet.show();
	}

	public void setState(Object state) {
		if (sheet != null && state instanceof Number) {
			sheet.setState(((Number) state).intValue());
		}
	}

	public void dismiss() {
		if (sheet != null) {
			sheet.dismiss();
		}
	}

	/** Dismisses the sheet and lets it go; show builds a new one. */
	public void destroy() {
		if (sheet != null) {
			DialogRegistry.remove(sheet);
			sheet.dismiss();
			sheet = null;
		}
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (sheet != null) {
			applySheetProperties();
		}
	}

	private void applySheetProperties() {
		refreshState = getTable("onExpanded");
		dragTarget = getTable("onDragging");
		Object peek = getTable("peekHeight");
		if (peek instanceof Number) {
			sheet.setPeekHeight(DrawableSource.dpToPx(((Number) peek).intValue()));
		}
		if (getTable("skipCollapsed") instanceof Boolean) {
			sheet.setSkipCollapsed((Boolean) getTable("skipCollapsed"));
		}
		if (getTable("blur") instanceof Number) {
			sheet.setBlur(((Number) getTable("blur")).intValue());
		}
	}

	/** Calls the script's callback with the sheet (RefreshListener: the sheet expanded). */
	static void notifyRefresh(Host host, Object callback) {
		KonyScripts.callFunction(callback, host);
	}

	/** The sheet is dragged: the script's callback gets the sheet. */
	void handleDragging(Object callback) {
		KonyScripts.callFunction(callback, this);
	}

	@Override
	public void onShown() {
		KonyScripts.callFunction(getTable("onShow"), this);
	}

	@Override
	public void onCollapsed() {
		KonyScripts.callFunction(getTable("onCollapsed"), this);
	}

	@Override
	public void onSettling() {
		KonyScripts.callFunction(getTable("onSettling"), this);
	}

	@Override
	public void onSlide(float offset) {
		KonyScripts.callFunction(getTable("onSlide"), this, (double) offset);
	}

	@Override
	public void onDismiss() {
		DialogRegistry.remove(sheet);
		KonyScripts.callFunction(getTable("onDismiss"), this);
	}
}
