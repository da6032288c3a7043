/*
 * Adapts the segment's row model to a RecyclerView. It hands row building, binding and
 * accessibility text to the RecyclerSegUI that owns it. A row click becomes a Message on the main
 * handler. Binding a new holder records which animation table its row uses, and
 * SegmentItemAnimator reads that when it makes add animations. While the list scrolls, binding and
 * attaching also run the segment's row animations. Detaching and recycling clear the holder, and
 * detaching a focused row hides the soft keyboard.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The segment widget's adapter: row views are copies of the row templates bound to the row data by
 * the widget (bindViewHolder); a row click reaches the widget's RowClickFunction as a message.
 */
final class SegmentAdapter extends AnimatableHolderBase
{
    private RecyclerSegUI outer;

    /**
     * The widget must be a RecyclerSegUI: it is cast once here, and every later call goes through
     * it as outer.
     */
    public SegmentAdapter(final RowSectionModel rowSectionModel, final LuaWidget luaWidget) {
        super(rowSectionModel, luaWidget);
        this.outer = (RecyclerSegUI) luaWidget;
    }

    /**
     * Readies a holder for another row: a running animation on its widget is cleaned up, its four
     * tables are dropped, and tableType -1 records that no table is picked.
     */
    private static void clearHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder) {
        if (animatableViewHolder != null && animatableViewHolder.animatedWidget != null && animatableViewHolder.animatedWidget.hasAnimationInTree()) {
            animatableViewHolder.animatedWidget.cleanAnimations(true);
        }
        animatableViewHolder.bodyTable = null;
        animatableViewHolder.headerTable = null;
        animatableViewHolder.footerTable = null;
        animatableViewHolder.pendingTable = null;
        animatableViewHolder.tableType = -1;
    }

    @Override
    protected final View createRowView(final RowData row) {
        return this.outer.buildRowView(row);
    }

    @Override
    protected final void sendRowMessage(final int sectionIndex, final int rowIndex, final boolean isHeader) {
        final RecyclerSegUI outer = this.outer;
        // The click is queued on the main thread rather than handled here. The message carries the
        // segment's messageCallback as obj, and key0 to key3 hold the segment, section index, row
        // index and header flag, plus the DropMultipleTaps flag.
        final Message message = Message.obtain();
        message.what = 1;
        message.obj = outer.messageCallback;
        final Bundle bundle = new Bundle(4);
        bundle.putSerializable("key0", outer);
        bundle.putSerializable("key1", sectionIndex);
        bundle.putSerializable("key2", rowIndex);
        bundle.putSerializable("key3", isHeader);
        bundle.putSerializable("DropMultipleTaps", true);
        message.setData(bundle);
        KonyMain.getMainHandler().sendMessage(message);
    }

    @Override
    protected final void bindRowHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder, final Hashtable hashtable, final GestureWidget template) {
        this.outer.bindViewHolder(animatableViewHolder, hashtable, template);
    }

    @Override
    public final AnimatableHolderBase.AnimatableViewHolder createHolder(final ViewGroup viewGroup, final int n) {
        return super.createHolder(viewGroup, n);
    }

    @Override
    public final void bindHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder, final int index) {
        super.bindHolder(animatableViewHolder, index);
        // A row with a ConstraintLayout root is sized against the list's measured height unless
        // the segment's rows have fixed heights.
        if (animatableViewHolder.itemView instanceof ConstraintLayout) {
            final ConstraintLayout rowLayout = (ConstraintLayout)animatableViewHolder.itemView;
            if (!this.outer.segmentModel.fixedHeight) {
                rowLayout.setParentHeight(this.outer.recyclerView.getMeasuredHeight());
            }
        }
        final RowData rowByIndex = this.outer.segmentModel.getRowByIndex(index);
        // Only a holder whose getOldPosition() is -1 picks its table. A row with rowIndex 0 takes
        // footerTable with tableType 0, and any other row takes bodyTable with tableType 2.
        // makeAddAnimation turns these into onRowDisplay events 0 and 2, so rowIndex 3 gives
        // bodyTable and event 2.
        if (animatableViewHolder.getOldPosition() == -1) {
            int tableType;
            if (rowByIndex.rowIndex == 0) {
                animatableViewHolder.footerTable = rowByIndex.footerTable;
                tableType = 0;
            }
            else {
                animatableViewHolder.bodyTable = rowByIndex.bodyTable;
                tableType = 2;
            }
            animatableViewHolder.tableType = tableType;
        }
        // While the list scrolls, the row's animator state is refreshed. With no segment animation
        // state set, selectionTable is run on the animated widget as an animation table
        // ({definition, config, callbacks}); a selectionTable that is not a table does nothing.
        if (this.outer.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            this.outer.updateItemAnimator(animatableViewHolder, rowByIndex);
            if (this.outer.animator != null && animatableViewHolder.animatedWidget != null && this.outer.animationState == null) {
                final SegmentItemAnimator animator = this.outer.animator;
                final LuaTable selectionTable = this.outer.segmentModel.selectionTable;
                final LuaTable stateTable = this.outer.segmentModel.stateTable;
                SegmentItemAnimator.applyToHolder(selectionTable, animatableViewHolder);
            }
        }
    }

    @Override
    protected final String getRowProperty(final Object o, final String s) {
        // Null and LuaNil.nil both reach getAccessibilityText as null; any other value is cast to
        // LuaTable, so a value that is not a table throws ClassCastException.
        return this.outer.getAccessibilityText((o == null || o == LuaNil.nil) ? null : ((LuaTable)o), s);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        // Routed through bindHolder so that the table choice and scroll animations above run for
        // every bind RecyclerView makes.
        this.bindHolder((AnimatableHolderBase.AnimatableViewHolder)viewHolder, n);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return super.createHolder(viewGroup, n);
    }

    @Override
    public final void onViewAttachedToWindow(final RecyclerView.ViewHolder viewHolder) {
        final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder = (AnimatableHolderBase.AnimatableViewHolder)viewHolder;
        super.onViewAttachedToWindow(animatableViewHolder);
        // Unlike in bindHolder, the animator update gets no row data here.
        this.outer.updateItemAnimator(animatableViewHolder, null);
        // Animation on attach runs only while scrolling, when an animator exists, and when
        // hasAnimationInTree() reports false for the row's animated widget.
        if (this.outer.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && this.outer.animator != null && animatableViewHolder.animatedWidget != null && !animatableViewHolder.animatedWidget.hasAnimationInTree()) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + animatableViewHolder.itemView);
            this.outer.animator.animateHolder(this.outer.segmentModel.selectionTable, this.outer.segmentModel.stateTable, animatableViewHolder, null);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder viewHolder) {
        final AnimatableHolderBase.AnimatableViewHolder viewHolder2 = (AnimatableHolderBase.AnimatableViewHolder)viewHolder;
        super.onViewDetachedFromWindow(viewHolder2);
        clearHolder(viewHolder2);
        // With no activity there is no window to take the keyboard from, so only the holder is
        // cleared.
        if (KonyMain.getActivityContext() == null) {
            return;
        }
        // The InputMethodManager is looked up once and kept on the segment.
        if (this.outer.inputMethodManager == null) {
            this.outer.inputMethodManager = (InputMethodManager)KonyMain.getActivityContext().getSystemService("input_method");
        }
        // Hide the soft keyboard when the detached row held the focus
        if (this.outer.inputMethodManager.isActive() && viewHolder2.itemView.findFocus() != null) {
            this.outer.inputMethodManager.hideSoftInputFromWindow(KonyMain.getActivityContext().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        final AnimatableHolderBase.AnimatableViewHolder viewHolder2 = (AnimatableHolderBase.AnimatableViewHolder)viewHolder;
        super.onViewRecycled(viewHolder2);
        // Cleared as on detach, so a holder reused for another row keeps no tables or animations
        // from the last one.
        clearHolder(viewHolder2);
    }

    @Override
    protected final View createHeaderView() {
        // This is the pull row, which is null unless the script listens to onPull; a null result
        // means the list has no header row.
        final View headerView = this.outer.recyclerView.getHeaderView();
        if (headerView != null) {
            return headerView;
        }
        return null;
    }

    @Override
    protected final View createFooterView() {
        // This is the push row, which is null unless the script listens to onPush; a null result
        // means the list has no footer row.
        final View footerView = this.outer.recyclerView.getFooterView();
        if (footerView != null) {
            return footerView;
        }
        return null;
    }
}
