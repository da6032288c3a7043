package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The Label widget: a KonyLabel. Properties: id, text, skin, focusSkin, isVisible, textStyle
 * {letterSpacing, lineHeight, strikeThrough}. The label's state reaches its table for scripts to
 * read: lineCount, textStyle and fontMetrics.
 */
public final class LuaLabel extends LuaWidget implements StateListener {
	/** The constructor at its script path; a label has no methods. */
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Label", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaLabel(props);
		}
	};

	private KonyLabel label;

	public LuaLabel(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (label == null) {
			label = new KonyLabel(KonyMain.getActivityContext());
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			if (isParentTypeFlex()) {
				label.reattach();
			} else {
				label.attachToContainer();
			}
			label.setStateListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		// a flex container places the label itself; elsewhere it sits in its wrapper
		return label.getParent() == label.getContainerView() ? label.getContainerView() : label;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// only a property of the label reattaches it: that puts the skin's background back, over
		// one that an animation set (backgroundColor, border, ...)
		if (label != null && apply(key, value)) {
			label.reattach();
		}
	}

	private boolean apply(Object key, Object value) {
		if ("text".equals(key)) {
			label.setLocalizedText(value instanceof String ? (String) value : value == null || value == LuaNil.nil ? "" : String.valueOf(value));
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			label.setNormalSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			label.setFocusSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			label.setVisibilityWithLayout(-1, Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (LuaKeys.TEXT_STYLE.equals(key) && value instanceof LuaTable) {
			label.applyStyleTable((LuaTable) value);
		} else {
			return false;
		}
		return true;
	}

	/** The label's state as it changes, readable from the script. */
	@Override
	public void updateState(String key, Object value) {
		super.setTable(key, value);
	}

	@Override
	public String getWidgetDefaultProperty() {
		return "text";
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (label != null) {
			label.cleanup();
			label = null;
		}
	}
}
