package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ni;
import com.solvavo.api.ui.nk;
import com.solvavo.api.ui.se;
import com.solvavo.api.ui.sj;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {
    private static String defaultKey;
    private static String sectionIndexKey;
    private static String rowIndexKey;
    private static String dataKey;
    private static String backupTableKey;
    private static String sectionsDataKey;
    private static String controllerKey;
    private static String controllerObjectKey;
    public static String clickEventKey;
    private static String rowHeightKey;
    private static String dividerEnabledKey;
    private static String dividerColorKey;
    private static String dividerHeightKey;
    private static String selectedIndexKey;
    private static String rowIndexKey2;
    private static String headerDataKey2;
    private static String nestedKey;
    private static String dataKeyName;
    private static String rowUpdateKey;
    private static String headerTextKey;
    private static String footerTextKey;
    SegmentRecyclerView recyclerView;
    RowSectionModel segmentModel;
    SegmentAdapter adapter;
    private LuaTable templateTable;
    private Object callbackFunction;
    private LinkedHashSet<String> pendingEventNames;
    private Vector<RowSection> sections;
    private FlexContainer2 headerWidget;
    private FlexContainer2 footerWidget;
    private AnimationHelper2 animator;
    private Object animationState;
    private InputMethodManager inputMethodManager;
    Function messageCallback;
    private AnimationEvent layoutHelper;

    @Override
    public final void setBackgroundColor(Object value) {
        // Like the other skin setters, this applies only in the KONY_WIDGET_RESTORE state. It
        // replaces the header skin, calls the adapter's pB when an adapter exists, then refreshes
        // the rows.
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getSkin(value);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setBorderColor(Object value) {
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getGradientBorderSkin(value);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setBorderWidth(Object value) {
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getUpdatedSkinWithBorderWidth(value);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setCornerRadius(Object value) {
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getUpdatedSkinWithCornerRadius(value);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final void setFontColor(Object[] fcI) {
    }

    @Override
    public final void setGradientBackground(Object colors, int direction, Object offsets) {
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getSkin((int[])colors, direction, (float[])offsets);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setGradientBorder(Object gradientBg, int direction, Object offsets) {
        if (alI == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = this.getGradientBorderSkin((int[])gradientBg, direction, (float[])offsets);
            if (this.adapter != null) {
                this.adapter.pB();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void setTable(Object key, Object value) {
        // Interning lets every branch below compare keys by reference against the static key
        // names; a key that does not intern to one of those instances falls through to the plain
        // super.setTable branch.
        String s = ((String)key).intern();
        if (s == sectionsDataKey) {
            // The data update is wrapped and passed to KonyMain.a as a Runnable rather than
            // applied inline.
            se t = new se(new DataUpdateTask(this, value));
            KonyMain.runOnMainThread((Runnable)t);
            t.or();
        } else if (s == defaultKey) {
            // Setting the default value clears the backup table first, so the stale backup is
            // discarded before the new value is stored.
            super.setTable(backupTableKey, null);
            super.setTable(s, value);
        } else if (s == headerTextKey) {
            // LuaNil.nil is mapped to null before the table is handed on.
            this.setTableAndRestore((value != LuaNil.nil) ? ((LuaTable)value) : null, headerTextKey);
            super.setTable(backupTableKey, null);
        } else if (s == footerTextKey) {
            this.setSectionsData((value != LuaNil.nil) ? ((LuaTable)value) : null, footerTextKey);
        } else if (s == dataKeyName) {
            if (value != null && value != LuaNil.nil) {
                templateTable = (LuaTable)value;
            } else {
                templateTable = null;
            }
        } else if (s == controllerKey) {
            // A nil template is ignored, and the early return also skips the restore step.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // A String value is resolved through getCachedValue; any other value must already be
            // the template widget.
            final FlexContainer2 segUI = (FlexContainer2)(value instanceof String ? this.getCachedValue(value) : value);
            this.pendingEventNames.clear();
            // A null section list is treated as zero sections.
            final int size = (this.sections != null) ? this.sections.size() : 0;
            for (int i = 0; i < size; ++i) {
                final RowSection rowSection = this.sections.get(i);
                final RowData header = rowSection.header;
                if (header != null && header.templateFactory != null && header.templateFactory != this.headerWidget) {
                    this.collectWidgetIds(header.templateFactory);
                }
                final Vector<RowEntry> entries = rowSection.entries;
                final int size2 = entries.size();
                for (int j = 0; j < size2; ++j) {
                    final RowData row = entries.get(j).row;
                    // Rows still pointing at footerWidget are moved onto the new template. Rows
                    // with any other template keep it, and their widget ids are collected instead.
                    // rowType is recomputed for every row either way.
                    if (row.templateFactory == this.footerWidget) {
                        row.templateFactory = segUI;
                    } else if (row.templateFactory != null) {
                        this.collectWidgetIds(row.templateFactory);
                    }
                    row.rowType = this.registerRowKey(row.templateFactory, row);
                }
                for (int k = 0; k < size2; ++k) {
                    entries.get(k);
                }
            }
            this.setActiveTemplate(segUI, this.footerWidget);
            this.collectWidgetIds(this.footerWidget);
            if (this.headerWidget != null) {
                this.collectWidgetIds(this.headerWidget);
            }
            this.resetRowState(1);
        } else if (s == controllerObjectKey) {
            // A nil template is ignored here as well, and the early return also skips the restore
            // step.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            final FlexContainer2 segUI2 = (FlexContainer2)(value instanceof String ? this.getCachedValue(value) : value);
            this.pendingEventNames.clear();
            final int size3 = (this.sections != null) ? this.sections.size() : 0;
            for (int l = 0; l < size3; ++l) {
                final RowSection rowSection2 = this.sections.get(l);
                final RowData header2 = rowSection2.header;
                // Headers still using headerWidget are switched to the new template; all other
                // header templates have their ids collected.
                if (header2.templateFactory != null) {
                    if (header2.templateFactory == this.headerWidget) {
                        header2.templateFactory = segUI2;
                    } else if (header2.templateFactory != null) {
                        this.collectWidgetIds(header2.templateFactory);
                    }
                }
                final Vector<RowEntry> entries2 = rowSection2.entries;
                final int size4 = entries2.size();
                for (int n = 0; n < size4; ++n) {
                    final RowData row3 = entries2.get(n).row;
                    if (row3.templateFactory != null && row3.templateFactory != this.footerWidget) {
                        this.collectWidgetIds(row3.templateFactory);
                    }
                }
            }
            this.setTemplates(segUI2, this.headerWidget);
            this.collectWidgetIds(this.headerWidget);
            this.collectWidgetIds(this.footerWidget);
        } else if (s == rowHeightKey) {
            // Only a Boolean true enables animation. Any other non-null, non-nil value must be a
            // Boolean, or the cast throws.
            segmentModel.animated = (value != null && value != LuaNil.nil && ((Boolean)value).booleanValue());
        } else if (s == nestedKey) {
            this.setTableAndRestore((value != LuaNil.nil) ? ((LuaTable)value) : null, nestedKey);
        } else if (s == headerDataKey2) {
            this.setSelectionTableChecked((value != LuaNil.nil) ? ((LuaTable)value) : null, headerDataKey2);
        } else if (s == rowUpdateKey) {
            // An initialIndex of 0 or 1 routes the table through setSelectionTableChecked; any
            // other value routes it through setSectionsData.
            if (segmentModel.initialIndex != 0 && segmentModel.initialIndex != 1) {
                this.setSectionsData((value != LuaNil.nil) ? ((LuaTable)value) : null, rowUpdateKey);
            } else {
                this.setSelectionTableChecked((value != LuaNil.nil) ? ((LuaTable)value) : null, rowUpdateKey);
            }
        } else if (s == dataKey) {
            // LuaNil.nil is normalised to null, so the null checks in the adapter also cover a nil
            // value.
            animationState = ((value != null && value != LuaNil.nil) ? value : null);
            this.registerRowKey((AnimatableHolderBase.AnimatableViewHolder)null, (RowData)null);
        } else if (s == dividerColorKey || s == dividerHeightKey) {
            final Object table = super.getTable(dividerEnabledKey);
            // Divider colour and height are stored only when dividerEnabledKey holds true.
            // Otherwise the value is dropped and the restore step below is skipped.
            if (table == LuaNil.nil || !(Boolean)table) {
                return;
            }
            super.setTable(s, value);
        } else if (s == selectedIndexKey) {
            if (value != null && value != LuaNil.nil) {
                // Lua numbers arrive as Double and are truncated, so 2.7 selects index 2. Row
                // state is reset before the new index is stored, and only when the index actually
                // changes.
                final int v = ((Double)value).intValue();
                if (segmentModel.initialIndex != v) {
                    this.resetRowState(1);
                    segmentModel.initialIndex = v;
                }
            }
            super.setTable(s, value);
        } else if (s == rowIndexKey2) {
            if (value != null && value != LuaNil.nil) {
                // Row state is reset before the new setup table is read.
                this.resetRowState(1);
                this.readSetup((LuaTable)value);
            }
            super.setTable(s, value);
        } else {
            super.setTable(s, value);
        }
        // Runs for every branch that did not return early, and only in the KONY_WIDGET_RESTORE
        // state. The nil-value returns in the template branches and the disabled-divider return
        // skip it.
        if (alI == KONY_WIDGET_RESTORE) {
            this.m(s, value);
        }
    }

    @Override
    public final void setTouchListener() {
        // The listeners are created once; later calls keep the existing instances.
        if (vH == null) {
            vH = new DragTouchListener(this);
            this.getWidget().setOnTouchListener(vH);
        }
        if (this.layoutHelper == null) {
            this.layoutHelper = new DragEventListener(this);
            recyclerView.layoutHelper = this.layoutHelper;
        }
    }

    @Override
    public final void setVisibility(boolean visibility) {
        // The view is updated only in the restore state, but the visibility attribute is always
        // stored.
        if (alI == KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(bc(visibility));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
    }

    @Override
    public final void setWeight() {
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    final class DragHandler implements app.segment.MenuListener
    {
        private RecyclerSegUI outer;
        private int dragState;
        private int dragIndex;
        private int[] fromIndices;
        private int[] toIndices;

        DragHandler() {
            super();
            this.outer = RecyclerSegUI.this;
            // -1 for both the drag state and the drag index means no drag is in progress.
            this.dragState = -1;
            this.dragIndex = -1;
            this.fromIndices = null;
            this.toIndices = null;
        }

        @Override
        public final boolean isDraggable(final int index) {
            final int[] section = this.outer.segmentModel.toSectionIndex(index);
            // A row index of -1 marks a section header, so headers can never be dragged.
            return section != null && section[1] != -1;
        }

        @Override
        public final int getDragState() {
            return this.dragState;
        }

        @Override
        public final void onDragStart(final int state, final int position, final int index) {
            this.dragState = state;
            this.dragIndex = index;
        }

        @Override
        public final void onDragEvent(final int n, final int from, final int to) {
            switch (n) {
                // Start of a drag: the source section and row are captured once here and reused
                // when the drop arrives.
                case 0: {
                    this.fromIndices = this.outer.segmentModel.toSectionIndex(from);
                    break;
                }
                // Each intermediate step moves the item in the adapter immediately, so the list
                // order already matches the drag when the drop is reported.
                case 1: {
                    this.outer.adapter.moveItem(from, to);
                    return;
                }
                // Drop. The destination comes from dragIndex, the index last given to onDragStart.
                // Selection is updated even when no callback is registered. The callback then
                // receives the widget, the source table and the destination table under key0 to
                // key2.
                case 2: {
                    this.dragState = -1;
                    this.toIndices = this.outer.segmentModel.toSectionIndex(this.dragIndex);
                    if (this.fromIndices == null || this.toIndices == null) {
                        return;
                    }
                    this.outer.segmentModel.selectedSection = this.toIndices[0];
                    this.outer.segmentModel.selectedRow = this.toIndices[1];
                    if (this.outer.callbackFunction == null) {
                        return;
                    }
                    final LuaTable fromTable = new LuaTable(2, 0);
                    fromTable.setTable(RecyclerSegUI.sectionIndexKey, CommonUtil.getCachedDouble(this.fromIndices[0]));
                    // A row index of -1 marks a section header, so rowIndex is left out of the
                    // table and only sectionIndex is sent.
                    if (this.fromIndices[1] != -1) {
                        fromTable.setTable(RecyclerSegUI.rowIndexKey, CommonUtil.getCachedDouble(this.fromIndices[1]));
                    }
                    final LuaTable toTable = new LuaTable(2, 0);
                    toTable.setTable(RecyclerSegUI.sectionIndexKey, CommonUtil.getCachedDouble(this.toIndices[0]));
                    if (this.toIndices[1] != -1) {
                        toTable.setTable(RecyclerSegUI.rowIndexKey, CommonUtil.getCachedDouble(this.toIndices[1]));
                    }
                    final Message message = Message.obtain();
                    message.what = 1;
                    message.obj = (Function)this.outer.callbackFunction;
                    final Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", this.outer);
                    bundle.putSerializable("key1", fromTable);
                    bundle.putSerializable("key2", toTable);
                    message.setData(bundle);
                    KonyMain.getActivityContext();
                    KonyMain.getMainHandler().sendMessage(message);
                    break;
                }
                default:
                    break;
            }
        }
    }

    final class SegmentAdapter extends AnimatableHolderBase
    {
        private RecyclerSegUI outer;

        public SegmentAdapter(final RowSectionModel rowSectionModel, final LuaWidget luaWidget) {
            super(rowSectionModel, luaWidget);
            this.outer = RecyclerSegUI.this;
        }

        private static void clearHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder) {
            // The null check guards only the animation cleanup. The field resets below dereference
            // the holder unconditionally, so callers must pass a non-null holder. A tableType of
            // -1 means no table is bound.
            if (animatableViewHolder != null && animatableViewHolder.animatedWidget != null && animatableViewHolder.animatedWidget.mp()) {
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
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = outer.messageCallback;
            final Bundle bundle = new Bundle(4);
            bundle.putSerializable("key0", outer);
            bundle.putSerializable("key1", sectionIndex);
            bundle.putSerializable("key2", rowIndex);
            bundle.putSerializable("key3", isHeader);
            // DropMultipleTaps is always set for row messages.
            bundle.putSerializable("DropMultipleTaps", true);
            message.setData(bundle);
            KonyMain.getMainHandler().sendMessage(message);
        }

        @Override
        protected final void bindRowHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder, final Hashtable hashtable, final FlexContainer2 template) {
            this.outer.bindViewHolder(animatableViewHolder, hashtable, template);
        }

        @Override
        public final AnimatableHolderBase.AnimatableViewHolder createHolder(final ViewGroup viewGroup, final int n) {
            return super.createHolder(viewGroup, n);
        }

        @Override
        public final void bindHolder(final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder, final int index) {
            super.bindHolder(animatableViewHolder, index);
            if (animatableViewHolder.itemView instanceof SegmentRowLayout) {
                final SegmentRowLayout rowLayout = (SegmentRowLayout)animatableViewHolder.itemView;
                rowLayout.setSegmentMode(true);
                // The recycler's measured height is forced onto the row only when fixedHeight is
                // false.
                if (!this.outer.segmentModel.fixedHeight) {
                    rowLayout.setFixedHeight(this.outer.recyclerView.getMeasuredHeight());
                }
            }
            final RowData rowByIndex = this.outer.segmentModel.getRowByIndex(index);
            // An old position of -1 means this is a fresh bind rather than a move. A row with
            // rowIndex 0 takes the footer table (tableType 0), and every other row takes the body
            // table (tableType 2).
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
            // A non-zero scroll state means the list is not idle. Row keys are registered and
            // animations applied only while scrolling, and only when no animationState has been
            // set.
            if (this.outer.recyclerView.getScrollState() != 0) {
                this.outer.registerRowKey(animatableViewHolder, rowByIndex);
                if (this.outer.animator != null && animatableViewHolder.animatedWidget != null && this.outer.animationState == null) {
                    final AnimationHelper2 animator = this.outer.animator;
                    final LuaTable selectionTable = this.outer.segmentModel.selectionTable;
                    final LuaTable stateTable = this.outer.segmentModel.stateTable;
                    AnimationHelper2.applyToHolder(selectionTable, animatableViewHolder);
                }
            }
        }

        @Override
        protected final String getRowProperty(final Object o, final String s) {
            return this.outer.a((o == null || o == LuaNil.nil) ? null : ((LuaTable)o), s);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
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
            this.outer.registerRowKey(animatableViewHolder, null);
            // Animation on attach runs only while scrolling, when an animator exists, and when
            // mp() reports false for the row's animated widget.
            if (this.outer.recyclerView.getScrollState() != 0 && this.outer.animator != null && animatableViewHolder.animatedWidget != null && !animatableViewHolder.animatedWidget.mp()) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + animatableViewHolder.itemView);
                this.outer.animator.animateHolder(this.outer.segmentModel.selectionTable, this.outer.segmentModel.stateTable, animatableViewHolder, null);
            }
        }

        @Override
        public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder viewHolder) {
            final AnimatableHolderBase.AnimatableViewHolder viewHolder2 = (AnimatableHolderBase.AnimatableViewHolder)viewHolder;
            super.onViewDetachedFromWindow(viewHolder2);
            clearHolder(viewHolder2);
            // The holder is cleared first, so a missing activity context only skips the keyboard
            // handling.
            if (KonyMain.getActivityContext() == null) {
                return;
            }
            // The InputMethodManager is looked up once and cached on the outer widget.
            if (this.outer.inputMethodManager == null) {
                this.outer.inputMethodManager = (InputMethodManager)KonyMain.getActivityContext().getSystemService("input_method");
            }
            // Hide the soft keyboard when the detached row held the focus
            if (this.outer.inputMethodManager.isActive() && viewHolder2.itemView.findFocus() != null) {
                this.outer.inputMethodManager.hideSoftInputFromWindow(com.solvavo.api.ui.lb.mR().mK().getWindowToken(), 0);
            }
        }

        @Override
        public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
            final AnimatableHolderBase.AnimatableViewHolder viewHolder2 = (AnimatableHolderBase.AnimatableViewHolder)viewHolder;
            super.onViewRecycled(viewHolder2);
            clearHolder(viewHolder2);
        }

        @Override
        protected final View createHeaderView() {
            final View headerView = this.outer.recyclerView.getHeaderView();
            if (headerView != null) {
                return headerView;
            }
            return null;
        }

        @Override
        protected final View createFooterView() {
            final View footerView = this.outer.recyclerView.getFooterView();
            if (footerView != null) {
                return footerView;
            }
            return null;
        }
    }

    final class SegmentEventListener implements app.segment.RowListener
    {
        private RecyclerSegUI outer;

        SegmentEventListener() {
            super();
            this.outer = RecyclerSegUI.this;
        }

        @Override
        public final void onRowEvent(final LuaWidget luaWidget, final WidgetEvent widgetEvent, LuaTable luaTable) {
            // A null event is valid only for an nk widget. It asks for a re-layout, posted so that
            // it runs after the current pass, and only when one is pending. Every other caller
            // must pass a non-null event.
            if (widgetEvent == null && luaWidget instanceof nk) {
                final SegmentRecyclerView recyclerView = this.outer.recyclerView;
                if (recyclerView.pendingLayout) {
                    recyclerView.post(new LayoutRequester2(recyclerView));
                }
                return;
            }
            final AnimatableHolderBase.AnimatableViewHolder animatableViewHolder = (AnimatableHolderBase.AnimatableViewHolder)widgetEvent.view.getTag();
            if (animatableViewHolder == null) {
                return;
            }
            final int[] section = this.outer.segmentModel.toSectionIndex(animatableViewHolder.getAdapterPosition());
            if (section == null) {
                return;
            }
            final RowSection rowSection = this.outer.sections.get(section[0]);
            final Vector<RowEntry> entries = rowSection.entries;
            // Row index -1 (the header) and indices inside the section's entries are accepted;
            // anything else is ignored.
            if (section[1] < -1 || section[1] >= entries.size()) {
                return;
            }
            final LuaTable dataTable = (LuaTable)((section[1] == -1) ? rowSection.header : entries.get(section[1]).row).dataTable;
            Object table = dataTable.getTable(widgetEvent.key);
            if (table instanceof LuaTable) {
                // An empty table bound to an nk or ni widget is wrapped under the widget's default
                // property name before it is applied.
                if (((LuaTable)table).map.size() == 0 && (luaWidget instanceof nk || luaWidget instanceof ni)) {
                    final LuaTable wrapper = new LuaTable();
                    wrapper.setTable(luaWidget.getWidgetDefaultProperty(), table);
                    table = wrapper;
                }
                copyRowProperties((LuaTable)table, luaTable);
                widgetEvent.apply(luaWidget, table);
                // The event's value is written back into the row data so that rebinding the row
                // shows the same state.
                dataTable.setTable(widgetEvent.key, widgetEvent.value);
                this.outer.a((FlexContainer2)widgetEvent.gesture, dataTable.map);
                return;
            }
            if (luaWidget.isInputWidget()) {
                final String widgetDefaultProperty = luaWidget.getWidgetDefaultProperty();
                // For input widgets, the current value is copied into the row data only when the
                // incoming table sets the default property.
                if (luaTable.getTable(widgetDefaultProperty) != LuaNil.nil) {
                    dataTable.setTable(widgetEvent.key, luaWidget.getWidgetDefaultPropertyValue(widgetDefaultProperty));
                }
            }
            // A null table fails this check, so no properties are registered for it.
            if (!(luaTable instanceof LuaTable)) {
                return;
            }
            final Enumeration keys = luaTable.map.keys();
            while (keys.hasMoreElements()) {
                final String intern = ((String)keys.nextElement()).intern();
                this.outer.addWidgetProperty(luaWidget.getSegUIWidgetType(), intern);
            }
        }

        @Override
        public final void onRowProperty(final LuaWidget.b propertyType, final String s) {
            this.outer.addWidgetProperty(propertyType, s);
        }
    }

    final class SegmentDataProvider implements sj
    {
        private RecyclerSegUI outer;

        SegmentDataProvider() {
            super();
            this.outer = RecyclerSegUI.this;
        }

        private LuaTable viewToTable(final View view, final boolean b) {
            final Object tag = view.getTag();
            LuaTable luaTable = null;
            if (tag == null) {
                return null;
            }
            // An Integer tag is a flat list position, and it never updates the selection. Any
            // other non-null tag must be an AnimatableViewHolder.
            if (tag instanceof Integer) {
                final int intValue = (Integer)tag;
                final int[] section = this.outer.segmentModel.toSectionIndex(intValue);
                if (section == null) {
                    return null;
                }
                final LuaTable indexTable = new LuaTable();
                indexTable.setTable("sectionIndex", new Double(section[0]));
                if (section[1] != -1) {
                    indexTable.setTable("rowIndex", new Double(section[1]));
                }
                indexTable.setTable("widgetInfo", (Object)this.outer);
                return indexTable;
            }
            final int adapterPosition = ((AnimatableHolderBase.AnimatableViewHolder)tag).getAdapterPosition();
            final int[] section2 = this.outer.segmentModel.toSectionIndex(adapterPosition);
            if (section2 != null) {
                // The selection is moved only when the caller asks for it.
                if (b) {
                    this.outer.segmentModel.selectedSection = section2[0];
                    this.outer.segmentModel.selectedRow = section2[1];
                }
                luaTable = new LuaTable();
                luaTable.setTable("sectionIndex", new Double(section2[0]));
                if (section2[1] != -1) {
                    luaTable.setTable("rowIndex", new Double(section2[1]));
                }
                luaTable.setTable("widgetInfo", (Object)this.outer);
            }
            return luaTable;
        }

        @Override
        public final LuaTable a(final FlexContainer2 widget, final boolean b) {
            LuaTable viewToTable;
            if (widget.mn()) {
                viewToTable = this.viewToTable(widget.getWidget(), b);
            }
            else if (widget.mm()) {
                viewToTable = this.viewToTable(widget.getWidget(), false);
            }
            else {
                viewToTable = null;
            }
            // Callers get an empty table, never null, when the widget's position cannot be
            // resolved.
            if (viewToTable == null) {
                return new LuaTable();
            }
            if (!widget.isJsObjectCloneCreated()) {
                CommonUtil.postClone(widget, this.outer);
            }
            return viewToTable;
        }
    }

    final class RowClickFunction extends Function
    {
        private RecyclerSegUI owner;

        RowClickFunction() {
            super();
            this.owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(final Object[] array) throws Exception {
            // Arguments 1 to 3 must be Integer, Integer and Boolean, or the casts throw.
            final int intValue = (Integer)array[1];
            final int intValue2 = (Integer)array[2];
            ((Boolean)array[3]).booleanValue();
            // The selection is recorded before the handler lookup, so it changes even when no
            // onRowClick handler is set.
            this.owner.segmentModel.selectedSection = intValue;
            this.owner.segmentModel.selectedRow = intValue2;
            final Object table = RecyclerSegUI.super.getTable(clickEventKey);
            if (table == LuaNil.nil) {
                return null;
            }
            // Haptic feedback is skipped when it is disabled or Qg is null.
            if (this.owner.enableHapticFeedback && ((LuaWidget)this.owner).Qg != null) {
                ((LuaWidget)this.owner).Qg.performHapticFeedback(0);
            }
            // The indices are replaced in place with Doubles so the Lua handler receives numbers.
            // The same array is then passed on.
            array[1] = CommonUtil.getCachedDouble(intValue);
            array[2] = CommonUtil.getCachedDouble(intValue2);
            this.owner.reportUIEvent("Touch", "Segment_onRowClick");
            ((Function)table).execute(array);
            return null;
        }
    }
}
