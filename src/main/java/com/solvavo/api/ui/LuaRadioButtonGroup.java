package com.solvavo.api.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.segment.DragEventListener;
import app.segment.SkinFactory;

/**
 * The RadioButtonGroup widget (script name kony.ui.RadioButtonGroup): a RadioButtonGroup.
 * Properties: id, masterData (a list of [key, value] pairs), selectedKey (set checks that item,
 * null clears; read gives the item checked), itemOrientation (0 in a row, 1 in a column), skin,
 * focusSkin (the checked item's), isVisible, enable. Events: onSelection(group) when the checked
 * item changes, onTouchStart, onTouchMove, onTouchEnd (group, x, y in dp).
 */
public final class LuaRadioButtonGroup extends LuaWidget implements RadioGroup.OnCheckedChangeListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.RadioButtonGroup", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaRadioButtonGroup(props);
		}
	};

	private RadioButtonGroup group;

	public LuaRadioButtonGroup(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (group == null) {
			group = new RadioButtonGroup(KonyMain.getActivityContext());
			// styles and orientation before the items, which take them when added; the selection after
			List<String> first = Arrays.asList(ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, "itemOrientation", "masterData");
			for (String key : first) {
				apply(key, map.get(key));
			}
			for (Object key : map.keySet().toArray()) {
				if (!first.contains(key)) {
					apply(key, map.get(key));
				}
			}
			group.attachToWrapper();
			group.setOnCheckedChangeListener(this);
			group.touchListener = new DragEventListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return group.getWrapperView();
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (group != null) {
			apply(key, value);
			group.refreshStyles();
		}
	}

	@Override
	public Object getTable(Object key) {
		if ("selectedKey".equals(key) && group != null) {
			RadioButtonGroup.RadioItem item = group.getCheckedItem();
			return item != null ? item.key : null;
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		if ("masterData".equals(key)) {
			group.removeAllItems();
			for (Object pair : value instanceof LuaTable ? ((LuaTable) value).list : Collections.emptyList()) {
				LuaTable p = (LuaTable) pair;
				group.addItem(group.new RadioItem(String.valueOf(p.list.get(0)), String.valueOf(p.list.get(1))));
			}
		} else if ("selectedKey".equals(key)) {
			group.selectByKey(value instanceof String ? (String) value : null);
		} else if ("itemOrientation".equals(key) && value instanceof Number) {
			group.setOrientation(((Number) value).intValue());
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			group.setNormalStyle(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			group.setSelectedStyle(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			group.setVisible(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ATTR_WIDGET_ENABLE.equals(key)) {
			group.setItemsEnabled(!Boolean.FALSE.equals(value));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		KonyScripts.callFunction(super.getTable("onSelection"), this);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (group != null) {
			group.cleanup();
			group = null;
		}
	}
}
