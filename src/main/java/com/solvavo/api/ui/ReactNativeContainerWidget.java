package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * A React Native app in a form, new kony.ui.ReactNativeContainer(props): its view is a
 * KonyReactContainer that starts the app of appId (its bundle from assets) with the ReactPackage
 * classes named in nativeModules when the widget is shown, and lets it go when it is destroyed.
 */
public final class ReactNativeContainerWidget extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.ReactNativeContainer", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new ReactNativeContainerWidget(props);
		}
	};

	private KonyReactContainer view;

	public ReactNativeContainerWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new KonyReactContainer(KonyMain.getActivityContext());
			Object appId = super.getTable("appId");
			Object modules = super.getTable("nativeModules");
			view.setAppId(appId instanceof String ? (String) appId : null);
			view.setNativeModules(modules instanceof LuaTable ? (LuaTable) modules : null);
			widgetState = KONY_WIDGET_RESTORE;
			setFlexLayoutParams();
			view.startApp();
		}
		return view;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (view != null) {
			view.cleanup();
			view = null;
		}
	}
}
