package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The CollectionView widget: its items are copies of a template (itemTemplate, or the item's
 * own "template"; a section's header from sectionHeaderTemplate) bound to their data through
 * widgetDataMap (widget id: data key), shown in a CollectionView. layout 1 puts the items in
 * lines one under another (scrolling vertically), 2 in columns side by side (horizontally), 3
 * each where its flex values put it (the template's, with the item's layout data over them,
 * appendLayoutDataAt). data is a list of items, or of sections [header, [items]]. Properties also:
 * minLineSpacing, minItemSpacing (a dp, % or px string), selectionBehavior (0 none, 1 one item,
 * 2 many), skin, itemSkin, itemSelectedSkin; events onItemSelect(widget, sectionIndex, itemIndex,
 * selected), onReachingBeginning(widget), onReachingEnd(widget), onItemDisplay(widget, event 0
 * added / 2 set, {sectionIndex, itemIndex} of the item, of the first and of the last visible one)
 * as an item's animation starts, onTouchStart, onTouchMove, onTouchEnd (widget, x, y in dp). Its
 * methods are CollectionViewLibrary's; their animation table ({definition, config, callbacks})
 * plays on the items added, set or removed.
 */
public final class CollectionViewWidget extends LuaWidget implements CollectionView.ActionListener {
	/** The constructor kony.ui.CollectionView. */
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.CollectionView", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new CollectionViewWidget(props);
		}
	};

	/** Told when scrolling reaches the first or the last item (axis 0 horizontal, 1 vertical). */
	public interface EdgeCallback {
		void onStartReached(int axis);

		void onEndReached(int axis);
	}

	/** Told when an item is laid out. */
	public interface ItemListener {
		void onItemLaidOut(int position);
	}

	private final Vector<Section> sections = new Vector<Section>();
	final SectionedListModel model = new SectionedListModel(sections);
	private final Vector<Object> viewTypes = new Vector<Object>();
	private CollectionView view;
	private ItemAdapter adapter;
	private CollectionCssItemAnimator animator;

	public CollectionViewWidget(LuaTable props) {
		super(props, null);
		model.baseIndex = (int) number(props.getTable("selectionBehavior"), 0);
		model.selectable = model.baseIndex != 0;
		model.firstView = SkinFactory.getSkin(props.getTable("itemSkin"));
		model.lastView = SkinFactory.getSkin(props.getTable("itemSelectedSkin"));
		if (props.getTable("data") instanceof LuaTable) {
			setData((LuaTable) props.getTable("data"), null);
		}
	}

	/** A data item is shown as a copy of a flex container. */
	static boolean isFlexible(LuaWidget widget) {
		return widget instanceof FlexContainer2;
	}

	private static double number(Object value, double fallback) {
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new CollectionView(KonyMain.getActivityContext());
			int layout = (int) number(super.getTable("layout"), 1);
			BaseRecyclerLayout manager;
			if (layout == 3) {
				manager = new FlexLayoutManager(view);
			} else {
				SpacingItemDecoration spacing = new SpacingItemDecoration(layout);
				Object line = super.getTable("minLineSpacing");
				Object item = super.getTable("minItemSpacing");
				spacing.setPrimarySpacingExpr(line instanceof String ? (String) line : null);
				spacing.setSecondarySpacingExpr(item instanceof String ? (String) item : null);
				manager = new GridLayoutManager(layout, spacing, view);
				view.addItemDecoration(spacing);
			}
			// headers and footers span the list across its scrolling direction
			model.layout = layout == 2 ? 2 : 1;
			manager.setEdgeCallback(new EdgeCallback() {
				@Override
				public void onStartReached(int axis) {
					fire("onReachingBeginning");
				}

				@Override
				public void onEndReached(int axis) {
					fire("onReachingEnd");
				}
			});
			view.setLayoutManager(manager);
			// onScrollStart, onScrolling, onScrollEnd, onScrollTouchReleased (see onAction)
			view.setActionListener(this);
			view.gestureHandler = new DragEventListener(this);
			adapter = new ItemAdapter();
			view.setAdapter(adapter);
			animator = new CollectionCssItemAnimator(this, view, model);
			animator.setCallbackFunction(displayCallback());
			view.setItemAnimator(animator);
			view.applyBackground(SkinFactory.getSkin(super.getTable(ATTR_WIDGET_SKIN)));
			view.applyLayoutParams();
			widgetState = KONY_WIDGET_RESTORE;
			setFlexLayoutParams();
			if (Boolean.FALSE.equals(super.getTable(ATTR_WIDGET_ISVISIBLE))) {
				view.applyVisibility(View.GONE);
			}
		}
		return view;
	}

	/** The script's callback of that name, called with this widget and args (as a message). */
	private void fire(String key, Object... args) {
		Object callback = super.getTable(key);
		if (callback instanceof Function) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle(args.length + 1);
			bundle.putSerializable("key0", this);
			for (int i = 0; i < args.length; i++) {
				bundle.putSerializable("key" + (i + 1), (Serializable) args[i]);
			}
			message.setData(bundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
	}

	@Override
	public void onAction(String action) {
		fire(action);
	}

	private Object displayCallback() {
		Object callback = super.getTable("onItemDisplay");
		return callback instanceof Function ? callback : null;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if ("onItemDisplay".equals(key) && animator != null) {
			animator.setCallbackFunction(displayCallback());
		}
	}

	// ---- the model ----

	private GestureWidget template(Object data, String key) {
		Object template = data instanceof LuaTable ? ((LuaTable) data).getTable("template") : LuaNil.nil;
		if (!(template instanceof GestureWidget)) {
			template = super.getTable(key);
		}
		if (!(template instanceof FlexContainer2)) {
			throw new LuaError("CollectionView " + getID() + ": " + key + " is not a flex container", 11001);
		}
		return (GestureWidget) template;
	}

	private ListItem item(Object data, String templateKey) {
		ListItem item = new ListItem();
		item.tag = data instanceof LuaTable ? data : new LuaTable();
		item.rowData = (LuaTable) item.tag;
		item.widget = (FlexContainer2) template(data, templateKey);
		int type = viewTypes.indexOf(item.widget);
		if (type == -1) {
			viewTypes.add(item.widget);
			type = viewTypes.size() - 1;
			model.itemCache.put(type, item);
		}
		item.viewType = type;
		return item;
	}

	private Vector<ItemSlot> items(Object list) {
		Vector<ItemSlot> slots = new Vector<ItemSlot>();
		if (list instanceof LuaTable) {
			for (Object data : ((LuaTable) list).list) {
				slots.add(new ItemSlot(item(data, "itemTemplate")));
			}
		}
		return slots;
	}

	private static boolean isSectioned(LuaTable data) {
		return data.list.size() > 0 && data.list.get(0) instanceof LuaTable && ((LuaTable) data.list.get(0)).list.size() > 0;
	}

	/** A section from [header, [items]]: a header table gets the section header template. */
	private Section section(LuaTable data) {
		Object header = data.list.size() > 0 ? data.list.get(0) : null;
		Section section = new Section();
		if (header instanceof LuaTable && ((LuaTable) header).map.size() > 0) {
			section.header = item(header, "sectionHeaderTemplate");
			section.header.selected = true;
		}
		section.items = items(data.list.size() > 1 ? data.list.get(1) : null);
		return section;
	}

	private Section lastSection() {
		if (sections.isEmpty()) {
			Section section = new Section();
			section.items = new Vector<ItemSlot>();
			sections.add(section);
		}
		return sections.lastElement();
	}

	private void changed() {
		model.updateCount();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** The items in the list's order. */
	private Vector<ListItem> rows() {
		Vector<ListItem> rows = new Vector<ListItem>();
		for (int i = 0, count = model.updateCount(); i < count; i++) {
			rows.add(model.getItem(i));
		}
		return rows;
	}

	/**
	 * The model changed from the rows before: the list is told which went and which came (those
	 * between the rows that stayed in front and behind). With an animation table the ones that
	 * went play it as type 1 (removed; their row views' headerTable), the ones that came as type 0
	 * (added) or 2 (set; see ItemAdapter.bindHolder).
	 */
	private void changed(Vector<ListItem> before, Object animation, int type) {
		Vector<ListItem> after = rows();
		int front = 0;
		while (front < before.size() && front < after.size() && before.get(front) == after.get(front)) {
			front++;
		}
		int back = 0;
		while (back < before.size() - front && back < after.size() - front
				&& before.get(before.size() - 1 - back) == after.get(after.size() - 1 - back)) {
			back++;
		}
		LuaTable table = animation instanceof LuaTable ? (LuaTable) animation : null;
		for (int i = front; i < before.size() - back; i++) {
			View row = before.get(i).itemView;
			if (row != null && row.getTag() instanceof RecyclerAdapter.RowHolder && ((RecyclerAdapter.RowHolder) row.getTag()).getAdapterPosition() == i) {
				((RecyclerAdapter.RowHolder) row.getTag()).headerTable = type == 1 ? table : null;
			}
		}
		for (int i = front; i < after.size() - back; i++) {
			after.get(i).animation = type == 1 ? null : table;
			after.get(i).animationType = type;
		}
		if (adapter != null) {
			adapter.notifyItemRangeRemoved(front, before.size() - front - back);
			adapter.notifyItemRangeInserted(front, after.size() - front - back);
		}
	}

	private Section sectionAt(int index) {
		if (index < 0 || index >= sections.size()) {
			throw new LuaError("CollectionView " + getID() + ": invalid section index " + index, 11001);
		}
		return sections.get(index);
	}

	public void setData(LuaTable data, Object animation) {
		Vector<ListItem> before = rows();
		append(data, true);
		changed(before, animation, 0);
	}

	public void addAll(LuaTable data, Object animation) {
		Vector<ListItem> before = rows();
		append(data, false);
		changed(before, animation, 0);
	}

	/** The new items are made (their templates checked) before the list changes; replace empties it first. */
	private void append(LuaTable data, boolean replace) {
		Vector<ItemSlot> items = isSectioned(data) ? null : items(data);
		Vector<Section> added = new Vector<Section>();
		for (int i = 0; items == null && i < data.list.size(); i++) {
			added.add(section((LuaTable) data.list.get(i)));
		}
		if (replace) {
			sections.clear();
		}
		if (items == null) {
			model.headersEnabled = true;
			sections.addAll(added);
		} else {
			lastSection().items.addAll(items);
		}
	}

	/** At an index counted over all the items; past the end, after the last one. */
	public void addDataAt(LuaTable data, int index) {
		int[] at = model.locate(index);
		if (at == null) {
			lastSection().items.add(new ItemSlot(item(data, "itemTemplate")));
			changed();
		} else {
			addDataAtInSection(data, at[1], at[0], null);
		}
	}

	public void addDataAtInSection(LuaTable data, int itemIndex, int sectionIndex, Object animation) {
		Vector<ListItem> before = rows();
		Vector<ItemSlot> items = sections.isEmpty() && sectionIndex == 0 ? lastSection().items : sectionAt(sectionIndex).items;
		items.add(Math.max(0, Math.min(itemIndex, items.size())), new ItemSlot(item(data, "itemTemplate")));
		changed(before, animation, 0);
	}

	public void setDataAt(LuaTable data, int index) {
		int[] at = model.locate(index);
		if (at != null) {
			setDataAtInSection(data, at[1], at[0], null);
		}
	}

	public void setDataAtInSection(LuaTable data, int itemIndex, int sectionIndex, Object animation) {
		Vector<ListItem> before = rows();
		Vector<ItemSlot> items = sectionAt(sectionIndex).items;
		if (itemIndex >= 0 && itemIndex < items.size()) {
			items.set(itemIndex, new ItemSlot(item(data, "itemTemplate")));
			changed(before, animation, 2);
		}
	}

	public void removeAll(Object animation) {
		Vector<ListItem> before = rows();
		sections.clear();
		changed(before, animation, 1);
	}

	public void removeAt(int index) {
		int[] at = model.locate(index);
		if (at != null) {
			removeDataAtInSection(at[1], at[0], 1, null);
		}
	}

	public void removeDataAtInSection(int itemIndex, int sectionIndex, int count, Object animation) {
		Vector<ListItem> before = rows();
		Vector<ItemSlot> items = sectionAt(sectionIndex).items;
		for (int i = 0; i < count && itemIndex >= 0 && itemIndex < items.size(); i++) {
			items.remove(itemIndex);
		}
		changed(before, animation, 1);
	}

	public void addSectionAt(LuaTable data, int sectionIndex, Object animation) {
		Vector<ListItem> before = rows();
		model.headersEnabled = true;
		sections.add(Math.max(0, Math.min(sectionIndex, sections.size())), section(data));
		changed(before, animation, 0);
	}

	public void removeSectionAt(int sectionIndex, int count, Object animation) {
		Vector<ListItem> before = rows();
		for (int i = 0; i < count && sectionIndex >= 0 && sectionIndex < sections.size(); i++) {
			sections.remove(sectionIndex);
		}
		changed(before, animation, 1);
	}

	public void setSectionAt(LuaTable data, int sectionIndex, Object animation) {
		sectionAt(sectionIndex);
		Vector<ListItem> before = rows();
		sections.set(sectionIndex, section(data));
		changed(before, animation, 2);
	}

	/** The item's layout data (left, top, width, ...) takes these values over its template's. */
	public void appendLayoutDataAt(LuaTable data, int itemIndex, int sectionIndex) {
		Vector<ItemSlot> items = sectionAt(sectionIndex).items;
		if (itemIndex >= 0 && itemIndex < items.size()) {
			ListItem item = items.get(itemIndex).item;
			if (item.rowProps == null) {
				item.rowProps = new LuaTable();
			}
			item.rowProps.map.putAll(data.map);
			changed();
		}
	}

	/** {sectionIndex, itemIndex}: the list scrolls to show that item. */
	public void scrollToItemAtIndex(LuaTable index) {
		int position = model.flatPosition((int) number(index.getTable("sectionIndex"), 0), (int) number(index.getTable("itemIndex"), 0));
		if (view != null && position != -1) {
			view.getLayoutManager().scrollToPosition(position);
		}
	}

	/** The data of the items shown now, in order. */
	public LuaTable getVisibleItems() {
		LuaTable result = new LuaTable();
		for (int position : visiblePositions()) {
			ListItem item = model.getItem(position);
			if (item != null && !item.selected && !item.expanded) {
				result.add(item.tag);
			}
		}
		return result;
	}

	/** {sectionIndex, itemIndex} of the items shown now, in order. */
	public LuaTable getIndicesForVisibleItems() {
		LuaTable result = new LuaTable();
		for (int position : visiblePositions()) {
			int[] at = model.toSectionPosition(position);
			ListItem item = model.getItem(position);
			if (at != null && item != null && !item.selected && !item.expanded) {
				LuaTable index = new LuaTable();
				index.setTable("sectionIndex", CommonUtil.getCachedDouble(at[0]));
				index.setTable("itemIndex", CommonUtil.getCachedDouble(at[1]));
				result.add(index);
			}
		}
		return result;
	}

	private int[] visiblePositions() {
		if (view == null) {
			return new int[0];
		}
		java.util.TreeSet<Integer> positions = new java.util.TreeSet<Integer>();
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			int position = view.getChildAdapterPosition(child);
			if (position != RecyclerView.NO_POSITION && child.getRight() > 0 && child.getBottom() > 0
					&& child.getLeft() < view.getWidth() && child.getTop() < view.getHeight()) {
				positions.add(position);
			}
		}
		int[] result = new int[positions.size()];
		int i = 0;
		for (int position : positions) {
			result[i++] = position;
		}
		return result;
	}

	/** The flex values of the item at a position: its template's, with its layout data over them. */
	public ConstraintLayout.ChildLayoutParams getLayoutParamsAt(int position) {
		ListItem item = model.getItem(position);
		LuaTable values = new LuaTable();
		if (item != null) {
			values.map.putAll(item.widget.map);
			if (item.rowProps != null) {
				values.map.putAll(item.rowProps.map);
			}
		}
		ConstraintLayout.ChildLayoutParams p = new ConstraintLayout.ChildLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.flexLeft = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_LEFT));
		p.flexTop = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_TOP));
		p.flexRight = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_RIGHT));
		p.flexBottom = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_BOTTOM));
		p.flexCenterX = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_CENTERX));
		p.flexCenterY = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_CENTERY));
		p.flexWidth = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_WIDTH));
		p.flexHeight = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_HEIGHT));
		p.flexMinWidth = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_MIN_WIDTH));
		p.flexMaxWidth = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_MAX_WIDTH));
		p.flexMinHeight = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_MIN_HEIGHT));
		p.flexMaxHeight = ConstraintLayout.FlexMath.parseDimension(values.getTable(ATTR_WIDGET_MAX_HEIGHT));
		return p;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (view != null) {
			adapter.clearWidgets();
			view.cleanup();
			view = null;
			adapter = null;
		}
	}

	/** The items: template copies bound to their data; a click reaches onItemSelect. */
	private final class ItemAdapter extends RecyclerAdapter {
		ItemAdapter() {
			super(model, CollectionViewWidget.this);
		}

		@Override
		protected void onItemSelected(int section, int row, boolean selected) {
			fire("onItemSelect", CommonUtil.getCachedDouble(section), CommonUtil.getCachedDouble(row), selected);
		}

		/** The widgets of widgetDataMap take the item's values: a table of properties, or the widget's main one. */
		@Override
		protected void bindWidget(RecyclerAdapter.RowHolder holder, Hashtable data, GestureWidget template) {
			Object map = CollectionViewWidget.super.getTable("widgetDataMap");
			if (!(map instanceof LuaTable)) {
				return;
			}
			for (Object e : ((LuaTable) map).map.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				Object child = entry.getKey().equals(holder.widget.getID()) ? holder.widget : holder.widget.getTable(entry.getKey());
				Object value = data.get(entry.getValue());
				if (!(child instanceof LuaWidget) || value == null) {
					continue;
				}
				LuaWidget widget = (LuaWidget) child;
				if (value instanceof LuaTable) {
					for (Object p : ((LuaTable) value).map.entrySet()) {
						widget.setTable(((Map.Entry) p).getKey(), ((Map.Entry) p).getValue());
					}
				} else if (widget.getWidgetDefaultProperty() != null) {
					widget.setTable(widget.getWidgetDefaultProperty(), value);
				}
			}
		}

		/** A row view bound anew takes the animation its item came in with, once (CollectionCssItemAnimator). */
		@Override
		public void bindHolder(RecyclerAdapter.RowHolder holder, int position) {
			// the free layout places the item by these (FlexLayoutManager, ConstraintRule)
			holder.widget.flexParams = getLayoutParamsAt(position);
			super.bindHolder(holder, position);
			// the view takes the size bindHolder gave the row (a header spans its line, SectionedListModel.applyLayout)
			holder.widget.setFlexLayoutParams();
			ListItem item = model.getItem(position);
			if (holder.getOldPosition() == -1 && item != null) {
				holder.tableType = item.animation != null ? item.animationType : -1;
				holder.footerTable = holder.tableType == 0 ? item.animation : null;
				holder.bodyTable = holder.tableType == 2 ? item.animation : null;
				holder.headerTable = null;
				item.animation = null;
			}
		}
	}
}
