package app.segment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowSource;
import com.solvavo.api.ui.TemplateChildWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Segment widget shown through a RecyclerView. Calls from Lua pass 1-based section and row
 * indices, which are turned into zero-based ones here. segmentModel maps each section/row pair to
 * one flat adapter position that also counts header and footer rows.
 */
public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {

  private static String heightModeKey;
  private static String sectionsDataKey;
  /**
   * Set to 1 by removeRow and setRowsData, and to 0 by insertRow and addSectionAt.
   */
  private int updateMode;
  private ArrayList<LuaWidget> attachedWidgets;
  SegmentRecyclerView recyclerView;
  RowSectionModel segmentModel;
  Vector<RowData> headerItems;
  private Vector<RowData> footerItems;
  private int dataMode;
  private CollectionView.StickyHeaderAdapter dragCallback;
  SegmentAdapter adapter;
  RecyclerView.LayoutManager mLayoutManager;
  DividerDecoration divider;
  boolean hasHeaderView;
  boolean hasFooterView;
  private Vector<RowSection> sections;
  private GestureWidget headerWidget;
  private GestureWidget footerWidget;
  private Map<LuaWidget.WidgetType, HashSet<String>> resetPropsByType;

  /**
   * With no sections yet, the raw path is stored unchanged as the property. With sections, a
   * non-empty path must hold at least two numbers (section, row). An out-of-range path is ignored
   * and the previous selection is kept. A null path clears the selection.
   */
  private void setSelectionTable(final LuaTable selectedPath, Object callback) {
    if (sections == null || sections.size() <= 0) {
      super.setTable(callback, selectedPath);
      return;
    }
    if (selectedPath != null) {
      Vector list = selectedPath.list;
      if (!list.isEmpty()) {
        int sectionIdx = LuaUtils.toZeroBasedIndex(((Double) list.get(0)).intValue(), 0);
        int rowIdx = LuaUtils.toZeroBasedIndex(((Double) list.get(1)).intValue(), 0);
        if (sectionIdx >= sections.size() || rowIdx >= sections.get(sectionIdx).entries.size()) {
          return;
        }
        segmentModel.selectedSection = sectionIdx;
        segmentModel.selectedRow = rowIdx;
      }
    } else {
      if (segmentModel.initialIndex == 2) {
        resetRowState(1);
      }
      segmentModel.selectedSection = -1;
      segmentModel.selectedRow = -1;
    }
    // Unmark the old focused row before marking the new one, so only one row carries the selected
    // flag.
    if (adapter != null && segmentModel.focusedRow != null) {
      segmentModel.focusedRow.selected = false;
      notifySelectionChanged();
    }
    int flatPos = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
    if (flatPos != -1) {
      RowData row = segmentModel.getRowByIndex(flatPos);
      row.selected = true;
      segmentModel.focusedRow = row;
      notifySelectionChanged();
    }
    // The property is reset to nil because the selection now lives in segmentModel.
    // getSelectedPath rebuilds it from there.
    super.setTable(callback, LuaNil.nil);
  }

  /**
   * A null path clears the indices without redrawing anything. initialIndex 0 goes through
   * setSelectionTable. In other modes rows are marked via focusedRow only. The old row is unmarked
   * only when initialIndex is 1, so with 2 several rows can stay selected.
   */
  private void setSelectionTableChecked(final LuaTable argVal, Object alValue) {
    if (sections == null || sections.size() <= 0) {
      super.setTable(alValue, argVal);
      return;
    }
    if (argVal == null) {
      if (segmentModel.initialIndex == 2) {
        resetRowState(1);
      }
      segmentModel.selectedSection = -1;
      segmentModel.selectedRow = -1;
      return;
    }
    if (segmentModel.initialIndex == 0) {
      setSelectionTable(argVal, alValue);
      return;
    }
    Vector list = argVal.list;
    int sectionIdx, rowIdx;
    if (!list.isEmpty()) {
      sectionIdx = LuaUtils.toZeroBasedIndex(((Double) list.get(0)).intValue(), 0);
      rowIdx = LuaUtils.toZeroBasedIndex(((Double) list.get(1)).intValue(), 0);
      if (sectionIdx >= sections.size() || rowIdx >= sections.get(sectionIdx).entries.size()) {
        return;
      }
    } else {
      // An empty path gives -1/-1, so no row gets marked below.
      rowIdx = -1;
      sectionIdx = -1;
    }
    if (segmentModel.initialIndex == 1 && adapter != null && segmentModel.focusedRow != null) {
      segmentModel.focusedRow.selected = false;
      notifySelectionChanged();
    }
    int flatPos = segmentModel.getFlatPosition(sectionIdx, rowIdx);
    if (flatPos != -1) {
      RowData row = segmentModel.getRowByIndex(flatPos);
      row.selected = true;
      segmentModel.focusedRow = row;
      notifySelectionChanged();
    }
    super.setTable(alValue, LuaNil.nil);
  }

  /**
   * A string template is resolved once and written back into the row table, so later lookups see
   * the widget. Anything that is not a GestureWidget falls back to footerWidget. footerWidget
   * itself is never added to attachedWidgets.
   */
  private GestureWidget addTemplate(final Hashtable hashtable) {
    Object template = hashtable.get("template");
    if (template instanceof String) {
      hashtable.put("template", template = getCachedValue(template));
    }
    if (template == LuaNil.nil || template == null || !(template instanceof GestureWidget) || template == footerWidget) {
      template = footerWidget;
    } else {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }
      final GestureWidget widget = (GestureWidget) template;
      attachedWidgets.add(widget);
      widget.setMode(101);
      collectWidgetIds(widget);
    }
    // resetPropsByType exists only after initSegmentState, so template properties are not
    // collected before that.
    if (resetPropsByType != null && template != null) {
      collectWidgetProperties((GestureWidget) template, hashtable);
    }
    return (GestureWidget) template;
  }

  /**
   * The scroll is posted so it runs after the adapter has laid out the restored selection.
   */
  private void setTableAndRestore(final Object o, final Object o2) {
    setSelectionTable((o != LuaNil.nil) ? ((LuaTable) o) : null, o2);
    if (widgetState == KONY_WIDGET_RESTORE) {
      final int flatPos = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
      if (flatPos != -1) {
        recyclerView.post(new ScrollToOffsetTask(this, flatPos));
      }
    }
  }

  /**
   * Marks every TemplateChildWidget at any depth under a template as being inside a template.
   */
  final void applyToNestedChildren(final LuaWidget luaWidget) {
    if (luaWidget instanceof GestureWidget) {
      final ArrayList<LuaWidget> children = ((GestureWidget) luaWidget).children;
      for (int size = children.size(), i = 0; i < size; ++i) {
        final LuaWidget luaWidget2 = children.get(i);
        if (luaWidget2 instanceof TemplateChildWidget) {
          luaWidget2.setTable(TemplateChildWidget.ATTR_IN_TEMPLATE, true);
        }
        if (luaWidget2 instanceof GestureWidget) {
          applyToNestedChildren(luaWidget2);
        }
      }
    }
  }

  private void initSegmentState() {
    segmentModel = new RowSectionModel(sections);
    resetPropsByType = new HashMap<LuaWidget.WidgetType, HashSet<String>>();
    dataMode = 0;
  }

  /**
   * List mode is switched on only when the first entry of the stored table is 1.
   */
  private void applyStoredFlag() {
    final Object table = super.getTable(RecyclerSegUI.heightModeKey);
    if (table != LuaNil.nil) {
      final Object h = LuaUtils.getListValue(table, 1);
      if (h != null && 1 == ((Double) h).intValue()) {
        setListMode(true);
      }
    }
  }

  /**
   * Redraws the focused row by turning its flat index back into a section and row. Nothing is
   * redrawn when no such pair is found.
   */
  private void scrollToSelected() {
    try {
      final int d1 = segmentModel.indexOfItem(segmentModel.focusedRow);
      final int[] sectionIndex = segmentModel.toSectionIndex(d1);
      if (sectionIndex != null) {
        adapter.notifyRowsUpdated(sectionIndex[0], sectionIndex[1], 1);
      }
    } catch (IllegalStateException ex) {
      KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
    }
  }

  /**
   * When initialIndex is 2 every row state is reset. Otherwise this only acts when a section and
   * row are selected.
   */
  private void clearSelection() {
    if (segmentModel.initialIndex == 2) {
      resetRowState(1);
    } else if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
      if (segmentModel.initialIndex == 1) {
        segmentModel.getRowByIndex(segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow)).selected = false;
      }
      // Notify before focusedRow is cleared, because notifySelectionChanged looks up the index of
      // focusedRow.
      notifySelectionChanged();
      segmentModel.focusedRow = null;
      segmentModel.selectedSection = -1;
      segmentModel.selectedRow = -1;
    }
  }

  /**
   * Only the shown widget is redrawn. The change is posted so it runs outside the current layout
   * or scroll pass.
   */
  private void notifySelectionChanged() {
    if (widgetState == KONY_WIDGET_RESTORE) {
      final int d1 = segmentModel.indexOfItem(segmentModel.focusedRow);
      recyclerView.post(new ItemChangedTask(this, d1));
    }
  }

  /**
   * reloadData comes first so the adapter's counts match the model before the full rebind.
   */
  final void refreshRows() {
    try {
      if (adapter != null) {
        adapter.reloadData();
        adapter.notifyDataSetChanged();
      }
    } catch (IllegalStateException ex) {
      KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
    }
  }

  private void releaseTemplates() {
    if (footerWidget != null) {
      collectWidgetIds(footerWidget);
    }
    if (headerWidget != null) {
      collectWidgetIds(headerWidget);
    }
  }

  /**
   * The header row was inserted at index 0 and the footer row appended at the end, so those are
   * the slots removed here.
   */
  private void removeHeaderFooter() {
    if (hasHeaderView && headerItems != null && headerItems.size() > 0) {
      headerItems.remove(0);
    }
    if (hasFooterView && footerItems != null && footerItems.size() > 0) {
      footerItems.remove(footerItems.size() - 1);
    }
  }

  private LuaTable getSelectedPath() {
    if (segmentModel.selectedSection == -1 || segmentModel.selectedRow == -1) {
      return null;
    }
    final LuaTable luaTable = new LuaTable(2, 0);
    luaTable.add(LuaUtils.toOneBasedIndex(segmentModel.selectedSection));
    luaTable.add(LuaUtils.toOneBasedIndex(segmentModel.selectedRow));
    return luaTable;
  }

  /**
   * Result shape is {{section, {row, ...}}, ...}, all 1-based. Sections with no selected row are
   * left out, and null means nothing is selected. For example, rows 0 and 2 of section 1 selected
   * give {{2, {1, 3}}}. When initialIndex is 2 the rows' selected flags are read; otherwise the
   * single selectedSection/selectedRow is used.
   */
  private LuaTable getSelectedSections() {
    LuaTable luaTable = null;
    if (segmentModel.initialIndex == 2) {
      final int size = sections.size();
      if (sections != null && size > 0) {
        for (int i = 0; i < size; ++i) {
          final Vector<RowEntry> entries = sections.get(i).entries;
          LuaTable luaTable2 = null;
          for (int size2 = entries.size(), j = 0; j < size2; ++j) {
            if (entries.get(j).row.selected) {
              if (luaTable2 == null) {
                luaTable2 = new LuaTable(1, 0);
              }
              luaTable2.add(LuaUtils.toOneBasedIndex(j));
            }
          }
          if (luaTable2 != null) {
            if (luaTable == null) {
              luaTable = new LuaTable(1, 0);
            }
            final LuaTable luaTable3 = new LuaTable(2, 0);
            luaTable3.add(LuaUtils.toOneBasedIndex(i));
            luaTable3.add(luaTable2);
            luaTable.add(luaTable3);
          }
        }
      }
    } else if ((segmentModel.initialIndex == 1 || segmentModel.initialIndex == 0) && segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
      luaTable = new LuaTable(1, 0);
      final LuaTable luaTable4 = new LuaTable(2, 0);
      luaTable4.add(LuaUtils.toOneBasedIndex(segmentModel.selectedSection));
      final LuaTable luaTable5 = new LuaTable(1, 0);
      luaTable5.add(LuaUtils.toOneBasedIndex(segmentModel.selectedRow));
      luaTable4.add(luaTable5);
      luaTable.add(luaTable4);
    }
    return luaTable;
  }

  /**
   * Returns the raw data tables of the selected rows in section order, then row order, or null
   * when nothing is selected.
   */
  private LuaTable getSelectedData() {
    LuaTable luaTable4;
    if (segmentModel.initialIndex == 0 || segmentModel.initialIndex == 1) {
      if (segmentModel.selectedSection == -1 || segmentModel.selectedRow == -1) {
        return null;
      }
      final RowData row = sections.get(segmentModel.selectedSection).entries.get(segmentModel.selectedRow).row;
      luaTable4 = new LuaTable(1, 0);
      luaTable4.add((LuaTable) row.rawData);
    } else {
      final LuaTable selectedSections = getSelectedSections();
      if (selectedSections == null) {
        return null;
      }
      final Vector list = selectedSections.list;
      final int size = list.size();
      if (size <= 0) {
        return null;
      }
      luaTable4 = new LuaTable(1, 0);
      for (int i = 0; i < size; ++i) {
        final int intValue = ((Double) ((LuaTable) list.get(i)).list.get(0)).intValue();
        final Vector list2 = ((LuaTable) ((LuaTable) list.get(i)).list.get(1)).list;
        for (int size2 = ((LuaTable) ((LuaTable) list.get(i)).list.get(1)).size(), j = 0; j < size2; ++j) {
          final int intValue2 = ((Double) list2.get(j)).intValue();
          luaTable4.add(segmentModel.getRowByIndex(segmentModel.getFlatPosition(intValue, intValue2)).rawData);
        }
      }
    }
    return luaTable4;
  }

  private void detachAdapter() {
    recyclerView.resetStickyState();
    recyclerView.setStickyHeaderAdapter((CollectionView.StickyHeaderAdapter) null);
    dragCallback = null;
  }

  private void attachAdapter() {
    if (dragCallback == null) {
      dragCallback = new RowViewFactory(this);
    }
    recyclerView.setStickyHeaderAdapter(dragCallback);
    recyclerView.addOnScrollListener(recyclerView.scrollListener);
  }

  /**
   * The header row goes in front of any earlier header rows and is handed to the model as pinned
   * rows, so flat positions shift by one.
   */
  private void addHeaderView() {
    final View headerView = recyclerView.getHeaderView();
    if (headerView != null) {
      final RowData rowData = new RowData();
      final int registerRowKey = registerRowKey(headerView, rowData);
      rowData.expanded = true;
      rowData.rawData = null;
      rowData.rowType = registerRowKey;
      if (headerItems == null) {
        headerItems = new Vector<>();
      }
      headerItems.add(0, rowData);
      if (segmentModel != null) {
        segmentModel.setPinnedRows(headerItems);
      }
      recyclerView.onHeaderViewAdded();
    }
  }

  /**
   * The footer row is appended after earlier footer rows and handed to the model as trailing rows.
   */
  private void addFooterView() {
    final View footerView = recyclerView.getFooterView();
    if (footerView != null) {
      final RowData rowData = new RowData();
      final int registerRowKey = registerRowKey(footerView, rowData);
      rowData.dirty = true;
      rowData.rawData = null;
      rowData.rowType = registerRowKey;
      if (footerItems == null) {
        footerItems = new Vector<RowData>();
      }
      footerItems.add(footerItems.size(), rowData);
      if (segmentModel != null) {
        segmentModel.setTrailingRows(footerItems);
      }
      recyclerView.onFooterViewAdded();
    }
  }

  private void clearFocusSafely() {
    if (widgetState == KONY_WIDGET_RESTORE) {
      final View focus = recyclerView.findFocus();
      if (focus != null) {
        // block descendant focus while clearing so focus does not jump to another row
        recyclerView.setDescendantFocusability(393216);
        focus.clearFocus();
        if (KonyMain.getActivityContext() != null) {
          KonyMain.getActivityContext().hideKeyboard();
        }
        // Focusability is restored only after focus is cleared, so no other row grabs focus in
        // between.
        recyclerView.setDescendantFocusability(262144);
      }
    }
  }

  /**
   * Builds {x, y, rowPosition}, where y is the height of every row above the first visible one,
   * each counted with one divider, plus how far that row is scrolled off the top. For example, 3
   * rows of 100px with a 2px divider and a first child top of -40 give y = 3*102 + 40 = 346. Rows
   * without a templateFactory add nothing. x is always 0.
   */
  private LuaTable getScrollPosition() {
    // Returns null while backed up, before the view or layout manager exists, or when no item is
    // visible.
    if (widgetState == KONY_WIDGET_BACKUP || recyclerView == null || mLayoutManager == null) {
      return null;
    }
    final int firstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
    if (firstVisibleItemPosition == -1) {
      return null;
    }
    final View childAt = ((LinearLayoutManager) mLayoutManager).getChildAt(0);
    int offsetY;
    if (firstVisibleItemPosition > 0) {
      // sum the heights of the rows above the first visible one
      int dividerHeight = 0;
      if (sections != null && !sections.isEmpty()) {
        final int itemCount = adapter.getItemCount();
        if (firstVisibleItemPosition < 0 && firstVisibleItemPosition >= itemCount) {
          dividerHeight = 0;
        } else {
          for (int i = 0; i < firstVisibleItemPosition; ++i) {
            final RowData rowByIndex = segmentModel.getRowByIndex(i);
            if (rowByIndex != null && rowByIndex.templateFactory != null) {
              dividerHeight += measureRowHeight(rowByIndex) + divider.getDividerHeight();
            }
          }
        }
      }
      offsetY = dividerHeight + Math.abs(childAt.getTop());
    } else {
      offsetY = Math.abs(childAt.getTop());
    }
    final LuaTable luaTable = new LuaTable(2, 0);
    luaTable.setTable("x", LuaUtils.toLuaNumber(0));
    luaTable.setTable("y", LuaUtils.toLuaNumber(offsetY));
    luaTable.setTable("rowPosition", getRowPosition());
    return luaTable;
  }

  private RowSource createRowSource() {
    return new SegmentDataProvider();
  }

  private RowListener createRowListener() {
    return new SegmentEventListener();
  }

  /**
   * Returns null for an invalid position, and also when the row's view is currently bound to a
   * different adapter position because it was recycled.
   */
  private AnimatableHolderBase.AnimatableViewHolder getViewHolder(final int section, final int row) {
    final int flatPosition = segmentModel.getFlatPosition(section, row);
    AnimatableHolderBase.AnimatableViewHolder animatableViewHolder = null;
    if (flatPosition < 0) {
      return null;
    }
    final RowData rowByIndex = segmentModel.getRowByIndex(flatPosition);
    if (rowByIndex != null && rowByIndex.itemView != null && (animatableViewHolder = (AnimatableHolderBase.AnimatableViewHolder) rowByIndex.itemView.getTag()).getAdapterPosition() != flatPosition) {
      return null;
    }
    return animatableViewHolder;
  }

  /**
   * Negative indices after conversion are logged and ignored.
   */
  @Override
  public final void removeRow(final int rowIndex, final int sectionIndex, final Object o) {
    updateMode = 1;
    final int row = LuaUtils.toZeroBasedIndex(rowIndex, 0);
    if (row < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    final int section = LuaUtils.toZeroBasedIndex(sectionIndex, 0);
    if (section < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    LuaTable luaTable = null;
    // When isSectionEmpty reports false, the stored list is treated as flat rows and only section
    // 0 is accepted. Otherwise each entry is a section whose rows sit in its second element.
    if (dataMode == 0 && sections.size() == 0) {
      // nothing rendered yet: edit the stored data table directly
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
      final Object table = super.getTable(RecyclerSegUI.sectionsDataKey);
      if (table == LuaNil.nil) {
        return;
      }
      final LuaTable luaTable2 = (LuaTable) table;
      final Vector list = luaTable2.list;
      if (!isSectionEmpty(list, 0)) {
        if (section != 0) {
          KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
          return;
        }
        if (list.size() > row) {
          list.remove(row);
          super.setTable(RecyclerSegUI.sectionsDataKey, luaTable2);
          return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in  section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return;
      } else if (list.size() > section) {
        final Vector list2 = ((LuaTable) ((LuaTable) list.get(section)).list.get(1)).list;
        if (list2.size() > row) {
          list2.remove(row);
          super.setTable(RecyclerSegUI.sectionsDataKey, luaTable2);
          return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in  section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return;
      } else {
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return;
      }
    }
    if (o != null) {
      if (!(o instanceof LuaTable)) {
        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
      }
      luaTable = (LuaTable) o;
    }
    if (section < sections.size()) {
      final int removedPosition = removeRowData(row, section, luaTable, true);
      // The adapter is told only while the widget is shown and only when a row was really removed
      // (position >= 0).
      if (widgetState == KONY_WIDGET_RESTORE && removedPosition >= 0) {
        adapter.notifyRowsRemoved(removedPosition, 1);
        return;
      }
      return;
    }
    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
  }

  @Override
  public final void insertRow(final LuaTable luaTable, final int rowIndex, final int sectionIndex, final Object o) {
    updateMode = 0;
    final int row = LuaUtils.toZeroBasedIndex(rowIndex, 0);
    if (row < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    final int section = LuaUtils.toZeroBasedIndex(sectionIndex, 0);
    if (section < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    LuaTable luaTable2 = null;
    // With nothing stored yet, a new data table holding just this row is created.
    if (dataMode == 0 && sections.size() == 0) {
      // nothing rendered yet: edit the stored data table directly
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
      final Object table = super.getTable(RecyclerSegUI.sectionsDataKey);
      if (table == LuaNil.nil) {
        final LuaTable t = new LuaTable();
        t.add(luaTable);
        super.setTable(RecyclerSegUI.sectionsDataKey, t);
        return;
      }
      final LuaTable luaTable3 = (LuaTable) table;
      final Vector list = luaTable3.list;
      if (!isSectionEmpty(list, 0)) {
        if (section != 0) {
          KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
          return;
        }
        // An index past the end appends the row, so a 4-row list given row 9 gets it at 4.
        if (list.size() <= row) {
          list.add(luaTable);
        } else {
          list.add(row, luaTable);
        }
        super.setTable(RecyclerSegUI.sectionsDataKey, luaTable3);
        return;
      } else if (list.size() > section) {
        final Vector list2 = ((LuaTable) ((LuaTable) list.get(section)).list.get(1)).list;
        if (list2.size() <= row) {
          list2.add(luaTable);
        } else {
          list2.add(row, luaTable);
        }
        super.setTable(RecyclerSegUI.sectionsDataKey, luaTable3);
        return;
      } else {
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return;
      }
    }
    if (o != null) {
      if (!(o instanceof LuaTable)) {
        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
      }
      luaTable2 = (LuaTable) o;
    }
    releaseTemplates();
    // The first insert into a segment with no sections creates one header-less section to hold it.
    if (sections.size() == 0) {
      final RowSection newSection = new RowSection();
      newSection.entries = new Vector<>();
      sections.add(newSection);
      segmentModel.hasHeaders = false;
    }
    if (section < sections.size()) {
      // The row index is clamped to the section size. For example, row 9 in a 4-row section
      // inserts at 4.
      int insertAt = sections.get(section).entries.size();
      if (row < insertAt) {
        insertAt = row;
      }
      addRow(luaTable, insertAt, section, luaTable2, true);
      if (widgetState == KONY_WIDGET_RESTORE) {
        // When there are no headers and the top row is fully visible, the list stays at the top,
        // offset by one divider, while the new row is inserted.
        if (!segmentModel.hasHeaders && ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
          ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, divider.getDividerHeight());
        }
        adapter.notifyRowsInserted(section, insertAt, 1);
        return;
      }
      return;
    }
    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
  }

  @Override
  public final void addSectionAt(final LuaTable luaTable, final int sectionIndex, final Object o) {
    updateMode = 0;
    insertSectionData(luaTable, sectionIndex, o, true);
  }

  @Override
  public final void setRowsData(final Object o) {
    updateMode = 1;
    addAllSegments(o);
    // Rows are re-rendered only while the widget is shown. Otherwise only the data is replaced.
    if (widgetState == KONY_WIDGET_RESTORE) {
      refreshRows();
    }
  }

  /**
   * Uses the row's own template, else headerWidget. Returns null when neither exists or the
   * template has no skin.
   */
  protected final DrawableSource getRowSkin(final LuaTable luaTable) {
    final Object value = luaTable.map.get("template");
    GestureWidget gestureWidget;
    if (value != null) {
      gestureWidget = (GestureWidget) value;
    } else {
      gestureWidget = headerWidget;
    }
    if (gestureWidget == null) {
      return null;
    }
    final Object table = gestureWidget.getTable(ATTR_WIDGET_SKIN);
    if (table != LuaNil.nil) {
      return SkinFactory.createSkin(table);
    }
    return null;
  }
}
