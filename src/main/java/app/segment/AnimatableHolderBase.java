package app.segment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The segment widget's adapter over its RowSectionModel: one view type per template, a row view
 * is a copy of its row's template (a section title without one is a text row, the pull and push
 * rows are the list's views), bound to the row's data by bindRowHolder. A row's background is its
 * skin (metainfo or template), else the segment's row skin (every other row the alternate one),
 * pressed and selected showing the pressed and focus skins. A click on a clickable row marks its
 * selection (selection behaviour 1 one row, 2 many) and is sent on by sendRowMessage.
 */
public abstract class AnimatableHolderBase extends RecyclerView.Adapter {
	protected final RowSectionModel model;
	protected final LuaWidget widget;
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onRowClick((AnimatableViewHolder) view.getTag());
		}
	};

	public AnimatableHolderBase(RowSectionModel model, LuaWidget widget) {
		this.model = model;
		this.widget = widget;
	}

	/** A row view: its widget (the template copy) and the row's animation tables as bound. */
	public static class AnimatableViewHolder extends RecyclerView.ViewHolder {
		public final GestureWidget widget;
		public GestureWidget animatedWidget;
		/** The animation of an inserted row (0), a removed one (1), a row set anew (2). */
		public LuaTable footerTable;
		public LuaTable headerTable;
		public LuaTable bodyTable;
		public LuaTable pendingTable;
		public LuaTable positionTable;
		/** Which table the row's add animation takes: 0 footerTable, 2 bodyTable, -1 none. */
		public int tableType = -1;

		public AnimatableViewHolder(View view, GestureWidget widget) {
			super(view);
			this.widget = widget;
			this.animatedWidget = widget;
		}
	}

	protected abstract View createRowView(RowData row);

	protected abstract void sendRowMessage(int sectionIndex, int rowIndex, boolean selected);

	protected abstract void bindRowHolder(AnimatableViewHolder holder, Hashtable data, GestureWidget template);

	/** The accessibility text of a row from its accessibilityConfig and its text. */
	protected abstract String getRowProperty(Object accessibilityConfig, String text);

	protected abstract View createHeaderView();

	protected abstract View createFooterView();

	@Override
	public int getItemCount() {
		return model.updateCount();
	}

	@Override
	public int getItemViewType(int position) {
		return model.getItemType(position);
	}

	public AnimatableViewHolder createHolder(ViewGroup parent, int viewType) {
		RowData row = model.getRowById(viewType);
		View view;
		GestureWidget copy = null;
		if (row != null && row.templateFactory != null) {
			copy = (GestureWidget) row.templateFactory.findChildAnimation(widget);
			copy.setParent(widget);
			view = copy.getWidget();
		} else if (row != null && row.expanded) {
			view = createHeaderView();
		} else if (row != null && row.dirty) {
			view = createFooterView();
		} else {
			view = createRowView(null);
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		AnimatableViewHolder holder = new AnimatableViewHolder(view, copy);
		view.setTag(holder);
		return holder;
	}

	public void bindHolder(AnimatableViewHolder holder, int position) {
		RowData row = model.getRowByIndex(position);
		if (row == null) {
			return;
		}
		row.itemView = holder.itemView;
		if (holder.widget != null && row.rawData instanceof LuaTable) {
			holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.accessibilityConfig);
			bindRowHolder(holder, ((LuaTable) row.rawData).map, row.templateFactory);
		} else if (holder.itemView instanceof TextView && row.rawData instanceof String) {
			((TextView) holder.itemView).setText((String) row.rawData);
			holder.itemView.setContentDescription(getRowProperty(row.accessibilityConfig, (String) row.rawData));
		}
		int[] index = model.toSectionIndex(position);
		if (index == null || holder.widget == null) {
			// the pull, push and pinned rows keep their own look
			return;
		}
		boolean header = index[1] == -1;
		DrawableSource skin = row.rowInfo != null ? row.rowInfo.widgetSkin : null;
		if (skin == null) {
			skin = header ? model.defaultRowSkin : index[1] % 2 == 1 && model.selectedSkin != null ? model.selectedSkin : model.headerSkin;
		}
		Drawable normal = skin != null ? skin.createBackground(true) : new ColorDrawable(0);
		StateListDrawable background = new StateListDrawable();
		if (model.footerSkin != null) {
			background.addState(new int[] {android.R.attr.state_selected}, model.footerSkin.createBackground(true));
		}
		if (model.focusSkin != null) {
			background.addState(new int[] {android.R.attr.state_pressed}, model.focusSkin.createBackground(true));
		}
		background.addState(new int[0], normal);
		holder.itemView.setBackground(background);
		holder.itemView.setSelected(row.selected && model.initialIndex != 0);
		boolean clickable = !header && (row.rowInfo == null || row.rowInfo.checked);
		holder.itemView.setOnClickListener(clickable ? clickListener : null);
		holder.itemView.setClickable(clickable);
	}

	/** Selection behaviour 1 keeps one row selected, 2 toggles the row; 0 only reports the click. */
	private void onRowClick(AnimatableViewHolder holder) {
		int position = holder.getAdapterPosition();
		int[] index = model.toSectionIndex(position);
		RowData row = model.getRowByIndex(position);
		if (index == null || row == null) {
			return;
		}
		if (model.initialIndex == 1) {
			if (model.focusedRow != null && model.focusedRow != row) {
				model.focusedRow.selected = false;
				notifyItemChanged(model.indexOfItem(model.focusedRow));
			}
			row.selected = true;
			model.focusedRow = row;
		} else if (model.initialIndex == 2) {
			row.selected = !row.selected;
		}
		holder.itemView.setSelected(row.selected && model.initialIndex != 0);
		sendRowMessage(index[0], index[1], row.selected);
	}

	/** The rows are drawn again with the skins the model holds now. */
	public void refreshSkins() {
		notifyDataSetChanged();
	}

	public void refreshSelectedSkin() {
		notifyDataSetChanged();
	}

	public void notifyRowsUpdated(int section, int row, int count) {
		int position = model.getFlatPosition(section, row);
		if (position != -1) {
			notifyItemRangeChanged(position, count);
		} else {
			notifyDataSetChanged();
		}
	}

	public void notifyRowsInserted(int section, int row, int count) {
		int position = model.getFlatPosition(section, row);
		if (position != -1) {
			notifyItemRangeInserted(position, count);
		} else {
			notifyDataSetChanged();
		}
	}

	public void notifyRowsRemoved(int position, int count) {
		if (position != -1) {
			notifyItemRangeRemoved(position, count);
		} else {
			notifyDataSetChanged();
		}
	}

	public void removeItems(int start, int count) {
		notifyItemRangeRemoved(start, count);
	}

	/** The model's row count is taken again. */
	public void reloadData() {
		model.updateCount();
	}

	/** The view is gone: its rows are drawn anew when it is built again. */
	public void onRestoreCleanup() {
		notifyDataSetChanged();
	}

	/** A dragged row moves from one position to another in the model and on the screen. */
	public void moveItem(int from, int to) {
		int[] source = model.toSectionIndex(from);
		int[] target = model.toSectionIndex(to);
		if (source == null || target == null || source[1] == -1) {
			return;
		}
		model.moveEntry(source, target);
		notifyItemMoved(from, to);
	}
}
