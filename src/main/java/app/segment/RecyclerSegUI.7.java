package app.segment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.Vector;

// Segment widget whose rows are shown in a RecyclerView.
public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {
    public static String headerTemplateKey;
    public static String footerTemplateKey;
    public static String actionKey;
    public static String secondaryActionKey;
    RowSectionModel segmentModel;
    SegmentAdapter adapter;
    DividerDecoration divider;
    SegmentRecyclerView recyclerView;
    private LuaTable templateTable;
    RecyclerView.LayoutManager mLayoutManager;
    Vector<RowData> headerItems;
    private boolean animateEnabled;
    boolean hasHeaderRow;
    boolean hasFooterRow;
    boolean hasHeaderAction;
    boolean hasFooterAction;
    private FlexContainer2 headerWidget;
    private FlexContainer2 footerWidget;
    private boolean fixedHeightFlag;
    private static int MODE_ALTERNATE;
    private int dataMode;
    private String dataTitle;
    private static String scrollEnabledKey;
    private static String headerDataKey;
    private static String headerDataKey2;
    private static String dataTitleKey;
    private static String footerDataKey;
    private static String dataKeyName;
    private static String headerTextKey;
    private static String footerTextKey;
    private static String footerKey;
    private static String rowTemplateKey;
    private static String rowsKey;
    private static String rowsDataKey;
    private static String animateKey;
    private static String rowHeightKey;
    private static String selectedIndexKey;
    private static String controllerKey;
    private static String controllerObjectKey;
    private static String defaultKey;
    public static String scrollPositionKey;
    private static String sectionsDataKey;
    private static String rowUpdateKey;
    private static String rowDataKey;
    private static String sectionIndexKey;
    private static String rowIndexKey;
    private static String nestedKey;
    private static String enableScrollKey;
    private static String onRowSelectKey;
    private static String separatorSkinKey;
    private static String scrollOffsetKey;
    private static String defaultSkinKey;
    private static String focusSkinKey;
    private static String focusSkinKey2;
    private static String headerTitleKey;
    private static String headerSkinKey;
    private static String footerSkinKey;
    private static String footerSubtitleKey;
    private static String headerSubtitleKey;
    private static String detailKey;
    private static String backgroundKey;
    private static String dividerEnabledKey;
    private static String dividerColorKey;
    private static String dividerHeightKey;
    private AnimationHelper animationHelper;
    private Object callbackFunction;
    private Vector<RowSection> sections;
    private Object defaultSkin;
    private Object defaultSelectedSkin;

    /**
     * Row-click callback: records the selection in the model, then forwards the click to the
     * script handler.
     */
    final class RowClickFunction extends Function {
        private RecyclerSegUI owner;

        RowClickFunction() {
            this.owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // Expects args[1] and args[2] to be Integers and args[3] a Boolean; any other type
            // throws ClassCastException.
            int section = ((Integer) args[1]).intValue();
            int row = ((Integer) args[2]).intValue();
            boolean selected = ((Boolean) args[3]).booleanValue();
            // The selection is recorded even when no click handler is set.
            this.owner.segmentModel.selectedSection = section;
            this.owner.segmentModel.selectedRow = row;
            Object clickFunction = RecyclerSegUI.super.getTable(RecyclerSegUI.clickEventKey);
            if (clickFunction != LuaNil.nil) {
                // Haptic feedback needs both the enable flag and a non-null Qg.
                if (this.owner.enableHapticFeedback && this.owner.Qg != null) {
                    this.owner.Qg.performHapticFeedback(0);
                }
                // Section and row are replaced in place by cached Doubles, the number type the
                // rest of this class hands to the script.
                args[1] = CommonUtil.getCachedDouble(section);
                args[2] = CommonUtil.getCachedDouble(row);
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) clickFunction).execute(args);
            }
            return null;
        }
    }

    @Override
    public final LuaWidget getParent() {
        return this.alT;
    }

    @Override
    public final Hashtable getProperties() {
        // Maps property names to their expected value types.
        Hashtable table = new Hashtable();
        table.put(rowsKey, "table");
        table.put(headerDataKey2, "number");
        table.put(rowUpdateKey, "table");
        table.put(ATTR_WIDGET_SKIN, "table");
        table.put(focusSkinKey, "table");
        table.put(footerKey, "table");
        table.put(separatorSkinKey, "table");
        table.put(rowTemplateKey, "table");
        return table;
    }

    @Override
    public final Object getProperty(String key) {
        // Reads the stored value only, bypassing the computed results of getTable.
        return super.getTable(key);
    }

    @Override
    public final Object getTable(Object key) {
        Object value = null;
        // Keys are compared by reference after intern(), so every static key must also hold an
        // interned string (a literal or an intern() result); an equal but non-interned key matches
        // no branch and falls through to the stored property.
        String key2 = ((String) key).intern();
        if (key2 == headerTextKey) {
            value = getSelectedPath();
        } else if (key2 == footerTextKey) {
            value = getSelectedSections();
        } else if (key2 == nestedKey) {
            value = getSelectedPath();
        } else if (key2 == headerDataKey2) {
            // Only initialIndex 0, 1 and 2 compute a value; any other mode returns the stored
            // property.
            if (this.segmentModel.initialIndex == 0) {
                value = getSelectedPath();
            } else if (this.segmentModel.initialIndex == 2 || this.segmentModel.initialIndex == 1) {
                int section = -1;
                int selectedIndex = -1;
                // Scans sections in order and stops at the first selected row: the inner break
                // stops within a section and the outer break stops at the first section that has
                // one.
                int size = this.sections == null ? 0 : this.sections.size();
                if (!(this.sections == null || size <= 0)) {
                    for (int i = 0; i < size; i++) {
                        Vector<RowEntry> entries = this.sections.get(i).entries;
                        int count = entries.size();
                        for (int j = 0; j < count; j++) {
                            if (entries.get(j).row.selected) {
                                selectedIndex = j;
                                break;
                            }
                        }
                        if (selectedIndex != -1) {
                            section = i;
                            break;
                        }
                    }
                }
                // With no selected row the value stays null and the stored property is returned;
                // otherwise the result is the two-element table {section, row}.
                if (!(section == -1 || selectedIndex == -1)) {
                    LuaTable selection = new LuaTable(2, 0);
                    int section2 = CommonUtil.adjustIndex(section, 1);
                    int selectedIndex2 = CommonUtil.adjustIndex(selectedIndex, 1);
                    selection.add(CommonUtil.getCachedDouble(section2));
                    selection.add(CommonUtil.getCachedDouble(selectedIndex2));
                    value = selection;
                }
            }
        } else if (key2 == rowUpdateKey) {
            value = getSelectedSections();
        } else if (key2 == rowsKey) {
            // Returned directly, so unlike the other keys a null result here is not replaced by
            // the stored property.
            return getSelectedData();
        } else if (key2 == sectionsDataKey) {
            // No sections, whether null or empty, leaves the value null, so the stored property is
            // returned.
            if (!(this.sections == null || this.sections.size() == 0)) {
                // With headers, each section becomes {header raw data, {row raw data...}}; a
                // section without a header gets " " in the header slot.
                if (this.segmentModel.hasHeaders) {
                    int sectionCount = this.sections.size();
                    LuaTable allSections = new LuaTable(sectionCount, 0);
                    value = allSections;
                    for (int i3 = 0; i3 < sectionCount; i3++) {
                        RowSection section3 = this.sections.get(i3);
                        RowData header = section3.header;
                        LuaTable sectionTable = new LuaTable(2, 0);
                        sectionTable.add(header != null ? header.rawData : " ");
                        Vector<RowEntry> rows = section3.entries;
                        int n = rows.size();
                        LuaTable allRows = new LuaTable(n, 0);
                        for (int i4 = 0; i4 < n; i4++) {
                            allRows.add(rows.get(i4).row.rawData);
                        }
                        sectionTable.add(allRows);
                        allSections.add(sectionTable);
                    }
                } else {
                    // Without headers only section 0 is reported, as a flat table of its rows' raw
                    // data.
                    LuaTable allRowsTable;
                    Vector<RowEntry> sectionEntries = null;
                    int count2;
                    if (this.sections.size() > 0) {
                        sectionEntries = this.sections.get(0).entries;
                        count2 = sectionEntries.size();
                    } else {
                        count2 = 0;
                    }
                    allRowsTable = new LuaTable(count2, 0);
                    if (sectionEntries != null) {
                        for (int i2 = 0; i2 < count2; i2++) {
                            allRowsTable.add(sectionEntries.get(i2).row.rawData);
                        }
                    }
                    value = allRowsTable;
                }
            }
        } else if (key2 == rowsDataKey) {
            value = getSelectedData();
        } else if (key2 == dataKeyName) {
            value = this.templateTable;
        } else if (key2 == controllerKey) {
            // Returns the header widget itself when it has no _konyControllerName and its ID when
            // it has one; a null widget falls back to the stored property.
            if (this.headerWidget == null || this.headerWidget.getTable("_konyControllerName") == LuaNil.nil) {
                value = this.headerWidget;
            } else {
                value = this.headerWidget.getID();
            }
        } else if (key2 == controllerObjectKey) {
            // Same rule as the header branch, applied to the footer widget.
            if (this.footerWidget == null || this.footerWidget.getTable("_konyControllerName") == LuaNil.nil) {
                value = this.footerWidget;
            } else {
                value = this.footerWidget.getID();
            }
        } else if (key2 == selectedIndexKey) {
            value = new Double((double) this.segmentModel.initialIndex);
        } else if (key2 == rowHeightKey) {
            value = this.segmentModel.animated;
        } else if (key2 == dataTitleKey) {
            value = this.dataTitle;
        } else if (key2 == headerDataKey) {
            value = this.defaultSkin;
        } else if (key2 == footerDataKey) {
            value = this.defaultSelectedSkin;
        } else if (key2 == rowDataKey) {
            value = getScrollPosition();
        }
        // Any branch that yields null or nil falls back to the value stored under the key, so
        // computed keys still return whatever was last set when there is nothing to compute.
        if (value == null || value == LuaNil.nil) {
            return super.getTable(key2);
        }
        return value;
    }

    @Override
    public final String getType() {
        return "SegmentUI2";
    }

    @Override
    public final View getViewForAutomation() {
        return this.recyclerView;
    }

    @Override
    public final View getWidget() {
        // Once built, the same view is returned and nothing is reapplied.
        if (this.Qg != null) {
            return this.Qg;
        }
        // Build and configure only in the backup state; in any other state the existing
        // recyclerView is finished and cached below.
        if (this.alI == KONY_WIDGET_BACKUP) {
            this.recyclerView = new SegmentRecyclerView(KonyMain.getActivityContext());
            this.adapter = new SegmentAdapter(this.segmentModel, this);
            KonyMain main = KonyMain.getActivityContext();
            this.recyclerView.setAdapter(this.adapter);
            this.divider = new DividerDecoration(1);
            this.recyclerView.addItemDecoration(this.divider);
            this.mLayoutManager = new LinearLayoutManager(main);
            // Auto-measure is off, so the list does not size itself to its content; its height
            // comes from lP() and setHeight().
            this.mLayoutManager.setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(this.mLayoutManager);
            LuaTable fixedHeightTable = null;
            // With no item animator, data refreshes redraw rows without RecyclerView's default
            // change animations.
            this.recyclerView.setItemAnimator(null);
            releaseTemplates();
            Object widgetBackground = super.getTable(backgroundKey);
            if (widgetBackground != LuaNil.nil) {
                com.solvavo.api.ui.DrawableSource backgroundDrawable = SkinFactory.createSkin(widgetBackground);
                if (backgroundDrawable != null) {
                    this.recyclerView.setBackgroundSkin(backgroundDrawable);
                }
            }
            Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visibility != LuaNil.nil) {
                this.recyclerView.applyVisibility(bc(((Boolean) visibility).booleanValue()));
            }
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                this.recyclerView.setMargins(convertMarginsToPixels(margin, this.alT));
            }
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                this.recyclerView.setPaddings(convertPaddingToPixels(padding, this.alT));
            }
            Object heightRef = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightRef != LuaNil.nil) {
                Object obj = CommonUtil.convertType(heightRef, 1);
                if (obj != null) {
                    this.agf = ((Double) obj).intValue();
                }
            }
            Object height = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (height != LuaNil.nil) {
                Object obj2 = CommonUtil.convertType(height, 1);
                if (obj2 != null) {
                    this.ame = ((Double) obj2).floatValue();
                    lP();
                }
            }
            applySkinKey(defaultSkinKey);
            applySkinKey(footerKey);
            applySkinKey(focusSkinKey2);
            applySkinKey(focusSkinKey);
            applySkinKey(separatorSkinKey);
            Object dividerEnabled = super.getTable(dividerEnabledKey);
            // A missing or false flag hides the divider by setting its height to 0; the color and
            // height are applied only when the flag is true.
            if (dividerEnabled == LuaNil.nil || !((Boolean) dividerEnabled).booleanValue()) {
                if (this.divider != null) {
                    this.divider.setDividerHeight(0);
                }
            } else {
                Object dividerHeight = super.getTable(dividerHeightKey);
                if (dividerHeight != LuaNil.nil) {
                    int dheight = ((Double) dividerHeight).intValue();
                    // A missing or negative divider height leaves the divider as created.
                    if (dheight >= 0) {
                        Object dividerColor = super.getTable(dividerColorKey);
                        int colorDivider = dividerColor != LuaNil.nil ? parseId((String) dividerColor) : parseId(null);
                        if (this.divider != null) {
                            this.divider.setDividerColor(colorDivider);
                            this.divider.setDividerHeight(com.solvavo.api.ui.DrawableSource.dpToPx(dheight));
                        }
                    }
                }
            }
            Object animate = super.getTable(animateKey);
            if (animate != LuaNil.nil) {
                this.animateEnabled = ((Boolean) animate).booleanValue();
            }
            Object scrollPositionTable = super.getTable(scrollPositionKey);
            if (scrollPositionTable != LuaNil.nil) {
                // Header and footer are removed before scrolling; the four flags are read after
                // scrollToRow, so they reflect that call when choosing whether to attach the
                // animation helper.
                removeHeaderFooter();
                scrollToRow((LuaTable) scrollPositionTable);
                if (this.hasHeaderAction || this.hasFooterAction || this.hasHeaderRow || this.hasFooterRow) {
                    this.recyclerView.setAnimationHelper(this.animationHelper);
                }
            }
            Object headerTitle = super.getTable(headerTitleKey);
            if (headerTitle != LuaNil.nil) {
                this.recyclerView.setHeaderTitle(headerTitle instanceof String ? (String) headerTitle : null);
            }
            Object headerSubTitle = super.getTable(headerSubtitleKey);
            if (headerSubTitle != LuaNil.nil) {
                this.recyclerView.setHeaderSubtitle(headerSubTitle instanceof String ? (String) headerSubTitle : null);
            }
            Object detail = super.getTable(detailKey);
            if (detail != LuaNil.nil) {
                this.recyclerView.setDetailText(detail instanceof String ? (String) detail : null);
            }
            Object footerSubTitle = super.getTable(footerSubtitleKey);
            if (footerSubTitle != LuaNil.nil) {
                this.recyclerView.setFooterSubtitle(footerSubTitle instanceof String ? (String) footerSubTitle : null);
            }
            Object headerSkin = super.getTable(headerSkinKey);
            if (headerSkin != LuaNil.nil) {
                com.solvavo.api.ui.DrawableSource sourceHeaderSkin = SkinFactory.createSkin(headerSkin);
                if (sourceHeaderSkin != null) {
                    this.recyclerView.setHeaderSkin(sourceHeaderSkin);
                }
            }
            Object footerSkin = super.getTable(footerSkinKey);
            if (footerSkin != LuaNil.nil) {
                com.solvavo.api.ui.DrawableSource sourceFooterSkin = SkinFactory.createSkin(footerSkin);
                if (sourceFooterSkin != null) {
                    this.recyclerView.setFooterSkin(sourceFooterSkin);
                }
            }
            if (!(super.getTable(headerTemplateKey) == LuaNil.nil && super.getTable(footerTemplateKey) == LuaNil.nil && super.getTable(actionKey) == LuaNil.nil && super.getTable(secondaryActionKey) == LuaNil.nil)) {
                this.recyclerView.setActionListener(this);
            }
            Object scrollEnabled = super.getTable(scrollEnabledKey);
            if (scrollEnabled != LuaNil.nil) {
                // A value that does not convert to a boolean turns drag-swipe off instead of being
                // ignored.
                Object value = CommonUtil.toBoolean(scrollEnabled);
                if (value != null) {
                    setDragSwipe(((Boolean) value).booleanValue());
                } else {
                    setDragSwipe(false);
                }
            }
            // A non-function value clears the callback, so it is never left holding a non-callable
            // object.
            Object onRowSelect = super.getTable(onRowSelectKey);
            if (onRowSelect != LuaNil.nil) {
                if (onRowSelect instanceof Function) {
                    this.callbackFunction = onRowSelect;
                } else {
                    this.callbackFunction = null;
                }
            }
            // A value that does not convert to a boolean disables scrolling.
            Object scrollEna = super.getTable(enableScrollKey);
            if (scrollEna != LuaNil.nil) {
                Object value2 = CommonUtil.toBoolean(scrollEna);
                if (value2 != null) {
                    this.recyclerView.enableScroll = ((Boolean) value2).booleanValue();
                } else {
                    this.recyclerView.enableScroll = false;
                }
            }
            // From here on the widget counts as built; qb(), qc() and onWidgetAnimationEnd() act
            // only in this state.
            this.alI = KONY_WIDGET_RESTORE;
            this.dataMode = MODE_ALTERNATE;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter populateData()");
            if (this.animationHelper != null && this.animationHelper.hasHeader()) {
                addHeaderView();
            }
            if (this.animationHelper != null && this.animationHelper.hasFooter()) {
                addFooterView();
            }
            if (this.animateEnabled && this.headerItems != null && this.headerItems.size() > 0) {
                this.recyclerView.setHeaderItemCount(this.headerItems.size());
            }
            // No sections yet means data is loaded from the sections property; existing sections
            // are only refreshed and scrolled to the selected row.
            int i = this.sections == null ? 0 : this.sections.size();
            if (i == 0) {
                Object sectionData = super.getTable(sectionsDataKey);
                if (sectionData != LuaNil.nil) {
                    // A nil second argument is passed on as is; row refreshing is left to the
                    // refreshRows() call after all properties are applied.
                    setData((LuaTable) sectionData, null);
                } else if (i == 0) {
                    refreshRows();
                    if (!(this.segmentModel.selectedSection == -1 || this.segmentModel.selectedSection == -1)) {
                        int position = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                        if (!(position == -1 || this.mLayoutManager == null)) {
                            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position, this.divider.getDividerHeight());
                        }
                    }
                }
            } else {
                // The selected row is scrolled into view with the divider height as its offset
                // from the top.
                refreshRows();
                if (!(this.segmentModel.selectedSection == -1 || this.segmentModel.selectedSection == -1)) {
                    int position2 = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                    if (!(position2 == -1 || this.mLayoutManager == null)) {
                        ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position2, this.divider.getDividerHeight());
                    }
                }
            }
            if (this.segmentModel.hasHeaders && this.animateEnabled) {
                attachAdapter();
            }
            Object headerTexts = super.getTable(headerTextKey);
            if (headerTexts != LuaNil.nil) {
                setTableAndRestore(headerTexts, headerTextKey);
            }
            Object templateTableObj = super.getTable(defaultKey);
            if (templateTableObj != LuaNil.nil) {
                readFlags((LuaTable) templateTableObj);
            }
            Object footerSkins = super.getTable(footerTextKey);
            if (footerSkins != LuaNil.nil) {
                setSectionsData(footerSkins != LuaNil.nil ? (LuaTable) footerSkins : null, footerTextKey);
            }
            Object scrollOffset = super.getTable(scrollOffsetKey);
            if (scrollOffset != LuaNil.nil) {
                Object offsetObj = CommonUtil.convertType(scrollOffset, 1);
                if (offsetObj != null) {
                    onPropertyChanged(((Double) offsetObj).intValue());
                } else {
                    onPropertyChanged(0);
                }
            }
            Object hapticFeedback = super.getTable("enableHapticFeedback");
            if (hapticFeedback != LuaNil.nil) {
                setEnableHapticFeedback(hapticFeedback);
            }
            Object nestedTable = super.getTable(nestedKey);
            if (nestedTable != LuaNil.nil) {
                setTableAndRestore(nestedTable, nestedKey);
            }
            Object detailTables = super.getTable(headerDataKey2);
            if (detailTables != LuaNil.nil) {
                setSelectionTableChecked(detailTables != LuaNil.nil ? (LuaTable) detailTables : null, headerDataKey2);
            }
            Object sectionTable = super.getTable(rowUpdateKey);
            if (sectionTable != LuaNil.nil) {
                // Selection modes 0 and 1 treat this table as a selection; every other mode treats
                // it as sections data.
                if (this.segmentModel.initialIndex == 0 || this.segmentModel.initialIndex == 1) {
                    setSelectionTableChecked(sectionTable != LuaNil.nil ? (LuaTable) sectionTable : fixedHeightTable, rowUpdateKey);
                } else {
                    setSectionsData(sectionTable != LuaNil.nil ? (LuaTable) sectionTable : fixedHeightTable, rowUpdateKey);
                }
            }
            // Runs after every data and selection property above is applied, so rows are bound
            // against the final state.
            refreshRows();
            setWidgetEvents();
            Object heightObj = super.getTable(ATTR_WIDGET_HEIGHT);
            // A missing height, or one whose raw bits equal this constant, falls back to the
            // stored flag; any other height turns list mode off.
            if (heightObj == LuaNil.nil || ConstraintLayout.FlexMath.parseDimension(heightObj) == 9221120237041090560L) {
                applyStoredFlag();
            } else {
                setListMode(false);
            }
            if (KonyMain.enableIdForAutomation) {
                setWidgetID(this.recyclerView);
            }
        }
        this.recyclerView.finishLayout();
        this.Qg = this.recyclerView;
        return this.Qg;
    }

    @Override
    public final int getWidth() {
        // Always 0.
        return 0;
    }

    @Override
    public final void handleOrientationChange(int mode) {
        // Nothing to update before the view is built.
        if (this.alI != KONY_WIDGET_BACKUP) {
            // Padding and margins are converted to pixels again before the heights are recomputed.
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != null && padding != LuaNil.nil) {
                this.recyclerView.setPaddings(convertPaddingToPixels(padding, this.alT));
            }
            Object margins = super.getTable(ATTR_WIDGET_MARGIN);
            if (margins != null && margins != LuaNil.nil) {
                this.recyclerView.setMargins(convertMarginsToPixels(margins, this.alT));
            }
            lP();
            setHeight();
            // PostLayoutTask is queued on the view's message queue, so it runs after this handler
            // returns.
            this.recyclerView.post(new PostLayoutTask(this));
        }
    }

    @Override
    protected final void lP() {
        // Flex parents size the view themselves, so nothing is set here.
        if (!isParentTypeFlex()) {
            int actualHeightProperty;
            float f;
            switch (this.agf) {
                // Percentage of amf, or of af() when amf is -1; for example ame 50 with f 800
                // gives (50 * 800) / 100 = 400.
                case 1:
                    if (this.ame >= 0.0f) {
                        if (this.amf != -1) {
                            f = (float) this.amf;
                        } else {
                            f = (float) KonyMain.getActivityContext().af();
                        }
                        actualHeightProperty = (int) ((this.ame * f) / 100.0f);
                        this.recyclerView.setHeight(actualHeightProperty);
                        return;
                    } else if (this.ame < 0.0f && this.fixedHeightFlag && this.ame == -1.0f) {
                        this.recyclerView.setHeight(-1);
                        return;
                    } else {
                        this.recyclerView.setHeight(-2);
                        return;
                    }
                // Percentage of ae(), scaled by lO() when the parent is an ir; for example ame 25
                // with a screen height of 1920 gives 480.
                case 2:
                    if (this.ame >= 0.0f) {
                        int screenHeight = KonyMain.getActivityContext().ae();
                        if (this.alT instanceof com.solvavo.api.ui.ir) {
                            screenHeight = (int) (((com.solvavo.api.ui.ir) this.alT).lO() * screenHeight);
                        }
                        actualHeightProperty = (int) ((this.ame * ((float) screenHeight)) / 100.0f);
                        this.recyclerView.setHeight(actualHeightProperty);
                        return;
                    } else if (this.ame < 0.0f && this.fixedHeightFlag) {
                        this.recyclerView.setHeight(-1);
                        return;
                    } else {
                        this.recyclerView.setHeight(-2);
                        return;
                    }
                // Any other agf value leaves the current height untouched.
                default:
                    return;
            }
        }
    }

    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (this.alI == KONY_WIDGET_RESTORE && this.mLayoutManager != null) {
            // The first visible position is captured before refreshRows() and restored afterwards,
            // so the list does not jump after an animation.
            int firstPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            refreshRows();
            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(firstPosition, this.divider.getDividerHeight());
        }
    }

    @Override
    public final LuaTable qb() {
        if (this.alI == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable indices = null;
        if (this.mLayoutManager != null) {
            int[] rowPosition;
            int index = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            // A header row at position 0 is skipped, so the result starts at the first row after
            // it.
            if (this.hasHeaderRow && index == 0) {
                index++;
            }
            // No visible item (-1) gives a null result, as does calling this before the view is
            // built.
            if (index != -1) {
                rowPosition = this.segmentModel.toSectionIndex(index);
            } else {
                rowPosition = null;
            }
            if (rowPosition != null) {
                indices = new LuaTable(2, 0);
                indices.setTable(sectionIndexKey, CommonUtil.getCachedDouble(rowPosition[0]));
                // The row index is left out when the position maps to row -1; the section index is
                // always present.
                if (rowPosition[1] != -1) {
                    indices.setTable(rowIndexKey, CommonUtil.getCachedDouble(rowPosition[1]));
                }
            }
        }
        return indices;
    }

    @Override
    public final LuaTable qc() {
        if (this.alI == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable indices = null;
        if (this.mLayoutManager != null) {
            int[] rowPosition;
            int index = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
            // A footer row in the last adapter position is skipped, so the result ends at the row
            // before it.
            if (this.hasFooterRow && index == ((LinearLayoutManager) this.mLayoutManager).getItemCount() - 1) {
                index--;
            }
            if (index != -1) {
                rowPosition = this.segmentModel.toSectionIndex(index);
            } else {
                rowPosition = null;
            }
            if (rowPosition != null) {
                indices = new LuaTable(2, 0);
                indices.setTable(sectionIndexKey, CommonUtil.getCachedDouble(rowPosition[0]));
                if (rowPosition[1] != -1) {
                    indices.setTable(rowIndexKey, CommonUtil.getCachedDouble(rowPosition[1]));
                }
            }
        }
        return indices;
    }

    @Override
    public final void removeAt(int index) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
        // An absolute index cannot be resolved while there are no sections, unless dataMode is
        // non-zero.
        if (this.dataMode != 0 || this.sections.size() != 0) {
            int index2 = CommonUtil.adjustIndex(index, 0);
            // A negative converted index is logged and ignored; nothing is removed.
            if (index2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            // Maps the flat index to {section, row}; a null result means the index is out of range
            // and is only logged.
            int[] rowPosition = this.segmentModel.getSectionPosition(index2);
            if (rowPosition != null) {
                int section = rowPosition[0];
                a(rowPosition[1], section, null);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        }
    }
}
