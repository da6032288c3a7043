/*
 * Binds a script table to a StyledButton that is built on the first getWidget, which applies every
 * stored property through apply. Later setTable calls apply just the changed key and lay the
 * button out again. Clicks call the table's onClick with this widget. The parent receives the
 * button's container, and cleanup drops the button so the next getWidget builds it anew.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The Button widget (script name kony.ui.Button): a StyledButton. Properties: id, text, skin,
 * focusSkin (focused and pressed), image and focusImage (image names), isVisible, enable, width and
 * height (dp). Event: onClick(button).
 */
public final class LuaButton extends LuaWidget implements View.OnClickListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Button", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaButton(props);
		}
	};

	private StyledButton button;

	public LuaButton(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (button == null) {
			button = new StyledButton(KonyMain.getActivityContext());
			// Replays every property already stored in the table, in its key order.
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			button.attach();
			button.setOnClickListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return button.getContainer();
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Before the button exists only the table changes; getWidget applies the value later.
		if (button != null) {
			apply(key, value);
			button.reapplyLayout();
			setWidgetParams();
		}
	}

	private void apply(Object key, Object value) {
		if ("text".equals(key)) {
			// Strings pass through, nil or null becomes empty text, and any other value shows as
			// String.valueOf, so the number 5.0 shows as "5.0".
			button.setText(value instanceof String ? (String) value : value == null || value == LuaNil.nil ? "" : String.valueOf(value));
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			button.setNormalStyle(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			button.setFocusedStyle(SkinFactory.getSkin(value));
		} else if ("image".equals(key)) {
			button.setNormalImage(value instanceof String ? (String) value : null);
		} else if ("focusImage".equals(key)) {
			button.setFocusedImage(value instanceof String ? (String) value : null);
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			// Only false hides the button (GONE); any other value, nil included, shows it.
			button.setVisibilityState(-1, Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ATTR_WIDGET_ENABLE.equals(key)) {
			// Only false disables it.
			button.setInteractive(!Boolean.FALSE.equals(value));
		} else if (ATTR_WIDGET_WIDTH.equals(key) && value instanceof Number) {
			// Width and height are given in dp and set in px; values that are not numbers are
			// ignored.
			button.setWidth(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			button.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		}
	}

	@Override
	public void onClick(View v) {
		// An onClick that is missing or not a function does nothing, since callFunction ignores
		// it.
		KonyScripts.callFunction(super.getTable("onClick"), this);
	}

	@Override
	public String getWidgetDefaultProperty() {
		return "text";
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (button != null) {
			button.cleanup();
			button = null;
		}
	}
}
