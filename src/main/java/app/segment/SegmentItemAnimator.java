package app.segment;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The segment's row animations: a row inserted, set anew or removed with an animation table
 * ({definition, config, callbacks}) has it run on the row's widget (LuaWidget.setAnimation), and
 * rows shown while scrolling take the segment's visible animation (setAnimations). With the
 * script's onRowDisplay set, it is called instead: (segment, event 0 shown / 1 removed / 2 set,
 * {sectionIndex, rowIndex} of the row, of the first and of the last visible row).
 */
final class SegmentItemAnimator extends ChainedItemAnimator {
	private final RecyclerSegUI segment;
	private final SegmentRecyclerView view;
	private final RowSectionModel model;
	private Object rowDisplayCallback;

	SegmentItemAnimator(RecyclerSegUI segment, SegmentRecyclerView view, RowSectionModel model) {
		this.segment = segment;
		this.view = view;
		this.model = model;
		setSupportsChangeAnimations(false);
	}

	/** The onRowDisplay callback, or null. */
	void setAnimation(Object callback) {
		rowDisplayCallback = callback instanceof Function ? callback : null;
	}

	/** Runs the animation table on each widget, or on the widget of each row view (holder). */
	static void animate(Vector items, LuaTable config) {
		Object animation = config.getTable("animation");
		for (Object item : items) {
			LuaWidget widget = item instanceof AnimatableHolderBase.AnimatableViewHolder ? ((AnimatableHolderBase.AnimatableViewHolder) item).widget : (LuaWidget) item;
			run(widget, animation);
		}
	}

	static void applyToHolder(LuaTable animation, AnimatableHolderBase.AnimatableViewHolder holder) {
		run(holder.animatedWidget, animation);
	}

	/** A row view attached while scrolling: onRowDisplay, else the visible animation. */
	void animateHolder(LuaTable visible, LuaTable invisible, AnimatableHolderBase.AnimatableViewHolder holder, Object unused) {
		if (!notifyDisplay(holder, 0)) {
			run(holder.animatedWidget, visible);
		}
	}

	private static void run(LuaWidget widget, Object animation) {
		if (widget != null && animation instanceof LuaTable) {
			LuaTable table = (LuaTable) animation;
			widget.setAnimation(table.getTable("definition"), table.getTable("config"), table.getTable("callbacks"));
		}
	}

	private LuaTable rowTable(int position) {
		int[] index = position < 0 ? null : model.toSectionIndex(position);
		if (index == null) {
			return null;
		}
		LuaTable table = new LuaTable(0, 2);
		table.setTable("sectionIndex", CommonUtil.getCachedDouble(index[0]));
		if (index[1] != -1) {
			table.setTable("rowIndex", CommonUtil.getCachedDouble(index[1]));
		}
		return table;
	}

	private boolean notifyDisplay(AnimatableHolderBase.AnimatableViewHolder holder, int event) {
		if (rowDisplayCallback == null) {
			return false;
		}
		android.support.v7.widget.LinearLayoutManager layout = (android.support.v7.widget.LinearLayoutManager) view.getLayoutManager();
		// A removed row has no adapter position left; its position was recorded as it was removed.
		LuaTable row = event == 1 ? holder.positionTable : rowTable(holder.getAdapterPosition());
		LuaTable first = rowTable(layout.findFirstVisibleItemPosition());
		LuaTable last = rowTable(layout.findLastVisibleItemPosition());
		if (row != null && first != null && last != null) {
			try {
				((Function) rowDisplayCallback).execute(new Object[] {segment, CommonUtil.getCachedDouble(event), row, first, last});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "SegmentItemAnimator", Log.getStackTraceString(e));
			}
			return true;
		}
		return false;
	}

	/** The row's animation runs on its widget; the row counts as done once it is handed over. */
	private final class RowAnimation extends RowHolder.ItemHolder {
		private final LuaTable table;
		private final int event;

		RowAnimation(AnimatableHolderBase.AnimatableViewHolder holder, LuaTable table, int event) {
			super(holder);
			this.table = table;
			this.event = event;
		}

		@Override
		void bind(ChainedItemAnimator.ItemAnimationListener listener) {
			if (!notifyDisplay(rowHolder, event)) {
				run(rowHolder.widget, table);
			}
			listener.onAnimationEnd();
		}

		@Override
		void cancel() {
			if (rowHolder.widget != null) {
				rowHolder.widget.cleanAnimations(true);
			}
		}
	}

	private final class RemoveAnimation extends RowHolder.SectionHolder {
		RemoveAnimation(AnimatableHolderBase.AnimatableViewHolder holder) {
			super(holder);
		}

		@Override
		void bind(ChainedItemAnimator.ItemAnimationListener listener) {
			if (!notifyDisplay(rowHolder, 1)) {
				run(rowHolder.widget, rowHolder.headerTable);
			}
			listener.onAnimationEnd();
		}

		@Override
		void cancel() {
			if (rowHolder.widget != null) {
				rowHolder.widget.cleanAnimations(true);
			}
		}
	}

	@Override
	public RowHolder.ItemHolder makeAddAnimation(SegmentAdapter.AnimatableViewHolder vh) {
		return new RowAnimation(vh, vh.tableType == 0 ? vh.footerTable : vh.bodyTable, vh.tableType == 0 ? 0 : 2);
	}

	@Override
	public void prepareAddAnimation(SegmentAdapter.AnimatableViewHolder vh) {
		vh.itemView.setTranslationY(0);
	}

	/** Rows moving to make room are not animated. */
	@Override
	public RowHolder.GroupHolder makeMoveAnimation(SegmentAdapter.AnimatableViewHolder vh, int fromX, int fromY, int toX, int toY) {
		return null;
	}

	@Override
	public void finishMoveAnimation(SegmentAdapter.AnimatableViewHolder item) {
		item.itemView.setTranslationY(0);
	}

	@Override
	public RowHolder.SectionHolder makeRemoveAnimation(SegmentAdapter.AnimatableViewHolder vh) {
		return new RemoveAnimation(vh);
	}
}
