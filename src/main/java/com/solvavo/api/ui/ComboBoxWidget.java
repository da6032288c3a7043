package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The ComboBox widget: a ComboBox (a spinner) under an optional label, in a ComboMeasureLayout
 * inside a ComboStateLayout whose background is the skin of its state: focusSkin when pressed or
 * focused, else skin. Properties: id, items ([key, value] pairs), selectedKey, label, skin,
 * focusSkin. Event: onSelection(widget, key) when another item is picked; selectedKey follows.
 */
public final class ComboBoxWidget extends LuaWidget implements AdapterView.OnItemSelectedListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.ComboBox", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new ComboBoxWidget(props);
		}
	};

	/** One combo box's views and state skins, as its ComboStateLayout and ComboMeasureLayout read them. */
	static final class Holder {
		DrawableSource focusSkin;
		/** The skin of a state that has none. */
		DrawableSource defaultSkin = new DrawableSource();
		DrawableSource pressedSkin;
		DrawableSource normalSkin;
		/** The state that shows pressedSkin. */
		boolean selected;
		/** The view whose background shows the skin of the state. */
		View stateFlags;
		ComboStateLayout container;
		/** The label above the ComboBox. */
		View sibling;
		ComboBox widget;
	}

	private static final String SELECTED_KEY = "selectedKey";
	private Holder holder;

	public ComboBoxWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (holder == null) {
			Context context = KonyMain.getActivityContext();
			holder = new Holder();
			holder.widget = new ComboBox(context);
			holder.sibling = new TextView(context);
			holder.container = new ComboStateLayout(holder, context);
			holder.stateFlags = holder.container;
			LinearLayout content = new ComboMeasureLayout(holder, context);
			content.setOrientation(LinearLayout.VERTICAL);
			apply("label", map.get("label"));
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			holder.widget.attach();
			content.addView(holder.sibling);
			content.addView(holder.widget.getWrapper());
			holder.container.content = content;
			holder.container.addView(content);
			holder.widget.setOnItemSelectedListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return holder.container;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (holder != null) {
			apply(key, value);
		}
	}

	private void apply(Object key, Object value) {
		ComboBox combo = holder.widget;
		if ("items".equals(key) && value instanceof LuaTable) {
			LuaTable items = (LuaTable) value;
			ComboBox.Item[] data = new ComboBox.Item[items.size()];
			for (int i = 0; i < data.length; i++) {
				LuaTable pair = (LuaTable) items.list.get(i);
				data[i] = new ComboBox.Item(String.valueOf(pair.list.get(0)), String.valueOf(pair.list.get(1)));
			}
			combo.clearItems();
			combo.addItems(data);
			Object selected = super.getTable(SELECTED_KEY);
			if (!(selected instanceof String) || !combo.selectByKey((String) selected)) {
				super.setTable(SELECTED_KEY, data.length > 0 ? data[0].key : null);
			}
		} else if (SELECTED_KEY.equals(key) && value instanceof String) {
			combo.selectByKey((String) value);
		} else if ("label".equals(key)) {
			((TextView) holder.sibling).setText(value instanceof String ? (String) value : null);
			holder.sibling.setVisibility(value instanceof String ? View.VISIBLE : View.GONE);
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			holder.normalSkin = SkinFactory.getSkin(value);
			holder.container.refreshDrawableState();
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			holder.focusSkin = SkinFactory.getSkin(value);
			holder.container.refreshDrawableState();
		}
	}

	/** An item was picked: onSelection when its key is another one. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String key = ((ComboBox.Item) parent.getItemAtPosition(position)).key;
		if (!key.equals(super.getTable(SELECTED_KEY))) {
			super.setTable(SELECTED_KEY, key);
			KonyScripts.callFunction(getTable("onSelection"), this, key);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (holder != null) {
			holder.widget.cleanup();
			holder = null;
		}
	}
}
