package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The Carousel widget (script name kony.ui.Carousel): a SlotViewV2, whose items the user flips
 * through with a swipe (a fast one keeps them flipping until a tap). Properties: id, masterData
 * (the items' texts), selectedIndex (set shows that item, read gives the item shown), skin and
 * focusSkin (its background, and while touched), width and height (dp), isVisible.
 */
public final class LuaCarousel extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Carousel", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaCarousel(props);
		}
	};

	private SlotViewV2 slot;

	public LuaCarousel(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (slot == null) {
			slot = new SlotViewV2(KonyMain.getActivityContext());
			apply("masterData", map.get("masterData"));
			for (Object key : map.keySet().toArray()) {
				if (!"masterData".equals(key)) {
					apply(key, map.get(key));
				}
			}
			slot.attach();
			slot.setHighlighted(false);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return slot.getContainer();
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (slot != null) {
			apply(key, value);
			slot.relayout();
			setWidgetParams();
			slot.setHighlighted(false);
		}
	}

	@Override
	public Object getTable(Object key) {
		if ("selectedIndex".equals(key) && slot != null) {
			return (double) slot.getDisplayedChild();
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		if ("masterData".equals(key)) {
			slot.removeAll();
			if (value instanceof LuaTable) {
				for (Object text : ((LuaTable) value).list) {
					slot.addItem(String.valueOf(text), null);
				}
			}
		} else if ("selectedIndex".equals(key) && value instanceof Number) {
			slot.setFocusedIndex(((Number) value).intValue());
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			slot.setNormalBackground(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			slot.setFocusBackground(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_WIDTH.equals(key) && value instanceof Number) {
			slot.setWidthDp(((Number) value).intValue());
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			slot.setHeightDp(((Number) value).intValue());
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			slot.setContainerVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (slot != null) {
			slot.cleanup();
			slot = null;
		}
	}
}
