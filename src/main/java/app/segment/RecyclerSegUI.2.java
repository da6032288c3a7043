package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BaseContainer;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScalableEditContainer;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Hosts the main implementation of segment widget used as a RecyclerView.
 */
public final class RecyclerSegUI extends LuaWidget
        implements CollectionView.ActionListener, Refreshable {

    private static String sectionIndexKey;
    private static String rowIndexKey;
    private static String dataKey;
    private static String widgetDataMapKey;

    // Templates that were attached for sections.
    private ArrayList<LuaWidget> attachedWidgets;
    RowSectionModel segmentModel;
    Vector<RowData> headerItems;
    private int dataMode;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    DividerDecoration divider;
    private boolean animateEnabled;
    private LinkedHashSet<String> templateWidgetIds;
    private Vector<RowSection> sections;
    // Registry of templates; the index is used as view type.
    private ArrayList<Object> viewTypes;
    private GestureWidget sectionTemplate;
    private GestureWidget rowTemplate;
    /**
     * While null, no reset properties are collected.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;
    private LuaTable widgetDataMap;

    /**
     * Returns the removed row's adapter position, or -1 when row is out of range (logged). Only
     * row is bounds-checked, and an invalid section makes sections.get throw. The adapter is not
     * notified here.
     */
    private int removeRowAt(int row, int section, LuaTable animation, boolean adjustFocus) {
        Vector<RowItem> rows = sections.get(section).rows;
        if (row < rows.size()) {
            RowData rowData = rows.get(row).rowData;
            GestureWidget templateFactory = rowData.templateFactory;
            // The shared rowTemplate is never released here. Only a row-specific template is
            // released and dropped from attachedWidgets.
            if (templateFactory != null && templateFactory != rowTemplate) {
                CommonUtil.releaseTemplate(this, templateFactory);
                if (attachedWidgets != null) {
                    attachedWidgets.remove(templateFactory);
                }
            }
            animateRow(rows.get(row).rowData, animation);
            // Read before rows.remove, so it is the position of the row being removed.
            int position = segmentModel.getPosition(section, row);
            if (widgetState == KONY_WIDGET_RESTORE) {
                int findFirstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                int findLastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                // Only on-screen rows have a view whose focus needs clearing, and the layout
                // manager is assumed to be a LinearLayoutManager.
                if (position >= findFirstVisibleItemPosition && position <= findLastVisibleItemPosition) {
                    ViewGroup itemView;
                    if (rowData.itemView instanceof RowLayout) {
                        itemView = (RowLayout) rowData.itemView;
                    } else {
                        itemView = (BaseContainer) rowData.itemView;
                    }
                    // Drop the focus of the visible row without notifying its listener.
                    View view = itemView.findFocus();
                    if (view instanceof ScalableEditContainer.EditView) {
                        ScalableEditContainer.EditView editView = (ScalableEditContainer.EditView) view;
                        // The listener is detached only for the clearFocus call and then put back,
                        // so the EditView keeps it for later binds.
                        View.OnFocusChangeListener onFocusChangeListener = editView.getOnFocusChangeListener();
                        itemView.setDescendantFocusability(393216);
                        editView.setOnFocusChangeListener(null);
                        editView.clearFocus();
                        editView.setOnFocusChangeListener(onFocusChangeListener);
                        itemView.setDescendantFocusability(262144);
                    } else if (view != null) {
                        itemView.setDescendantFocusability(393216);
                        view.clearFocus();
                        itemView.setDescendantFocusability(262144);
                    }
                }
            }
            Object removed = rows.remove(row);
            if (removed != null) {
                if (segmentModel.selectedRow == removed) {
                    segmentModel.selectedRow = null;
                }
            } else {
                position = -1;
            }
            // Removing the focused row clears the focus, and removing an earlier row moves it up
            // one. Example: focusedRow 5, remove row 2, giving 4.
            if (adjustFocus && position != -1 && segmentModel.focusedSection == section) {
                if (segmentModel.focusedRow == row) {
                    segmentModel.focusedRow = -1;
                    segmentModel.focusedSection = -1;
                } else if (segmentModel.focusedRow > row) {
                    segmentModel.focusedRow--;
                }
            }
            return position;
        }
        KonyApplication.getLogger()
                .log(2, "LuaRecyclerSegUI",
                "Invalid index to remove row at: " + row + " in  section " + section + " in segment "
                + super.getTable(ATTR_WIDGET_ID));
        return -1;
    }

    /**
     * The view type is the template's index in viewTypes, so the same template always maps to the
     * same type. The first rowData seen for a new type is kept in rowsByViewType. Example:
     * registry [title, A] and a new template B gives 2.
     */
    private int getViewType(Object template, RowData rowData) {
        int indexOf = viewTypes.indexOf(template);
        if (indexOf == -1) {
            viewTypes.add(template);
            indexOf = viewTypes.size() - 1;
            if (segmentModel != null) {
                segmentModel.rowsByViewType.put(indexOf, rowData);
            }
        }
        return indexOf;
    }

    /**
     * Removes rows from..to inclusive, with to clamped to the list size. Example: 10 rows, from 3,
     * to 20 gives end 10 and removes 7. A from past the size makes subList throw. The adapter is
     * notified here, unlike in removeRowAt.
     */
    private int removeRowRange(Vector<RowItem> rows, int from, int to, int section, LuaTable animation) {
        int size = rows.size();
        int end = to + 1;
        if (end > size) {
            end = size;
        }
        List<RowItem> list = rows.subList(from, end);
        int removedCount = list.size();
        for (int i = 0; i < removedCount; i++) {
            animateRow(list.get(i).rowData, animation);
        }
        if (segmentModel.focusedSection == section) {
            // A focus inside the range is cleared, and one after it moves up by removedCount.
            // Example: focusedRow 8 with rows 2..4 removed becomes 5.
            if (segmentModel.focusedRow >= from && segmentModel.focusedRow < end) {
                segmentModel.focusedSection = -1;
                segmentModel.focusedRow = -1;
            } else if (segmentModel.focusedRow >= end) {
                segmentModel.focusedRow = segmentModel.focusedRow - removedCount;
            }
            if (segmentModel.selectionMode == 1 && RowSectionModel.indexOf(rows, segmentModel.selectedRow) != -1) {
                segmentModel.selectedRow = null;
            }
        }
        // Taken before list.clear so it still gives the first removed row's adapter position. A
        // negative value falls back to a full refresh.
        int position = segmentModel.getPosition(section, from);
        // Clearing the subList view removes those rows from the backing Vector.
        list.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            try {
                if (position >= 0) {
                    adapter.notifyRangeRemoved(position, removedCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return removedCount;
    }

    /**
     * Appends rows and skips empty row tables. It returns the number kept, which sizes the insert
     * notification. Example: 3 tables, one empty, returns 2. Every element must be a LuaTable, or
     * the cast throws.
     */
    private int addRows(Vector rowsData, RowSection section, LuaTable animation) {
        int size = rowsData.size();
        Vector<RowItem> rows = section.rows;
        if (rows == null) {
            rows = new Vector<>(size);
            section.rows = rows;
        }
        int added = 0;
        for (int i = 0; i < size; i++) {
            LuaTable rowTable = (LuaTable) rowsData.elementAt(i);
            if (rowTable.map.size() != 0) {
                RowData rowData = new RowData();
                Hashtable map = rowTable.map;
                GestureWidget template = getRowTemplate(map);
                LuaTable accessibilityConfig = null;
                if (template != null) {
                    accessibilityConfig = getAccessibilityConfig(map, template);
                }
                rowData.viewType = getViewType(template, rowData);
                rowData.templateFactory = template;
                rowData.data = rowTable;
                rowData.accessibilityConfig = accessibilityConfig;
                rowData.metaInfo = getRowMetaInfo(rowTable);
                animateRow(rowData, animation);
                rows.add(new RowItem(rowData));
                added++;
            }
        }
        return added;
    }

    /**
     * The row's own accessibilityConfig takes priority over the template's. Anything that is not a
     * table yields null.
     */
    private static LuaTable getAccessibilityConfig(Hashtable hashtable, GestureWidget template) {
        if (template == null) {
            return null;
        }
        Object o = hashtable.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (o != null && o instanceof LuaTable) {
            return (LuaTable) o;
        }
        Object table = template.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (table != LuaNil.nil && table instanceof LuaTable) {
            return (LuaTable) table;
        }
        return null;
    }

    /**
     * Focus is adjusted before anything else, even when sectionIndex turns out to be out of range.
     */
    private void removeSectionAt(int sectionIndex, Object animationArg, boolean adjustFocus) {
        if (adjustFocus) {
            if (segmentModel.focusedSection == sectionIndex) {
                segmentModel.focusedSection = -1;
                segmentModel.focusedRow = -1;
            } else if (segmentModel.focusedSection > sectionIndex) {
                segmentModel.focusedSection--;
            }
        }
        // With dataMode 0 and no sections built, the edit goes to the stored data table instead. A
        // section is removed there only when the data is sectioned and the index is in range.
        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object table = super.getTable(dataKey);
            if (table != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) table;
                Vector list = dataTable.list;
                if (isSectionData(list, 0) && dataTable.size() > sectionIndex) {
                    list.remove(sectionIndex);
                    super.setTable(dataKey, dataTable);
                }
            }
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            LuaTable animation;
            if (animationArg != null) {
                if (!(animationArg instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                animation = (LuaTable) animationArg;
            } else {
                animation = null;
            }
            // Pending updates are finished before the header position is read, so it matches the
            // adapter.
            finishPendingUpdates();
            int position = segmentModel.getPosition(sectionIndex, -1);
            RowSection section = sections.get(sectionIndex);
            animateSection(section, animation);
            GestureWidget templateFactory = section.header.templateFactory;
            ArrayList<LuaWidget> list;
            if (templateFactory != null && templateFactory != sectionTemplate) {
                list = new ArrayList<>();
                list.add(templateFactory);
                if (attachedWidgets != null) {
                    attachedWidgets.remove(templateFactory);
                }
            } else {
                list = null;
            }
            if (list != null) {
                CommonUtil.releaseTemplates(this, list);
            }
            if (segmentModel.selectionMode == 1 && RowSectionModel.indexOf(section.rows, segmentModel.selectedRow) != -1) {
                segmentModel.selectedRow = null;
            }
            sections.remove(sectionIndex);
            if (widgetState == KONY_WIDGET_RESTORE) {
                // One header item plus the section's rows. Example: 4 rows gives 5 removed items.
                adapter.notifyRangeRemoved(position, section.rows.size() + 1);
            }
        }
    }

    /**
     * Does nothing while resetPropsByType is null. visible is recorded under the isVisible key.
     */
    private void addResetProperty(LuaWidget.SegUIWidgetType widgetType, String property) {
        if (resetPropsByType == null) {
            return;
        }
        HashSet<String> set = resetPropsByType.get(widgetType);
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(property.equals(ATTR_WIDGET_VISIBLE) ? ATTR_WIDGET_ISVISIBLE : property);
        // Put back every time, so a newly created set is stored.
        resetPropsByType.put(widgetType, set);
    }

    /**
     * The new template is put in mode 101 before it is registered. Section templates use 100.
     */
    private void replaceRowTemplate(GestureWidget rowTemplate, GestureWidget oldTemplate) {
        this.rowTemplate = rowTemplate;
        this.rowTemplate.setMode(101);
        if (oldTemplate != null) {
            KonyMain.getInstance().unregisterTemplate(this, oldTemplate);
        }
        KonyMain.getInstance().registerTemplate(this, rowTemplate);
    }

    /**
     * Loops only to fill templateWidgetIds: if the set is empty, prepareWidgetIds runs and the
     * scan repeats, and if it is still empty the method ends with nothing recorded. The continue
     * below moves on to the next widget id, not to another pass of the outer loop.
     */
    private void collectResetProperties(GestureWidget template, Hashtable hashtable) {
        do {
            if (resetPropsByType == null) {
                return;
            }
            Hashtable map = widgetDataMap.map;
            if (!templateWidgetIds.isEmpty()) {
                for (String widgetId : templateWidgetIds) {
                    Object table = template.getTable(widgetId);
                    if (table != null && table != LuaNil.nil) {
                        Object dataKeyOfWidget = map.get(widgetId);
                        LuaWidget widget = (LuaWidget) table;
                        LuaWidget.SegUIWidgetType segUIWidgetType = widget.getSegUIWidgetType();
                        Object widgetData;
                        if (dataKeyOfWidget != null) {
                            widgetData = hashtable.get(dataKeyOfWidget);
                        } else {
                            widgetData = null;
                        }
                        // When the row gives a table for the widget, each of its keys is a
                        // property to reset. Otherwise visible is reset, plus the default property
                        // for widgets other than BOX, FLEX and LINE.
                        if (widgetData instanceof LuaTable) {
                            Enumeration enumeration = ((LuaTable) widgetData).map.keys();
                            while (enumeration.hasMoreElements()) {
                                addResetProperty(segUIWidgetType, ((String) enumeration.nextElement()).intern());
                            }
                            continue;
                        }
                        addResetProperty(segUIWidgetType, ATTR_WIDGET_VISIBLE);
                        if (segUIWidgetType != LuaWidget.SegUIWidgetType.BOX && segUIWidgetType != LuaWidget.SegUIWidgetType.FLEX
                                && segUIWidgetType != LuaWidget.SegUIWidgetType.LINE) {
                            addResetProperty(segUIWidgetType, widget.getWidgetDefaultProperty());
                        }
                    }
                }
                return;
            }
            prepareWidgetIds();
        } while (!templateWidgetIds.isEmpty());
    }

    /**
     * Inserts at row, or appends when row is at or past the end. The adapter is not notified. A
     * template other than the shared rowTemplate is attached first.
     */
    private void addRowAt(LuaTable data, int row, int section, LuaTable animation, boolean adjustFocus) {
        Vector<RowItem> rows = sections.get(section).rows;
        Hashtable map = data.map;
        GestureWidget template = getRowTemplate(map);
        if (template != rowTemplate) {
            CommonUtil.attachTemplate(this, template);
        }
        LuaTable accessibilityConfig = getAccessibilityConfig(map, template);
        RowData rowData = new RowData();
        rowData.viewType = getViewType(template, rowData);
        rowData.templateFactory = template;
        rowData.data = data;
        rowData.accessibilityConfig = accessibilityConfig;
        rowData.metaInfo = getRowMetaInfo(data);
        animateRow(rowData, animation);
        RowItem rowItem = new RowItem(rowData);
        if (row < rows.size()) {
            rows.add(row, rowItem);
        } else {
            rows.add(rowItem);
        }
        // A focus at or after the new row moves down one.
        if (adjustFocus && segmentModel.focusedSection == section && segmentModel.focusedRow >= row) {
            segmentModel.focusedRow++;
        }
    }

    /**
     * Checks run in this order: a negative index is logged and ignored, then a missing
     * widgetDataMap throws 9999, then an unbuilt dataMode 0 segment has the data merged into its
     * stored table.
     */
    private void addSectionsAt(LuaTable data, int sectionIndex, Object animationArg, boolean adjustFocus) {
        int zero = 0;
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object table = super.getTable(dataKey);
            LuaTable dataTable;
            if (table != LuaNil.nil) {
                dataTable = (LuaTable) table;
            } else {
                dataTable = new LuaTable();
            }
            Vector list = dataTable.list;
            Vector newList = data.list;
            if (newList.size() != 0) {
                // Sectioned and non-sectioned data cannot be mixed, so this throws when either
                // side is not section data. An index past the end appends.
                if (list.size() != 0 && (!isSectionData(list, 0) || !isSectionData(newList, 0))) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID)
                            + "' is invalid if it is already set with data having no sections", 9999);
                }
                if (list.size() <= sectionIndex) {
                    list.addAll(newList);
                } else {
                    list.addAll(sectionIndex, newList);
                }
                super.setTable(dataKey, dataTable);
            }
            return;
        }
        if (!segmentModel.hasSections && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections", 9999);
        }
        LuaTable animation = null;
        if (animationArg != null) {
            if (!(animationArg instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
            animation = (LuaTable) animationArg;
        }
        // Must run before addSections, because collectResetProperties reads templateWidgetIds.
        prepareWidgetIds();
        segmentModel.hasSections = true;
        int size;
        // The count before addSections marks where the templates added by this call begin.
        if (attachedWidgets != null) {
            size = attachedWidgets.size();
        } else {
            size = 0;
        }
        addSections(data.list, sectionIndex, animation);
        // Attach only the templates added by this call.
        if (size != (attachedWidgets != null ? attachedWidgets.size() : zero) && attachedWidgets != null && !attachedWidgets.isEmpty()) {
            CommonUtil.attachTemplates(this, new ArrayList<LuaWidget>(attachedWidgets.subList(size, attachedWidgets.size())));
        }
        // A focus at or after the insert point moves down by the number of sections passed in.
        // Example: focusedSection 3 with 2 sections added at 1 becomes 5.
        if (adjustFocus && segmentModel.focusedSection >= sectionIndex) {
            segmentModel.focusedSection = segmentModel.focusedSection + data.list.size();
        }
    }

    /**
     * Each index table needs both a section and a row, with -1 meaning missing. intValue
     * truncates, so 2.7 gives 2. An id matches the row's root widget case-insensitively. A child
     * is kept only when the row has a view and the child is flex-parented or a FlexContainer2.
     */
    private void collectWidgets(LuaTable indices, LuaTable widgetIds, Vector<Object> vector) {
        int size = indices.list.size();
        for (int i = 0; i < size; i++) {
            Object o = indices.list.get(i);
            if (o instanceof LuaTable) {
                LuaTable indexTable = (LuaTable) o;
                Object sectionValue = CommonUtil.convertType(indexTable.getTable(sectionIndexKey), 1);
                int sectionIndex;
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                } else {
                    sectionIndex = -1;
                }
                Object rowValue = CommonUtil.convertType(indexTable.getTable(rowIndexKey), 1);
                int rowIndex;
                if (rowValue != null) {
                    rowIndex = ((Double) rowValue).intValue();
                } else {
                    rowIndex = -1;
                }
                if (sectionIndex != -1 && rowIndex != -1) {
                    AnimatableHolderBase.AnimatableViewHolder holder = getViewHolder(sectionIndex, rowIndex);
                    if (holder != null) {
                        int idCount = widgetIds.list.size();
                        for (int j = 0; j < idCount; j++) {
                            Object idValue = CommonUtil.convertType(widgetIds.list.get(j), 2);
                            if (idValue != null) {
                                String s = holder.widget.getTable("id").toString();
                                String widgetId = (String) idValue;
                                LuaWidget widget;
                                if (s.equalsIgnoreCase(widgetId)) {
                                    widget = holder.widget;
                                } else {
                                    widget = holder.widget.getChildWidget(widgetId);
                                    if (widget == null || holder.itemView == null
                                            || !widget.isParentTypeFlex() && !(widget instanceof FlexContainer2)) {
                                        continue;
                                    }
                                }
                                vector.add(widget);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the section index is required. A missing row is passed as -1, and each holder is added
     * at most once.
     */
    private void collectFlexHolders(LuaTable indices, Vector<Object> vector) {
        int size = indices.list.size();
        for (int i = 0; i < size; i++) {
            Object o = indices.list.get(i);
            if (o instanceof LuaTable) {
                LuaTable indexTable = (LuaTable) o;
                Object sectionValue = CommonUtil.convertType(indexTable.getTable(sectionIndexKey), 1);
                int sectionIndex;
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                } else {
                    sectionIndex = -1;
                }
                Object rowValue = CommonUtil.convertType(indexTable.getTable(rowIndexKey), 1);
                int rowIndex = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (sectionIndex != -1) {
                    AnimatableHolderBase.AnimatableViewHolder holder = getViewHolder(sectionIndex, rowIndex);
                    if (holder != null && !vector.contains(holder) && holder.widget instanceof FlexContainer2 && holder.itemView != null) {
                        vector.add(holder);
                    }
                }
            }
        }
    }

    /**
     * Works out the adapter position where the new items start. With sectionIndex -1 or past the
     * end, the sections are appended. Otherwise the insert point follows the last row of the
     * section before sectionIndex. With no sections, or sectionIndex 0, it follows the
     * headerItems. Example: 3 sections, sectionIndex 1 gives lastSection 0 and insertPosition =
     * getPosition(0, lastRow of section 0) + 1.
     */
    private void addSections(Vector sectionsData, int sectionIndex, LuaTable animation) {
        int size = sectionsData.size();
        sections.ensureCapacity(size);
        int insertPosition;
        if (headerItems != null) {
            insertPosition = headerItems.size();
        } else {
            insertPosition = 0;
        }
        int lastSection = sections.size();
        if (lastSection > 0) {
            int noRow = -1;
            if (sectionIndex != -1 && sectionIndex < lastSection) {
                lastSection = sectionIndex - 1;
            } else {
                lastSection--;
                sectionIndex = lastSection + 1;
            }
            if (lastSection >= 0) {
                RowSection section = sections.get(lastSection);
                // A section whose rows are null uses row -1, so the insert follows that section's
                // header position.
                int lastRow = section.rows != null ? section.rows.size() - 1 : noRow;
                insertPosition = segmentModel.getPosition(lastSection, lastRow) + 1;
            }
        } else {
            sectionIndex = lastSection;
        }
        if (insertPosition < 0) {
            insertPosition = 0;
        }
        int i = 0;
        int insertedCount = 0;
        while (i < size) {
            LuaTable sectionTable = (LuaTable) sectionsData.elementAt(i);
            if (sectionTable.list.size() != 0) {
                Object header = sectionTable.list.get(0);
                boolean isTitle = header instanceof String;
                RowSection section;
                // An empty or non-table, non-string header gives a section without header data.
                if (!isTitle && (!(header instanceof LuaTable) || ((LuaTable) header).map.size() <= 0)) {
                    section = new RowSection();
                } else {
                    RowData rowData = new RowData();
                    int viewType;
                    LuaTable accessibilityConfig;
                    if (isTitle) {
                        viewType = getViewType("title", rowData);
                        Object o1;
                        if (sectionTable.list.size() > 2 && (o1 = sectionTable.list.get(2)) instanceof LuaTable) {
                            accessibilityConfig = (LuaTable) o1;
                        } else {
                            accessibilityConfig = null;
                        }
                        insertedCount++;
                    } else if (header instanceof LuaTable) {
                        LuaTable headerTable = (LuaTable) header;
                        if (headerTable.map.size() > 0) {
                            Hashtable map = headerTable.map;
                            Object templateValue = map.get("template");
                            // A template name is resolved and written back into the header map.
                            if (templateValue instanceof String) {
                                templateValue = resolveTemplate(templateValue);
                                map.put("template", templateValue);
                            }
                            GestureWidget template;
                            // A template other than sectionTemplate is tracked in attachedWidgets,
                            // put in mode 100 and prepared. Any other value falls back to
                            // sectionTemplate.
                            if (templateValue != LuaNil.nil && templateValue != null && templateValue instanceof GestureWidget && templateValue != sectionTemplate) {
                                if (attachedWidgets == null) {
                                    attachedWidgets = new ArrayList<>();
                                }
                                template = (GestureWidget) templateValue;
                                attachedWidgets.add(template);
                                template.setMode(100);
                                prepareTemplate(template);
                            } else {
                                template = sectionTemplate;
                            }
                            if (resetPropsByType != null && template != null) {
                                collectResetProperties(template, map);
                            }
                            accessibilityConfig = getAccessibilityConfig(map, template);
                            viewType = getViewType(template, rowData);
                            rowData.templateFactory = template;
                            insertedCount++;
                        } else {
                            viewType = 0;
                            accessibilityConfig = null;
                        }
                    } else {
                        viewType = 0;
                        accessibilityConfig = null;
                    }
                    rowData.isHeader = true;
                    rowData.data = header;
                    rowData.viewType = viewType;
                    RowMetaInfo metaInfo;
                    if (!(header instanceof LuaTable)) {
                        metaInfo = null;
                    } else {
                        LuaTable headerTable = (LuaTable) header;
                        // metainfo is looked up first, then metaInfo, and a non-table value
                        // throws.
                        Object metaInfoValue = headerTable.getTable("metainfo");
                        if (metaInfoValue == LuaNil.nil) {
                            metaInfoValue = headerTable.getTable("metaInfo");
                        }
                        DrawableSource skin;
                        if (metaInfoValue != LuaNil.nil && metaInfoValue != null) {
                            if (!(metaInfoValue instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            metaInfo = new RowMetaInfo();
                            LuaTable metaInfoTable = (LuaTable) metaInfoValue;
                            Object skinValue = metaInfoTable.getTable("skin");
                            skin = skinValue != LuaNil.nil ? SkinUtil.resolveSkin(skinValue) : getSectionSkin(metaInfoTable);
                        } else {
                            skin = getSectionSkin(headerTable);
                            metaInfo = new RowMetaInfo();
                        }
                        metaInfo.skin = skin;
                    }
                    rowData.metaInfo = metaInfo;
                    rowData.accessibilityConfig = accessibilityConfig;
                    animateRow(rowData, animation);
                    section = new RowSection(rowData);
                }
                // Every non-empty section table needs a second element; with only one, get(1)
                // throws.
                Object rowsValue = sectionTable.list.get(1);
                if (rowsValue != null) {
                    insertedCount += addRows(((LuaTable) rowsValue).list, section, animation);
                }
                sections.add(sectionIndex, section);
            }
            i++;
            sectionIndex++;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (animateEnabled) {
                prepareAnimations();
                runAnimations();
            }
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) this.mLayoutManager;
            // When item 0 is fully visible, the list is scrolled back to the top, offset by the
            // divider height, so the inserted items show from the start.
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                mLayoutManager.scrollToPositionWithOffset(0, divider.getDividerHeight());
            }
            try {
                // insertedCount counts titled or templated headers plus the rows addRows kept.
                // Example: 2 titled sections of 3 rows each give 8.
                adapter.notifyItemRangeInserted(insertPosition, insertedCount);
                return;
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                return;
            }
        }
    }
}
