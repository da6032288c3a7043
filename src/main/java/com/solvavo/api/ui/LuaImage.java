/*
 * Wraps an ImageWidget whose creation waits for the first getWidget call. Until then setTable only
 * stores values in the widget's map, and getWidget replays every stored key through apply once the
 * view exists. cleanup drops the view, so a later getWidget builds a fresh one and replays the map
 * again.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The Image widget (script name kony.ui.Image2, the namespace of Image2Lib, whose methods its
 * instances have): an ImageWidget showing src, an image name or an http(s) url. Properties: id,
 * src, skin, isVisible.
 */
public final class LuaImage extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Image2", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaImage(props);
		}
	};

	private ImageWidget view;

	public LuaImage(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new ImageWidget(KonyMain.getActivityContext());
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			widgetState = KONY_WIDGET_RESTORE;
		}
		return view;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (view != null) {
			apply(key, value);
		}
	}

	private void apply(Object key, Object value) {
		// A non-String src becomes null and a null skin leaves the background as it was. Only a
		// Boolean false hides the view, so nil or any other value shows it.
		if ("src".equals(key)) {
			view.setImage(value instanceof String ? (String) value : null);
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			DrawableSource skin = SkinFactory.getSkin(value);
			if (skin != null) {
				view.setBackground(skin.createBackground());
			}
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			view.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public String getWidgetDefaultProperty() {
		return "src";
	}

	@Override
	public void cleanup() {
		super.cleanup();
		view = null;
	}
}
