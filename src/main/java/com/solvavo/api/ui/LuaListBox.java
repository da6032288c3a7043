package com.solvavo.api.ui;

import android.view.View;
import android.widget.ListView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.SkinFactory;

/**
 * The ListBox widget (script name kony.ui.ListBox): a ListBox, whose tap opens the list of its
 * items in a dialog. Properties: id, masterData (a list of [key, value] pairs), selectedKey (set
 * selects that item; read gives the item chosen), selectedKeyValue (read: [key, value]),
 * placeholder, dropDownTitle, skin, focusSkin, isVisible, enable. Event: onSelection(listBox) when
 * the user picks an item.
 */
public final class LuaListBox extends LuaWidget implements StateListener, ListBox.ItemSelectListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.ListBox", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaListBox(props);
		}
	};

	private ListBox listBox;

	public LuaListBox(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (listBox == null) {
			listBox = new ListBox(KonyMain.getActivityContext());
			// the adapter comes first: the items need it, the selection needs the items
			listBox.setSpinnerMode(false);
			listBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listBox.setStateListener(this);
			listBox.selectionCallback = this;
			apply("masterData", map.get("masterData"));
			for (Object key : map.keySet().toArray()) {
				if (!"masterData".equals(key)) {
					apply(key, map.get(key));
				}
			}
			listBox.attachLayout();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return listBox.getContainer();
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (listBox != null) {
			apply(key, value);
			if ("masterData".equals(key)) {
				updateState(ListBox.selectedModelKey, null);
			}
			listBox.refreshLayout();
			setWidgetParams();
		}
	}

	private void apply(Object key, Object value) {
		if ("masterData".equals(key)) {
			listBox.clearAll();
			ArrayList<ListBox.Item> items = new ArrayList<ListBox.Item>();
			if (value instanceof LuaTable) {
				for (Object pair : ((LuaTable) value).list) {
					LuaTable p = (LuaTable) pair;
					items.add(new ListBox.Item(String.valueOf(p.list.get(0)), String.valueOf(p.list.get(1))));
				}
			}
			listBox.addItems(items.toArray(new ListBox.Item[0]));
		} else if ("selectedKey".equals(key) && value instanceof String) {
			listBox.selectByKey((String) value);
		} else if ("placeholder".equals(key)) {
			listBox.setHint(value instanceof String ? (String) value : null);
		} else if ("dropDownTitle".equals(key) && value instanceof String) {
			listBox.setDialogTitle((String) value);
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			listBox.setDefaultStyle(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			listBox.setFocusedStyle(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			listBox.setDisplayVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ATTR_WIDGET_ENABLE.equals(key)) {
			listBox.setInteractive(!Boolean.FALSE.equals(value));
		}
	}

	/** The selection as it changes: selectedKey and selectedKeyValue follow it. */
	@Override
	public void updateState(String key, Object value) {
		ArrayList<ListBox.Item> selected = listBox.getSelectedItems();
		ListBox.Item item = selected.isEmpty() ? null : selected.get(selected.size() - 1);
		LuaTable pair = new LuaTable();
		if (item != null) {
			pair.add(item.key);
			pair.add(item.value);
		}
		super.setTable("selectedKey", item != null ? item.key : null);
		super.setTable("selectedKeyValue", item != null ? pair : null);
	}

	@Override
	public void onItemChosen(ListBox box, ListBox.Item item) {
		KonyScripts.callFunction(super.getTable("onSelection"), this);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (listBox != null) {
			listBox.cleanup();
			listBox = null;
		}
	}
}
