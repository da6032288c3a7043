package com.solvavo.api.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * A place in a form for views that the app's own native code makes, new
 * kony.ui.NativeContainer(props); NativeContainerLib's getContainerView gives the container view
 * they go into.
 */
public final class NativeContainerWidget extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.NativeContainer", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new NativeContainerWidget(props);
		}
	};

	private FrameLayout view;

	public NativeContainerWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new FrameLayout(KonyMain.getActivityContext());
			widgetState = KONY_WIDGET_RESTORE;
			setFlexLayoutParams();
		}
		return view;
	}

	public Object[] getContainerView() {
		return new Object[] {getWidget()};
	}
}
