package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {
    public static String headerTemplateKey;
    public static String footerTemplateKey;
    public static String rowTemplateKey;
    public static String sectionTemplateKey;
    private static String scrollEnabledKey;
    private static String defaultKey;
    private static String onRowSelectKey;
    private static String enableScrollKey;
    private static String backupTableKey;
    private static String sectionsDataKey;
    private static String backgroundKey;
    private static String defaultSkinKey;
    private static String footerKey;
    private static String focusSkinKey;
    private static String separatorSkinKey;
    private static String controllerKey;
    private static String controllerObjectKey;
    private static String animateKey;
    private static String focusedRowSkinKey;
    private static String rowHeightKey;
    private static String dividerColorKey;
    private static String dividerHeightKey;
    private static String selectedIndexKey;
    private static String rowIndexKey;
    private static String headerDataKey;
    private static String nestedKey;
    private static String dataKeyName;
    private static String rowUpdateKey;
    private static String headerTextKey;
    private static String footerTextKey;
    public static String scrollPositionKey;
    private static String headerTitleKey;
    private static String headerSubtitleKey;
    private static String detailKey;
    private static String footerSubtitleKey;
    private static String headerSkinKey;
    private static String footerSkinKey;

    private int updateMode;
    SegmentRecyclerView recyclerView;
    SegmentModel segmentModel;
    private AdapterState adapterState;
    Vector<RowData> headerItems;
    private Vector<RowData> footerItems;
    private int dataMode;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    DividerDecoration divider;
    private ItemTouchHelper itemTouchHelper;
    private Object callbackFunction;
    private boolean animateEnabled;
    boolean headerTemplateEnabled;
    boolean footerTemplateEnabled;
    boolean headerEnabled;
    boolean footerEnabled;
    private Vector<RowSection> sections;
    private RowAnimator animator;
    private AnimationHelper animationHelper;
    private LayoutHelper layoutHelper;
    private LuaTable templateTable;

    final class RowClickFunction extends Function {
        private RecyclerSegUI owner;

        RowClickFunction() {
            owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(Object[] objects) throws Exception {
            // objects[1] and objects[2] arrive as Integer section and row indexes. The selection
            // is stored in the model even when no click handler is set.
            int section = ((Integer) objects[1]).intValue();
            int row = ((Integer) objects[2]).intValue();
            ((Boolean) objects[3]).booleanValue();
            owner.segmentModel.selectedSection = section;
            owner.segmentModel.selectedRow = row;
            Object cb = RecyclerSegUI.super.getTable(clickEventKey);

            if (cb != LuaNil.nil) {
                if (owner.enableHapticFeedback) {
                    if (owner.Qg != null) {
                        owner.Qg.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
                // The script callback receives the indexes as cached Doubles, the numeric type the
                // rest of this class reads from script values.
                objects[1] = CommonUtil.getCachedDouble(section);
                objects[2] = CommonUtil.getCachedDouble(row);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) cb).execute(objects);
            }

            return null;
        }
    }

    @Override
    public final void onAction(String action) {
        Object cb = super.getTable(action);
        if (cb != LuaNil.nil) {
            try {
                // The handler is not called directly. It is posted with what=1 and this widget
                // under "key0", so it runs when KonyMain.getMainHandler() handles the message. Failures are
                // logged at level 2 and dropped.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) cb;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", this);
                b.putSerializable("hideProgress", true);
                msg.setData(b);
                KonyMain.getMainHandler().sendMessage(msg);
                return;
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
                return;
            }
        }
    }

    @Override
    public final void cleanup() {
        // Once backed up, a repeated cleanup returns here, so each resource is released only once.
        if (alI == KONY_WIDGET_BACKUP) {
            return;
        }

        // Keep the scroll position so that it can be restored later
        LuaTable scrollPosition = getScrollPosition();
        if (scrollPosition != null) {
            super.setTable(backupTableKey, scrollPosition);
        }

        super.cleanup();

        if (recyclerView != null) {
            recyclerView.cleanup();
            layoutHelper = null;
            recyclerView = null;
            animator = null;
            adapterState = null;
            itemTouchHelper = null;
        }

        if (headerItems != null) {
            // Each header and footer template factory is cleaned up before the list is dropped.
            for (RowData rd : headerItems) {
                if (rd.templateFactory != null)
                    rd.templateFactory.cleanup();
            }
            headerItems.clear();
            headerItems = null;
        }
        if (footerItems != null) {
            for (RowData rd : footerItems) {
                if (rd.templateFactory != null)
                    rd.templateFactory.cleanup();
            }
            footerItems.clear();
            footerItems = null;
        }
        // The adapter restore cleanup runs only when leaving the restore state. The widget is
        // always left marked as backed up.
        if (alI == KONY_WIDGET_RESTORE) {
            if (adapter != null) {
                adapter.onRestoreCleanup();
            }
        }
        alI = KONY_WIDGET_BACKUP;
    }

    @Override
    public final void removeSectionAt(int sectionIndex, Object options) {
        // Update mode 1 is recorded before the removal, so the removal runs in that mode.
        updateMode = 1;
        removeSection(sectionIndex, options, true);
    }

    /**
     * Used for adding data to a segment
     */
    @Override
    public final void setData(LuaTable data, Object options) {
        this.updateMode = 2;
        this.updateMode = 2;
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");
        // A segment without a template table rejects data with error 9999 before anything is
        // touched.
        if (templateTable == null || templateTable.map.size() == 0) {
            throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // The segment holds no data yet: only store the table
        if (dataMode == 0 && sections.size() == 0) {
            super.setTable(sectionsDataKey, data);
            return;
        }

        LuaTable rowOptions = null;

        addAllSegments(null);
        if (data != null) {
            Vector seg = data.list;
            // An empty data list returns here, after addAllSegments(null) and before
            // sectionsDataKey is reset.
            if (seg.size() <= 0) {
                return;
            }

            // Whether the segment has headers is decided from the first element of the list alone.
            segmentModel.hasHeaders = isSectionEmpty(seg, 0);

            releaseTemplates();

            if (options != null) {
                // The options must be a LuaTable, otherwise error 11001. This check runs after the
                // templates are released.
                if (options instanceof LuaTable) {
                    rowOptions = (LuaTable) options;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            this.appendRows(seg, rowOptions);
        }
        // The stored data table is cleared because the rows now live in the model.
        super.setTable(sectionsDataKey, LuaNil.nil);
    }

    /**
     * Inserts a row at a given absolute index
     */
    @Override
    public final void addDataAt2(LuaTable data, int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAt()");

        // The array part must be empty. Only the row fields of a single row are accepted.
        if (data.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
                    + "', the data parameter should contain only rows & no section information", 9999);
        }

        if (templateTable == null || templateTable.map.size() == 0) {
            throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
        }

        int index = CommonUtil.adjustIndex(absoluteIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        // Templates are released even when the empty-segment check below then returns.
        releaseTemplates();

        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        // Only reached when dataMode is nonzero. A single header-less section is created so the
        // row has a target.
        if (sections.size() == 0) {
            // Add data when section is absent
            RowSection section = new RowSection();
            section.entries = new Vector<>();
            sections.add(section);
            segmentModel.hasHeaders = false;
        }

        int sectionIndex, rowIndex;
        int positions[] = segmentModel.getSectionPosition(index);
        if (positions != null) {
            sectionIndex = positions[0];
            rowIndex = positions[1];
        } else {
            // Past the end: append to the last section
            sectionIndex = sections.size() - 1;
            rowIndex = sections.get(sectionIndex).entries.size();
        }

        insertRow(data, rowIndex, sectionIndex, null);
    }

    /**
     * Dispatches on reference equality (==), so attr must be the same String instance as the
     * static key; the "enableHapticFeedback" literal matches only an interned string. Nothing is
     * applied once the widget is in the backup state.
     */
    @Override
    protected final void f(Object attr, Object value) {
        if (alI == KONY_WIDGET_BACKUP) {
            return;
        }

        if (attr == sectionsDataKey) {
            // Fixed-height rows use SegmentLayoutManager, with its header view turned on when a
            // header view exists. Otherwise a LinearLayoutManager is used with auto-measure off.
            if (segmentModel.fixedHeight) {
                mLayoutManager = new SegmentLayoutManager(recyclerView);
                if (this.animationHelper != null && this.animationHelper.hasHeaderView()) {
                    ((SegmentLayoutManager) mLayoutManager).setHeaderViewEnabled(true);
                }
            } else {
                mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        } else if (attr == controllerKey || attr == controllerObjectKey) {
            if (segmentModel.fixedHeight) {
                mLayoutManager = new SegmentLayoutManager(recyclerView);
                if (this.animationHelper != null && this.animationHelper.hasHeaderView()) {
                    ((SegmentLayoutManager) mLayoutManager).setHeaderViewEnabled(true);
                }
            } else {
                mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        } else if (attr == nestedKey || attr == rowUpdateKey || attr == headerDataKey) {
            // Nothing to apply for these keys
        } else if (attr == headerTextKey || attr == footerTextKey) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            try {
                // Only initialIndex 0 or 1 takes part in selection sync; any other value just
                // refreshes the rows.
                if (segmentModel.initialIndex == 0 || segmentModel.initialIndex == 1) {
                    int position = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
                    // There is no flat position for the current selection. With initialIndex 1, a
                    // pending focused row is scrolled to and then cleared.
                    if (position == -1) {
                        if (segmentModel.initialIndex == 1 && segmentModel.focusedRow != null) {
                            scrollToSelected();
                            segmentModel.focusedRow = null;
                        }
                    } else {
                        if (value != LuaNil.nil) {
                            LuaTable table = (LuaTable) value;
                            Vector list = table.list;
                            if (table.list.size() == 0) {
                                return;
                            }
                            if (!list.isEmpty()) {
                                Object val = list.get(0);
                                int section, row;
                                // Two accepted shapes, both converted with adjustIndex(..., 0): a
                                // flat {section, row}, or a nested form whose inner row part must
                                // itself be a table.
                                if (val instanceof LuaTable) {
                                    // Nested form: {section, {row}}
                                    Vector vec = ((LuaTable) val).list;
                                    section = CommonUtil.adjustIndex(((Double) vec.get(0)).intValue(), 0);
                                    Object selectRow = vec.get(1);
                                    if (!(selectRow instanceof LuaTable)) {
                                        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid input params");
                                        return;
                                    }
                                    row = CommonUtil.adjustIndex(((Double) ((LuaTable) selectRow).list.get(0)).intValue(), 0);
                                } else {
                                    section = CommonUtil.adjustIndex(((Double) list.get(0)).intValue(), 0);
                                    row = CommonUtil.adjustIndex(((Double) list.get(1)).intValue(), 0);
                                }
                                // Only a pair that matches the current selection goes on to focus,
                                // restyle and scroll; any other pair leaves everything as it is.
                                if (section != segmentModel.selectedSection ||
                                        row != segmentModel.selectedRow) {
                                    return;
                                }
                            }
                        }
                        if (segmentModel.initialIndex == 1 &&
                                segmentModel.indexOfItem(segmentModel.focusedRow) != position) {
                            scrollToSelected();
                            segmentModel.focusedRow = segmentModel.getRowByIndex(segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow));
                        }
                        if (position != -1)
                            adapter.updateRowState(segmentModel.selectedSection, segmentModel.selectedRow, 1);

                        if (value != LuaNil.nil) {
                            ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, divider.getDividerHeight());
                        }
                    }
                } else {
                    refreshRows();
                }
            } catch (IllegalStateException ex) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
            }
        } else if (attr == backgroundKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setBackgroundSkin(null);
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                if (skin == null) {
                    recyclerView.setBackgroundSkin(null);
                } else {
                    recyclerView.setBackgroundSkin(skin);
                }
            }
        } else if (attr == defaultSkinKey) {
            if (value == null || value == LuaNil.nil) {
                value = null;
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                if (skin == null) {
                    value = null;
                } else {
                    value = skin;
                }
            }
            // A skin value that cannot be resolved is stored as null. This key invalidates only
            // the row skins.
            segmentModel.headerSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null)
                adapter.invalidateRowSkins();
            refreshRows();
        } else if (attr == footerKey) {
            if (value == null || value == LuaNil.nil) {
                value = null;
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                if (skin == null) {
                    value = null;
                } else {
                    value = skin;
                }
            }
            // Resets both the row and the selection skins, because either may use this skin.
            segmentModel.footerSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null) {
                adapter.invalidateRowSkins();
                adapter.invalidateSelectionSkins();
            }
            refreshRows();
        } else if (attr == focusSkinKey) {
            if (value == null || value == LuaNil.nil) {
                value = null;
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                if (skin == null) {
                    value = null;
                } else {
                    value = skin;
                }
            }
            // Only the selection skins are invalidated for this key.
            segmentModel.selectedSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null)
                adapter.invalidateSelectionSkins();
            refreshRows();
        } else if (attr == focusedRowSkinKey) {
            if (value == null || value == LuaNil.nil) {
                value = null;
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                if (skin == null) {
                    value = null;
                } else {
                    value = skin;
                }
            }
            segmentModel.focusSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null) {
                adapter.invalidateRowSkins();
                adapter.invalidateSelectionSkins();
            }
            refreshRows();
        } else if (attr == separatorSkinKey) {
            com.solvavo.api.ui.DrawableSource skin;
            if (value == null || value == LuaNil.nil) {
                value = null;
            } else {
                skin = SkinFactory.getSkin(value);
                if (skin != null) {
                    value = skin;
                } else {
                    value = null;
                }
            }
            // The adapter caches are not invalidated for this key. Only the rows are refreshed.
            segmentModel.defaultRowSkin = (com.solvavo.api.ui.DrawableSource) value;
            refreshRows();
        } else if (attr == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean visibility = (Boolean) value;
            recyclerView.setWidgetVisibility(bc(visibility));
        } else if (attr == dividerHeightKey) {
            if (divider != null)
                divider.setDividerHeight(value != LuaNil.nil ? com.solvavo.api.ui.DrawableSource.dpToPx(((Double) value).intValue()) : com.solvavo.api.ui.DrawableSource.dpToPx(1));
            refreshRows();
        } else if (attr == dividerColorKey) {
            // A nil color passes null to parseId.
            int color = parseId((value != LuaNil.nil) ? (String) value : null);
            if (divider != null)
                divider.setDividerColor(color);
            refreshRows();
        } else if (attr == rowHeightKey && value != LuaNil.nil) {
            refreshRows();
        } else if (attr == selectedIndexKey) {
            if (value != null && value != LuaNil.nil && segmentModel.initialIndex != segmentModel.startIndex) {
                refreshRows();
            }
        } else if (attr == rowIndexKey) {
            if (value == null || value == LuaNil.nil)
                return;
            // A non-nil value resets the row state to 0 before the refresh. Nil is ignored.
            resetRowState(0);
            refreshRows();
        } else if (attr == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // The value is converted with convertType(value, 1) and read as a Double. Null or nil
            // leaves the stored size unchanged.
            value = CommonUtil.convertType(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.agf = ((Double) value).intValue();
                lP();
            }
        } else if (attr == dataKeyName || attr == controllerKey || attr == controllerObjectKey) {
            refreshRows();
        } else if (attr == ATTR_WIDGET_CONTAINER_HEIGHT) {
            value = CommonUtil.convertType(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.ame = ((Double) value).floatValue();
                lP();
            }
        } else if (attr == scrollPositionKey) {
            if (value == null || value == LuaNil.nil)
                return;
            // Capture the first visible position and the old header-template flag before the
            // header and footer rows are rebuilt from the new flags.
            int topRowVerticalPosition =
                    ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            boolean oldHeaderTemplate = headerTemplateEnabled;
            removeHeaderFooter();
            readFlags((LuaTable) value);
            if (headerEnabled || footerEnabled || headerTemplateEnabled || footerTemplateEnabled) {
                recyclerView.setAnimationHelper(animationHelper);
            }
            if (this.animationHelper != null && this.animationHelper.hasHeaderView()) {
                addHeaderView();
            }
            if (this.animationHelper != null && this.animationHelper.hasFooterView()) {
                addFooterView();
            }
            // Keep the same row on top when the header row appears or disappears
            boolean newHeaderTemplate = headerTemplateEnabled;
            // Shift by one so the same data row stays on top, e.g. first visible 5 with the header
            // row newly added scrolls to 6.
            if (oldHeaderTemplate && (newHeaderTemplate == false))
                --topRowVerticalPosition;
            else if ((oldHeaderTemplate == false) && newHeaderTemplate)
                ++topRowVerticalPosition;
            ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(topRowVerticalPosition, divider.getDividerHeight());
        } else if (attr == headerTitleKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setHeaderTitle(null);
            } else {
                recyclerView.setHeaderTitle((String) value);
            }
        } else if (attr == headerSubtitleKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setHeaderSubtitle(null);
            } else {
                recyclerView.setHeaderSubtitle((String) value);
            }
        } else if (attr == detailKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setDetailText(null);
            } else {
                this.recyclerView.setDetailText((String) value);
            }
        } else if (attr == footerSubtitleKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setFooterSubtitle(null);
            } else {
                recyclerView.setFooterSubtitle((String) value);
            }
        } else if (attr == headerSkinKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setHeaderSkin((com.solvavo.api.ui.DrawableSource) null);
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                recyclerView.setHeaderSkin(skin == null ? null : skin);
            }
        } else if (attr == footerSkinKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setFooterSkin((com.solvavo.api.ui.DrawableSource) null);
            } else {
                com.solvavo.api.ui.DrawableSource skin = SkinFactory.getSkin(value);
                recyclerView.setFooterSkin(skin == null ? null : skin);
            }
        } else if (attr == animateKey) {
            // Nil detaches the adapter and returns without a refresh. An explicit false detaches
            // and then refreshes.
            if (value == null || value == LuaNil.nil) {
                detachAdapter();
                return;
            }
            animateEnabled = (Boolean) value;
            if (!animateEnabled) {
                detachAdapter();
            } else {
                // Header rows are offset before the adapter is attached, so their count is known
                // when it binds.
                if (headerItems != null && headerItems.size() > 0) {
                    recyclerView.offsetHeaderRows(headerItems.size());
                }
                attachAdapter();
            }

            refreshRows();
        } else if (attr == headerTemplateKey || attr == footerTemplateKey || attr == rowTemplateKey || attr == sectionTemplateKey) {
            recyclerView.updateTemplates(this);
        } else if (attr == scrollEnabledKey) {
            // Any value that does not convert to a boolean turns drag and swipe off.
            Object lookupValue = CommonUtil.toBoolean(value);
            if (lookupValue == null)
                this.setDragSwipe(false);
            else {
                this.setDragSwipe((Boolean) lookupValue);
            }
        } else if (attr == onRowSelectKey) {
            // Anything other than a Function clears the row-select callback.
            if (value == null || !(value instanceof Function)) {
                callbackFunction = null;
            } else {
                callbackFunction = value;
            }
        } else if (attr == enableScrollKey) {
            // Any value that does not convert to a boolean disables scrolling.
            Object lookupValue = CommonUtil.toBoolean(value);
            if (lookupValue == null)
                recyclerView.scrollingEnabled = false;
            else {
                recyclerView.scrollingEnabled = (Boolean) lookupValue;
            }
        } else if (attr == defaultKey) {
            if (value != null && value != LuaNil.nil) {
                // Only a LuaTable value scrolls. Other values are ignored.
                if (value instanceof LuaTable)
                    scrollToRow((LuaTable) value);
            }
        } else if (attr == "enableHapticFeedback") {
            setEnableHapticFeedback(value);
        } else {
            super.f(attr, value);
        }
    }

    // Row data setter functions.
    public final void addRowWidgets(Vector<FlexContainer2> args) {
        if (args == null) {
            return;
        }
        int length = args.size();
        if (length <= 0) {
            return;
        }
        // An existing header list is extended, not replaced, so repeated calls append more header
        // rows.
        if (headerItems == null) {
            headerItems = new Vector<>(length);
        }

        for (int i = 0; i < length; i++) {
            RowData rd = new RowData();
            // Header rows start expanded, and each takes its row type from registerRowKey.
            rd.expanded = true;
            FlexContainer2 wid = args.get(i);
            rd.rowType = registerRowKey(wid, rd);
            rd.templateFactory = wid;
            headerItems.add(rd);
        }
        // The model gets the whole header list as pinned rows only if the model already exists.
        if (segmentModel != null) {
            segmentModel.setPinnedRows(headerItems);
        }

        // Refresh right away if the widget is already restored
        if (alI == KONY_WIDGET_RESTORE)
            refreshRows();
    }

    @Override
    public final void setDataAt2(LuaTable data, int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");

        // The empty-segment check comes before index validation, so an empty segment always logs
        // this message.
        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
            return;
        }

        int index = CommonUtil.adjustIndex(absoluteIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        releaseTemplates();

        // Unlike addDataAt2, an index with no position is logged and ignored instead of being
        // appended.
        int positions[] = segmentModel.getSectionPosition(index);
        if (positions != null) {
            int section = positions[0];
            setRowAt(data, positions[1], section, (Object) null);
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    public final void addSecondaryRowWidgets(Vector<FlexContainer2> args) {
        if (args == null) {
            return;
        }
        int length = args.size();
        if (length <= 0) {
            return;
        }
        if (footerItems == null) {
            footerItems = new Vector<>(length);
        }

        for (int i = 0; i < length; i++) {
            RowData rd = new RowData();
            // Footer rows start dirty, and the model receives them as trailing rows.
            rd.dirty = true;
            FlexContainer2 wid = args.get(i);
            rd.rowType = registerRowKey(wid, rd);
            rd.templateFactory = wid;
            footerItems.add(rd);
        }

        if (segmentModel != null) {
            segmentModel.setTrailingRows(footerItems);
        }

        // Refresh right away if the widget is already restored
        if (alI == KONY_WIDGET_RESTORE)
            refreshRows();
    }

    /**
     * Method to get the child widget by ID
     *
     * @param id Id
     * @return LuaWidget
     */
    @Override
    public final LuaWidget getChildWidget(String id) {
        // No child UI widget for this
        return null;
    }

    /**
     * Always returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final com.solvavo.api.ui.DrawableSource getDefaultSkin() {
        return SkinFactory.getSkin(super.getTable(defaultSkinKey));
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }
}
