package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.SkinFactory;

/**
 * The PickerView widget (script name kony.ui.PickerView): a WheelView. Properties: id, masterData
 * (the items' texts), selectedIndex (set turns the wheel to that item, read gives the item in the
 * middle row), circular and drum (read when first shown: a wheel that wraps round, a 3D drum),
 * skin (the items' text) and focusSkin (the middle item's text colour), isVisible. Event:
 * onSelection(picker) when the wheel stops on an item or one is tapped.
 */
public final class LuaPickerView extends LuaWidget implements WheelView.OnItemClickListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.PickerView", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaPickerView(props);
		}
	};

	private WheelView wheel;

	public LuaPickerView(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (wheel == null) {
			wheel = new WheelView(KonyMain.getActivityContext(), Boolean.TRUE.equals(map.get("circular")) ? 1984 : 1985,
					Boolean.TRUE.equals(map.get("drum")) ? 2001 : 2000);
			// the items before the selection and the styles of their rows
			apply("masterData", map.get("masterData"));
			for (Object key : map.keySet().toArray()) {
				if (!"masterData".equals(key)) {
					apply(key, map.get(key));
				}
			}
			wheel.setOnItemClickListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return wheel;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (wheel != null) {
			apply(key, value);
		}
	}

	@Override
	public Object getTable(Object key) {
		if ("selectedIndex".equals(key) && wheel != null) {
			return (double) wheel.getSelectedIndex();
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		if ("masterData".equals(key)) {
			ArrayList<WheelView.Item> items = new ArrayList<WheelView.Item>();
			if (value instanceof LuaTable) {
				for (Object text : ((LuaTable) value).list) {
					WheelView.Item item = new WheelView.Item();
					item.text = item.description = String.valueOf(text);
					items.add(item);
				}
			}
			wheel.setAdapter(wheel.new WheelAdapter(wheel.getContext(), android.R.layout.simple_list_item_1, items));
		} else if ("selectedIndex".equals(key) && value instanceof Number) {
			wheel.scrollToItem(((Number) value).intValue());
		} else if (ATTR_WIDGET_SKIN.equals(key) && value != null) {
			DrawableSource skin = SkinFactory.getSkin(value);
			wheel.setTextStyle(new WheelView.TextStyle(skin.getTextColor(), skin.getTextSize(), skin.getTypefaceStyle(), skin.getTypeface()));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key) && value != null) {
			wheel.setSelectedTextColor(SkinFactory.getSkin(value).getTextColor());
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			wheel.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(WheelView wheelView, WheelView.Item item) {
		KonyScripts.callFunction(super.getTable("onSelection"), this);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		wheel = null;
	}
}
