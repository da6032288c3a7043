package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {
    /** Key of the section index in a row position table */
    private static String sectionIndexKey;
    /** Key of the row index in a row position table */
    private static String rowIndexKey;

    private static String heightModeKey;

    private static String backupTableKey;
    private static String sectionsDataKey;
    private static String defaultSkinKey;
    private static String footerKey;
    private static String focusSkinKey;
    private static String separatorSkinKey;
    private static String rowFocusSkinKey;
    private static String headerDataKey;
    private static String footerDataKey;
    private static String dataTitleKey;
    private static String nestedKey;

    public static String firstOptionKey;
    public static String secondOptionKey;
    public static String thirdOptionKey;
    public static String fourthOptionKey;
    private static int STATE_ON;

    private String dataTitle;

    private int updateMode;
    private ArrayList<LuaWidget> attachedWidgets;

    SegmentRecyclerView recyclerView;
    RowSectionModel segmentModel;

    private AdapterState adapterState;

    Vector<RowData> headerItems;
    private Vector<RowData> footerItems;

    SegmentAdapter adapter;

    RecyclerView.LayoutManager mLayoutManager;

    DividerDecoration divider;
    private ItemTouchHelper itemTouchHelper;
    private boolean animateEnabled;

    boolean hasThirdOption;
    boolean hasFourthOption;
    boolean hasFirstOption;
    boolean hasSecondOption;

    private Object defaultSkin;
    private Object defaultSelectedSkin;
    private LinkedHashSet<String> pendingEventNames;

    private Vector<RowSection> sections;
    private HashMap<String, Object> pendingData;

    private GestureWidget headerWidget, footerWidget;

    private SegmentItemAnimator animator;
    private Object animationState;
    private AnimationHelper animationHelper;

    final class RowClickFunction extends Function {
        private RecyclerSegUI widget;

        RowClickFunction() {
            widget = RecyclerSegUI.this;
        }

        /**
         * The selection is recorded even when no click handler is set.
         */
        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int sectionIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            this.widget.segmentModel.selectedSection = sectionIndex;
            this.widget.segmentModel.selectedRow = rowIndex;
            Object evtFunction = RecyclerSegUI.super.getTable(clickEventKey);
            if (evtFunction != LuaNil.nil) {
                // Haptic feedback fires only when a handler exists, feedback is enabled and the
                // native view is present.
                if (widget.enableHapticFeedback && widget.nativeView != null) {
                    widget.nativeView.performHapticFeedback(0);
                }
                // The handler receives section and row as Doubles, replacing the Integers passed
                // in.
                args[1] = CommonUtil.getCachedDouble(sectionIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                this.widget.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) evtFunction).execute(args);
            }
            return null;
        }

    }

    private void appendRows(Vector rows, LuaTable table) {
        if (segmentModel.hasHeaders) {
            this.addSections(rows, -1, table);
        } else {
            int insertAfter = 0;
            int sectionCount = sections.size();
            if (this.headerItems != null) {
                insertAfter = this.headerItems.size();
            }

            RowSection section;
            if (sectionCount == 0) {
                section = new RowSection();
                sections.add(section);
            } else {
                RowSection lastSection = sections.get(sectionCount - 1);
                // Body rows start after the header items, so with 2 header items and the last
                // existing row at position 4, the new rows are reported from position 7.
                insertAfter += this.segmentModel.getPosition(sectionCount - 1, lastSection.entries.size() - 1);
                section = lastSection;
            }

            int added = this.addRowsToSection(rows, section, table);
            // The adapter is told about the new rows only in the restore state; in other states
            // only the model changes.
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (this.animateEnabled) {
                    this.detachAdapter();
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.mLayoutManager;
                // When the list is scrolled to the very top, it is pinned there again, offset by
                // one divider height, before the insert is reported.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    layoutManager.scrollToPositionWithOffset(0, this.divider.getDividerHeight());
                }

                // RecyclerView throws IllegalStateException when notified during layout or
                // scrolling; here it is only logged and the rows stay in the model.
                try {
                    this.adapter.notifyItemRangeInserted(insertAfter + 1, added);
                } catch (IllegalStateException e) {
                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                }
            }
        }
        // Attached widgets are retained after every append, with or without headers.
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.retainWidgets(this, this.attachedWidgets);
        }
    }

    private void updateItemAnimator(BaseSegmentAdapter.AnimatableViewHolder holder, RowData row) {
        if (this.animationState != null
                || (null == holder && null == row)
                || (row != null && holder != null
                    && holder.content instanceof SegmentFlexContainer
                    && (row.footerTable != null || row.headerTable != null))
                || (null != holder
                    && this.segmentModel.selectionTable != null)) {
            // The animator is left untouched in the backup state. It is created once and then
            // reused.
            if (widgetState != KONY_WIDGET_BACKUP) {
                if (KonyMain.mSDKVersion >= 14) {
                    if (this.animator == null) {
                        this.animator = new SegmentItemAnimator(this, this.recyclerView,
                                this.segmentModel);
                        this.recyclerView.setItemAnimator(this.animator);
                    }
                }

                this.animator.setAnimation(this.animationState);
            }
        }
    }


    /**
     * updateMode picks the slot: 0 stores the table as footerTable, 1 as headerTable and 2 as
     * bodyTable. rowIndex records the mode. Any other mode stores nothing but still updates the
     * animator.
     */
    private void setRowData(RowData row, LuaTable tableObj) {
        if (row.templateFactory instanceof SegmentFlexContainer
                && null != tableObj) {
            BaseSegmentAdapter.AnimatableViewHolder vh =
                    (null != row.itemView) ? (BaseSegmentAdapter.AnimatableViewHolder) row.itemView.getTag() : null ;

            if (updateMode == 0) {
                row.rowIndex = 0;
                row.footerTable = tableObj;
                if (null != vh) {
                    vh.footerTable = row.footerTable;
                }
            } else if (updateMode == 1) {
                row.rowIndex = 1;
                row.headerTable = tableObj;

                if (null != vh) {
                    vh.headerTable = row.headerTable;

                    // The position table is built once per view holder, from its current adapter
                    // position.
                    if (null == vh.positionTable) {
                        LuaTable posTable = new LuaTable();
                        int adapterPosition = vh.getAdapterPosition();
                        int index[] = segmentModel
                                .getIndexPath(adapterPosition);
                        if (null != index && index.length > 0) {
                            posTable.setTable(sectionIndexKey, new Double(index[0]));
                            posTable.setTable(rowIndexKey, new Double(index[1]));
                            vh.positionTable = posTable;
                        }
                    }
                }
            } else if (updateMode == 2) {
                row.rowIndex = 2;
                row.bodyTable = tableObj;

                if (null != vh) {
                    vh.bodyTable = row.bodyTable;
                }
            }
            if (null != tableObj && null != row) {
                // rows without a bound view holder update the animator globally
                if (null == vh) {
                    updateItemAnimator(null, null);
                    return;
                }
                updateItemAnimator(vh, row);
            }
        }
    }

    private void setSectionData(RowSection section, LuaTable tableObj) {
        RowData header = section.header;
        if (header != null) {
            setRowData(header, tableObj);
        }

        Vector<RowEntry> entries = section.entries;
        int rowSize = entries.size();

        for (int rowIndex = 0; rowIndex < rowSize; ++rowIndex) {
            RowData bodyData = entries.get(rowIndex).row;
            setRowData(bodyData, tableObj);
        }
    }

    private void addAllSegments(Object data) {
        LuaTable tableObj = null;
        if (null != data) {
            // A null argument is allowed and clears without row tables. Any other non-table value
            // raises error 11001.
            if (!(data instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method",
                        11001);
            }
            tableObj = (LuaTable) data;
        }

        clearFocusSafely();
        pendingEventNames.clear();

        int itemCount = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(sectionsDataKey, LuaNil.nil);
        } else {
            // The count is taken before the sections are cleared, because it is needed afterwards
            // to remove the rows from the adapter.
            itemCount = segmentModel.updateCount();
            int count = sections.size();

            RowSection section;
            for (int i = 0; i < count; i++) {
                section = sections.get(i);
                setSectionData(section, tableObj);
            }

            sections.clear();

            segmentModel.focusedRow = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;

            super.setTable(nestedKey, LuaNil.nil);
            super.setTable(backupTableKey, null);
        }

        segmentModel.hasHeaders = false;
        int headerCount = (headerItems != null) ? headerItems.size() : 0;
        int footerCount = (footerItems != null) ? footerItems.size() : 0;
        // Only body rows are removed, starting after the headers: a count of 12 with 2 headers and
        // 1 footer removes 9 items from position 2. With no sections the count goes negative and
        // nothing is removed.
        itemCount -= headerCount + footerCount;

        if (widgetState == KONY_WIDGET_RESTORE && itemCount > 0) {
            adapter.removeItems(headerCount, itemCount);
        }
    }


    /**
     * Results are memoized per key. A null result is not remembered, so it is initialized again on
     * the next call.
     */
    private Object getCachedValue(Object key) {
        Object result = this.pendingData.get(key);
        if (null == result) {
            result = MvcUtils.initializeSubView(key);
            // The key must be a String, or the cast throws.
            this.pendingData.put((String) key, result);
        }

        return result;
    }

    private DrawableSource getRowSkin(LuaTable row) {
        GestureWidget container = (GestureWidget) row.map.get("template");
        if (null == container) {
            // Rows without their own template fall back to the footer template's skin.
            container = footerWidget;
        }

        if (null == container) {
            return null;
        }
        Object skinName = container.getTable(ATTR_WIDGET_SKIN);
        if (skinName != LuaNil.nil) {
            return SkinFactory.createSkin(skinName);
        } else {
            return null;
        }
    }

    private void scrollToRow(LuaTable table) {
        if (widgetState != KONY_WIDGET_BACKUP) {
            if (null != this.recyclerView) {
                int[] position = null;
                Object offset = table.getTable("y");
                int pos = (int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(offset),
                        268435456L, this.recyclerView.getMeasuredHeight());
                if (this.sections != null && !this.sections.isEmpty()) {
                    // A negative offset, or a segment with no sections, leaves position null, so
                    // no scroll is posted.
                    if (pos >= 0) {
                        int itemCount = this.adapter.getItemCount();
                        int rowTop = 0;

                        // Rows without a template factory are skipped and add no height to the
                        // running total.
                        for (int index = 0; index < itemCount; index++) {
                            RowData row = this.segmentModel.getRowAt(index);
                            if (null != row && null != row.templateFactory) {
                                // Rows are stacked as template height plus one divider, so with
                                // 100 px rows, a 1 px divider and y = 250, the bottoms are 101,
                                // 202 and 303, row 2 is chosen with rowTop 202, and the delta is
                                // -48.
                                int rowBottom = measureRowHeight(row) + this.divider.getDividerHeight() + rowTop;
                                if (pos <= rowBottom) {
                                    position = new int[]{index, rowTop};
                                    break;
                                }
                                rowTop = rowBottom;
                            }
                        }
                    }
                }
                if (null != position && position.length >= 2) {
                    int delta = position[1] - pos;
                    // Posted rather than run at once so the scroll happens on a later pass of the
                    // view's message queue.
                    this.recyclerView.post(new ScrollToIndexTask(this, position, delta));
                }
            }
        }
    }

    private void readFlags(LuaTable obj) {
        if (obj.getTable(firstOptionKey) != LuaNil.nil) {
            this.hasFirstOption = true;
        } else {
            this.hasFirstOption = false;
        }

        if (obj.getTable(secondOptionKey) != LuaNil.nil) {
            this.hasSecondOption = true;
        } else {
            this.hasSecondOption = false;
        }

        if (obj.getTable(thirdOptionKey) != LuaNil.nil) {
            this.hasThirdOption = true;
        } else {
            this.hasThirdOption = false;
        }

        if (obj.getTable(fourthOptionKey) != LuaNil.nil) {
            this.hasFourthOption = true;
        } else {
            this.hasFourthOption = false;
        }
    }


    private void readSetup(LuaTable setup) {
        if (setup != null && setup.hashSize() > 0) {
            this.dataTitle = (String) setup.getTable(dataTitleKey);

            Object value = setup.getTable(headerDataKey);
            if (value != LuaNil.nil) {
                this.defaultSkin = (String) value;
            }

            value= setup.getTable(footerDataKey);
            if (value != LuaNil.nil) {
                this.defaultSelectedSkin = (String) value;
            }
        }

        // These setup keys are cleared whether or not a setup table was given.
        super.setTable(dataTitleKey, null);
        super.setTable(headerDataKey, null);
        super.setTable(footerDataKey, null);
    }

    private RowWidgetInfo buildMetaInfo(LuaTable row) {
        Object metaInfo = row.getTable("metainfo");
        RowWidgetInfo info;
        // Both "metainfo" and "metaInfo" are accepted, and the lowercase key takes precedence.
        if (metaInfo == LuaNil.nil) {
            metaInfo = row.getTable("metaInfo");
        }

        if (metaInfo == LuaNil.nil) {
            DrawableSource rowSkin = this.getRowSkin(row);
            info = new RowWidgetInfo();
            info.checked = true;
            info.widgetSkin = rowSkin;
            info.keyName = this.defaultSkin != null ? (String) this.defaultSkin : null;
            info.valueName = this.defaultSelectedSkin != null ? (String) this.defaultSelectedSkin : null;
        } else {
            if (!(metaInfo instanceof LuaTable)) {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable"
                        , 9999);
            }

            LuaTable metaTable = (LuaTable) metaInfo;
            // A table with no keyed entries is treated as a wrapper, and its first array element
            // is used instead.
            if (metaTable.hashSize() == 0) {
                metaTable = (LuaTable) metaTable.getTable(1.0D);
            }

            RowWidgetInfo rowInfo = new RowWidgetInfo();
            // Rows are clickable unless metainfo says otherwise.
            rowInfo.checked = true;
            Object clickable = metaTable.getTable("clickable");
            if (clickable != LuaNil.nil) {
                // A string counts as true only if it equals "true", ignoring case. Any other
                // non-nil value must be a Boolean.
                rowInfo.checked = clickable instanceof String ? ((String) clickable).equalsIgnoreCase("true") : (Boolean) clickable;
            }

            Object skin = metaTable.getTable("skin");
            DrawableSource src;
            if (skin != LuaNil.nil) {
                src = SkinFactory.createSkin(skin);
            } else {
                src = this.getRowSkin(row);
            }

            rowInfo.widgetSkin = src;
            rowInfo.keyName = this.defaultSkin != null ? (String) this.defaultSkin : null;
            rowInfo.valueName = this.defaultSelectedSkin != null ? (String) this.defaultSelectedSkin : null;
            info = rowInfo;
        }

        return info;
    }

    private void setTemplates(GestureWidget headerTemplate, GestureWidget footerTemplate) {
        this.headerWidget = headerTemplate;
        this.headerWidget.setMode(100);

        if (footerTemplate != null) {
            // The footer template is removed from the activity before the header template is
            // added.
            KonyMain.getActivityContext().removeTemplate(this, footerTemplate);
        }

        KonyMain.getActivityContext().addTemplate(this, headerTemplate);
    }

    private void setRowDataAt(LuaTable data, int rowIndex, int sectionIndex, LuaTable tableObj) {
        try {
            RowSection section = this.sections.get(sectionIndex);
            // An out-of-range row index is logged and ignored. A bad section index throws from
            // Vector.get, which is not caught here.
            if (rowIndex >= section.entries.size()) {
                StringBuilder message = new StringBuilder();
                KonyApplication.getLogger()
                        .log(2, "LuaRecyclerSegUI", message
                        .append("Invalid row index to set data at ").append(rowIndex)
                        .append(" in section ").append(sectionIndex)
                        .append(" in segment ")
                        .append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }

            // Setting data means removing the row and inserting a new one at the same index, with
            // updateMode 2 so the table is stored as body data.
            int removedPosition = this.removeRow(rowIndex, sectionIndex, (LuaTable) null, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                this.adapter.notifyItemRangeRemoved(removedPosition, 1);
            }

            this.updateMode = 2;
            this.addRow(data, rowIndex, sectionIndex, tableObj, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                // With fixed height, cached row heights are reset before the inserted row is
                // reported.
                if (this.segmentModel.fixedHeight) {
                    if (null != this.mLayoutManager) {
                        ((SegmentLayoutManager) this.mLayoutManager).resetHeights();
                    }
                }

                int position = this.segmentModel.getPosition(sectionIndex, rowIndex);
                if (position != -1) {
                    this.adapter.notifyItemInserted(position);
                }
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }

    }

    /**
     * Each selection entry is a table of {sectionIndex, {rowIndex, ...}}. The section index goes
     * through adjustIndex, and the row indices are used as given.
     */
    private void setSectionsData(LuaTable data, Object key) {
        if (data == null) {
            this.clearSelection();
            return;
        }
        Vector list = data.list;
        // With no entries, or no sections yet, the value is stored unchanged under the key.
        if (list.isEmpty() || this.sections == null || this.sections.size() <= 0) {
            super.setTable(key, data);
            return;
        }

        this.clearSelection();
        int count = list.size();
        int sectionCount = this.sections.size();

        for (int i = 0; i < count; ++i) {
            LuaTable selectionObj = (LuaTable) list.get(i);
            Vector elements = selectionObj.list;
            // Entries shorter than two elements end processing, unless initialIndex is 2, in which
            // case they are skipped.
            if (elements.isEmpty() || elements.size() < 2) {
                if (this.segmentModel.initialIndex != 2) {
                    return;
                }
            } else {
                int secIndex = CommonUtil.adjustIndex(
                        ((Double) elements.get(0)).intValue(), 0);
                Vector rowData = ((LuaTable) elements.get(1)).list;
                if (!rowData.isEmpty() && secIndex < sectionCount) {
                    int rowsCount = rowData.size();
                    Vector<RowEntry> entries = this.sections.get(secIndex).entries;
                    // Modes 0 and 1 are single selection. Only the first row of the first entry
                    // with a valid section is used, and processing returns before the key is
                    // cleared. Mode 1 also marks that row as focused.
                    if (this.segmentModel.initialIndex == 0 || this.segmentModel.initialIndex == 1) {
                        int rowIndex = ((Double) rowData.get(0)).intValue();
                        if (rowIndex < entries.size()) {
                            this.segmentModel.selectedSection = secIndex;
                            this.segmentModel.selectedRow = rowIndex;
                            if (this.segmentModel.initialIndex == 1) {
                                int pos = this.segmentModel.getPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                                RowData focusedRow = this.segmentModel.getRowAt(pos);
                                focusedRow.selected = true;
                                this.segmentModel.focusedRow = focusedRow;
                            }
                        }
                        return;
                    }
                    // In the other modes every listed row that exists is marked selected.
                    for (int j = 0; j < rowsCount; j++) {

                        int rowIndex = ((Double) rowData.get(j)).intValue();

                        if (rowIndex < entries.size()) {
                            int pos = this.segmentModel.getPosition(secIndex, rowIndex);
                            if (pos != -1) {
                                this.segmentModel.getRowAt(pos).selected = true;
                            }
                        }
                    }
                }
            }
        }
        super.setTable(key, LuaNil.nil);
    }

    /**
     * Tables with neither array nor keyed entries are skipped. The result is true if the first
     * non-empty table has array entries, and false if it has only keyed entries or none remain.
     * Recursion depth equals the run of empty tables.
     */
    private boolean isSectionEmpty(Vector sections, int index) {
        LuaTable section = (LuaTable) sections.elementAt(index);

        if(section.list.size() > 0) {
            return true;
        }

        if(section.map.size() > 0) {
            return false;
        }

        return ++index < sections.size() && isSectionEmpty(sections, index);
    }

    private void setListMode(boolean fixedHeight) {
        // A layout manager is installed only for fixed height. Switching back to false keeps the
        // current manager.
        if (fixedHeight) {
            this.mLayoutManager = new SegmentLayoutManager(this.recyclerView);
            if (this.animationHelper != null && animationHelper.isEnabled()) {
                ((SegmentLayoutManager) this.mLayoutManager).setAnimationEnabled(true);
            }

            this.recyclerView.setLayoutManager(this.mLayoutManager);
        }

        this.recyclerView.setFixedHeight(fixedHeight);
        this.segmentModel.fixedHeight = fixedHeight;
    }

    /**
     * Enabling or disabling more than once has no further effect, because the drag handler and
     * touch helper are created or detached only when their state changes.
     */
    private void setDragSwipe(boolean enabled) {
        if (!enabled) {
            if(this.adapterState != null) {
                this.recyclerView.setAdapterState((AdapterState) null);
                this.adapterState = null;
            }

            if(this.itemTouchHelper != null) {
                this.itemTouchHelper.attachToRecyclerView((RecyclerView) null);
                this.itemTouchHelper = null;
            }
        } else {
            if(this.adapterState == null) {
                this.adapterState = new DragHandler();
                this.recyclerView.setAdapterState(this.adapterState);
            }

            if(this.itemTouchHelper == null) {
                this.itemTouchHelper = new ItemTouchHelper(new ReorderTouchCallback(this.adapterState));
                this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
            }
        }
    }

    // Row height from the template's height property, or measured from an inflated copy of the template.
    private int measureRowHeight(RowData data) {
        Object heightMode = data.templateFactory.getTable(heightModeKey);
        boolean measure = false;
        if (heightMode != LuaNil.nil) {
            Object mode = CommonUtil.convertType(heightMode, 1);
            if (mode != null && 1 == ((Double) mode).intValue()) {
                measure = true;
            }
        }

        Object height = null;
        int rowHeight;
        if (!measure) {
            // A height set in the row's data, under the template id, overrides the template's own
            // height.
            LuaTable rowTable = (LuaTable) ((LuaTable) data.rawData).map.get(data.templateFactory.getTable("id"));
            if (rowTable != null) {
                height = rowTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
            }
            rowHeight = (int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(
                    height == LuaNil.nil || height == null
                            ? data.templateFactory.getTable(LuaWidget.ATTR_WIDGET_HEIGHT) : height),
                    805306368L, this.recyclerView.getMeasuredHeight());
        } else {
            // In measure mode a copy of the template is bound to the row data and measured,
            // wrapping its content against the list height.
            GestureWidget rowTemplate = (GestureWidget) data.templateFactory.findChildAnimation(this);
            bindViewHolder(null, ((LuaTable) data.rawData).map, rowTemplate);
            View rowView = rowTemplate.getWidget();
            if (rowView instanceof ConstraintLayout) {
                ConstraintLayout flexLayout = (ConstraintLayout) rowView;
                flexLayout.setWrapHeight(true);
                flexLayout.setParentHeight(this.recyclerView.getMeasuredHeight());
            }

            rowHeight = this.recyclerView.measureChildHeight(rowView);
        }
        return rowHeight;
    }

    private void resetRowState(int mode) {
        if (this.sections != null && this.sections.size() > 0) {
            int sectionCount = this.sections.size();

            for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
                Vector<RowEntry> entries = this.sections.get(sectionIndex).entries;
                int rowCount = entries.size();

                for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    RowData row = entries.get(rowIndex).row;
                    // Mode 0 reapplies the default skin names to every row, mode 1 clears every
                    // selection, and any other mode does nothing.
                    if (mode == 0) {
                        RowWidgetInfo rowInfo = row.rowInfo;
                        if (rowInfo != null) {
                            rowInfo.keyName = (String) this.defaultSkin;
                            rowInfo.valueName = (String) this.defaultSelectedSkin;
                        }
                    } else if (mode == 1) {
                        row.selected = false;
                    }
                }
            }
        }
    }

    private void applySkinKey(String key) {
        Object skin = super.getTable(key);
        DrawableSource source = null;

        if (skin != LuaNil.nil) {
            source = SkinFactory.createSkin(skin);
        }

        // Keys match ignoring case. A nil skin clears the matching model skin.
        if (key.equalsIgnoreCase(defaultSkinKey)) {
            this.segmentModel.headerSkin = source;
            this.widgetSkin = this.getClonedSkin(source);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
        }
        else if (key.equalsIgnoreCase(footerKey)) {
            this.segmentModel.footerSkin = source;
            if (this.adapter != null) {
                this.adapter.refreshSkins();
                if (this.segmentModel.selectedSkin != null) {
                    this.adapter.refreshSelectedSkin();
                }
            }
        }
        else if (key.equalsIgnoreCase(rowFocusSkinKey)) {
            this.segmentModel.focusSkin = source;
            if (this.adapter != null) {
                this.adapter.refreshSkins();
                if (this.segmentModel.selectedSkin != null) {
                    this.adapter.refreshSelectedSkin();
                }
            }
        }
        else if (key.equalsIgnoreCase(focusSkinKey)) {
            this.segmentModel.selectedSkin = source;
            if (this.adapter != null) {
                this.adapter.refreshSkins();
                this.adapter.refreshSelectedSkin();
            }
        } else if (key.equalsIgnoreCase(separatorSkinKey)) {
            this.segmentModel.defaultRowSkin = source;
        }

    }

    private static int parseId(String value) {
        // The value is trimmed before parsing. A null value yields the fixed fallback constant.
        return null != value ? ColorParser.parseColor(value
                .trim()) : -1618442104;
    }

    private static void copyRowProperties(LuaTable result, LuaTable tableObj) {
        Enumeration keys = tableObj.map.keys();
        String visibleKey = null;
        while (keys.hasMoreElements()) {
            // Keys are interned so they can be compared by identity with the attribute constants
            // below.
            String key = ((String) keys.nextElement()).intern();
            String mappedKey;
            Object mappedValue;

            // Visibility is written once after the loop under the isVisible key. If both spellings
            // are present, the one enumerated last wins.
            if (key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE) {
                visibleKey = key;
            } else {
                if (key == ATTR_WIDGET_ENABLE) {
                    mappedKey = ATTR_WIDGET_SET_ENABLED;
                    mappedValue = tableObj.getTable(key);
                } else {
                    if (key == ATTR_WIDGET_Label_I18NKEY) {
                        mappedKey = ATTR_WIDGET_LABEL;
                        mappedValue = Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(
                                new Object[]{tableObj.getTable(key)});
                    } else {
                        Object value = tableObj.getTable(key);
                        // A script-side null is stored as a Java null rather than copied as the
                        // null marker.
                        if (value == JSNull.jsNull) {
                            result.setTable(key, null);
                            continue;
                        }
                        result.setTable(key, value);
                        continue;
                    }
                }
                result.setTable(mappedKey, mappedValue);
            }
        }

        if (visibleKey != null) {
            result.setTable(ATTR_WIDGET_ISVISIBLE, tableObj.getTable(visibleKey));
        }
    }

    private void onPropertyChanged(int mode) {
        // Only STATE_ON replays the stored scroll table.
        if (mode == STATE_ON) {
            Object table = super.getTable(backupTableKey);
            if (table != LuaNil.nil) {
                this.scrollToRow((LuaTable) table);
            }

        }
    }

    /**
     * The walk is depth-first, with children before their container. The set keeps each id once,
     * in the order first seen.
     */
    private void collectWidgetIds(GestureWidget gestureWidget) {
        if (gestureWidget != null) {
            ArrayList<LuaWidget> children = gestureWidget.children;
            int count = gestureWidget.children.size();
            for (int i = 0; i < count; ++i) {
                LuaWidget child = children.get(i);
                if (child instanceof GestureWidget) {
                    this.collectWidgetIds((GestureWidget) child);
                }
                child.setSegUIWidgetType();
                this.pendingEventNames.add(child.getTable(ATTR_WIDGET_ID).toString());
            }

            this.pendingEventNames.add(gestureWidget.getTable(ATTR_WIDGET_ID).toString());
        }
    }

}
