package app.segment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.GroupWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegUIEventListener;
import com.solvavo.api.ui.SelectorWidget;
import com.solvavo.api.ui.StaticWidget;
import com.solvavo.api.ui.ToggleWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Segment widget backed by a recycler view. Until rows are rendered (dataMode 0 and no sections),
 * edits go into the Lua data table stored under sectionsDataKey; after that they go through the
 * section model.
 */
public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable {
    SegmentRecyclerView recyclerView;
    RowSectionModel segmentModel;
    private Object defaultSkin;
    private Object defaultSelectedSkin;
    private RowListener animationHelper2;
    private LuaTable templateTable;
    private Vector<RowSection> sections;
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;
    private int updateMode;
    private int dataMode;
    private String dataTitle;
    private SegUIEventListener eventListener;
    private static String rowsKeyFallback;
    private static String singleRowKey;
    private static String rowsKey2;
    private AnimationHelper2 animator;
    private LinkedHashSet<String> pendingEventNames;
    private static String sectionOptionsKey;
    private static String dataKeyName;
    private static String sectionsDataKey;
    private static String clickEventKey;
    private static String showAnimationKey;
    private static String hideAnimationKey;

    @Override
    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    /**
     * Row click callback. args[1] and args[2] must be Integers (section, row), and args[3] must be
     * a Boolean or the cast throws.
     */
    final class RowClickFunction extends Function {

        RowClickFunction() {
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int section = (Integer) args[1];
            int row = (Integer) args[2];
            // the third argument has to be a Boolean
            ((Boolean) args[3]).booleanValue();
            // The selection is recorded before the handler lookup, so it changes even when no
            // onRowClick handler is set.
            RecyclerSegUI.this.segmentModel.selectedSection = section;
            RecyclerSegUI.this.segmentModel.selectedRow = row;
            Object onRowClick = RecyclerSegUI.super.getTable(RecyclerSegUI.clickEventKey);
            if (onRowClick != LuaNil.nil) {
                if (RecyclerSegUI.this.enableHapticFeedback && RecyclerSegUI.this.nativeView != null) {
                    // Constant 0 is HapticFeedbackConstants.LONG_PRESS.
                    RecyclerSegUI.this.nativeView.performHapticFeedback(0);
                }

                // The same args array is passed on with section and row replaced by Lua numbers,
                // so the caller's array changes too.
                args[1] = CommonUtil.toLuaNumber(section);
                args[2] = CommonUtil.toLuaNumber(row);
                RecyclerSegUI.this.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) onRowClick).execute(args);
            }

            return null;
        }
    }

    /**
     * Builds a plain text row. A null row yields a one-space placeholder with the default look.
     */
    protected final View buildRowView(RowData row) {
        TextView view = new TextView(this.recyclerView.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        view.setText(" ");
        if (this.segmentModel.defaultRowSkin != null) {
            this.segmentModel.defaultRowSkin.applyTo(view);
        } else {
            view.setTextSize(DrawableSource.scaleSize(10));
            // Style 1 is Typeface.BOLD, and color -1 is opaque white.
            view.setTypeface(Typeface.SANS_SERIF, 1);
            view.setTextColor(-1);
        }

        if (row != null) {
            // rawData must be a String here, or the cast throws.
            String text = (String) row.rawData;
            view.setText(text);
            view.setContentDescription(registerRowKey(row.accessibilityConfig, text));
        }

        GradientBackground background;
        if (this.segmentModel.defaultRowSkin != null) {
            Drawable drawable = this.segmentModel.defaultRowSkin.getBackground(true);
            // A skin background that is not a GradientBackground becomes null, which clears the
            // view's background.
            background = drawable instanceof GradientBackground ? (GradientBackground) drawable : null;
        } else {
            background = new GradientBackground(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
        }

        view.setBackgroundDrawable(background);
        return view;
    }

    @Override
    public final void setRowAt(LuaTable rowData, int rowIndex, int sectionIndex, Object animationConfig) {
        // Mode 2 is set before any validation, so it stays set even when the call is rejected
        // below.
        this.updateMode = 2;
        rowIndex = CommonUtil.adjustIndex(rowIndex, 0);
        Logger logger;
        StringBuilder builder;
        // A negative index after adjustment is logged and ignored, not thrown.
        if (rowIndex < 0) {
            logger = KonyApplication.getLogger();
            builder = new StringBuilder();
            logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid row index to set data at: ").append(rowIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
        } else {
            this.releaseTemplates();
            sectionIndex = CommonUtil.adjustIndex(sectionIndex, 0);
            if (sectionIndex < 0) {
                logger = KonyApplication.getLogger();
                builder = new StringBuilder();
                logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index to set data at: ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            } else {
                // nothing rendered yet: edit the pending data instead
                if (this.dataMode == 0 && this.sections.size() == 0) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    Object data = super.getTable(sectionsDataKey);
                    if (data == LuaNil.nil) {
                        return;
                    }

                    LuaTable dataTable = (LuaTable) data;
                    Vector dataList = dataTable.list;
                    // If isSectionEmpty reports false, the stored list holds rows directly, and
                    // only section 0 is valid.
                    if (!this.isSectionEmpty(dataList, 0)) {
                        if (sectionIndex != 0) {
                            logger = KonyApplication.getLogger();
                            builder = new StringBuilder();
                            logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }

                        // Only existing rows can be replaced. An index equal to or past the size
                        // is logged, not appended.
                        if (dataList.size() > rowIndex) {
                            dataList.set(rowIndex, rowData);
                            // The table is written back so the stored property is set again with
                            // the edited list.
                            super.setTable(sectionsDataKey, dataTable);
                            return;
                        }

                        logger = KonyApplication.getLogger();
                        builder = new StringBuilder();
                        logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid row index to set data at ").append(rowIndex).append(" in section ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }

                    if (dataList.size() > sectionIndex) {
                        LuaTable section = (LuaTable) dataList.get(sectionIndex);
                        // Each stored section is a table whose second list element holds its rows.
                        Vector rows = ((LuaTable) section.list.get(1)).list;
                        if (rows.size() > rowIndex) {
                            rows.set(rowIndex, rowData);
                            super.setTable(sectionsDataKey, dataTable);
                            return;
                        }

                        logger = KonyApplication.getLogger();
                        builder = new StringBuilder();
                        logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid row index to set data at ").append(rowIndex).append(" in section ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }

                    logger = KonyApplication.getLogger();
                    builder = new StringBuilder();
                    logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }

                if (this.templateTable != null && this.templateTable.map.size() != 0) {
                    LuaTable config = null;
                    if (animationConfig != null) {
                        if (!(animationConfig instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }

                        config = (LuaTable) animationConfig;
                    }

                    // An index at or past the rendered section count is logged, not thrown.
                    if (sectionIndex < this.sections.size()) {
                        this.setRowDataAt(rowData, rowIndex, sectionIndex, config);
                        return;
                    }

                    logger = KonyApplication.getLogger();
                    builder = new StringBuilder();
                    logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }

                // Rendered data needs a non-empty template table. Without one, the call fails
                // here.
                throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
            }
        }
    }

    /**
     * Replaces a whole section. The section table must have exactly two list entries, and the
     * second must be a non-empty table of rows.
     */
    @Override
    public final void setSectionAt2(LuaTable section, int sectionIndex, Object animationConfig) {
        this.updateMode = 2;
        if (this.dataMode == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object data = super.getTable(sectionsDataKey);
            if (data != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) data;
                Vector dataList = dataTable.list;
                Vector sectionList = section.list;
                if (section.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }

                Object rows = sectionList.get(1);
                if (rows instanceof LuaTable && ((LuaTable) rows).list.size() > 0) {
                    // For stored data, the replacement happens only when isSectionEmpty reports
                    // true and the index is in range. Otherwise the call does nothing and reports
                    // nothing.
                    if (this.isSectionEmpty(dataList, 0) && dataList.size() > sectionIndex) {
                        dataList.set(sectionIndex, section);
                        super.setTable(sectionsDataKey, dataTable);
                    }

                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            }
        } else if (sectionIndex >= 0 && sectionIndex < this.sections.size()) {
            // Data rendered without headers cannot take a section replacement.
            if (!this.segmentModel.hasHeaders && this.sections.size() > 0) {
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
            } else {
                LuaTable config = null;
                if (animationConfig != null) {
                    if (!(animationConfig instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }

                    config = (LuaTable) animationConfig;
                }

                this.releaseTemplates();
                if (section.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                } else {
                    Object rows = section.list.get(1);
                    if (rows instanceof LuaTable && ((LuaTable) rows).list.size() > 0) {
                        // The replacement is a removal followed by an insert of a one-element list
                        // at the same index.
                        LuaTable newSections = new LuaTable(1, 0);
                        newSections.list.add(section);
                        this.removeSection(sectionIndex, (Object) null, false);
                        // Mode 2 is set again after the removal, so the insert runs with mode 2
                        // whatever the removal left behind.
                        this.updateMode = 2;
                        this.addSectionAt2(newSections, sectionIndex, config, false);
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                }
            }
        } else {
            // Negative or out-of-range indexes are only logged.
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
        }
    }

    /**
     * Binds row data onto the holder's row widget. With a null holder, the template itself is
     * bound, and no data-change listener is attached.
     */
    protected final void bindViewHolder(SegmentAdapter.AnimatableViewHolder holder, Hashtable rowData, GestureWidget template) {
        GestureWidget rowWidget = template;
        if (holder != null) {
            rowWidget = holder.rowWidget;
        }
        rowWidget.setWidgetInSegUIEventListener(this.eventListener, rowWidget);
        Hashtable dataKeys = this.templateTable.map;

        // Only widget ids in pendingEventNames are bound. Each child is first reset to the
        // template's values for the properties listed for its widget type.
        for (String widgetId : this.pendingEventNames) {
            Object child = rowWidget.getTable(widgetId);
            if (child != null && child != LuaNil.nil) {
                LuaTable childTable = (LuaTable) child;
                LuaWidget childWidget = (LuaWidget) childTable;
                if (this.resetPropsByType != null) {
                    Object templateChild = template.getTable(widgetId);
                    if (templateChild != null && templateChild != LuaNil.nil) {
                        LuaWidget.SegUIWidgetType widgetType = childWidget.getSegUIWidgetType();
                        if (childWidget.flexParams == null) {
                            childWidget.setFlexLayoutParams();
                        }

                        ViewTransformUtil.resetRotation(childWidget.getWidget());
                        childWidget.resetWidget((LuaWidget) templateChild, this.resetPropsByType.get(widgetType));
                    }
                }

                childWidget.setWidgetInSegUIEventListener(this.eventListener, rowWidget);
                Object dataKey = dataKeys.get(widgetId);
                if (dataKey != null) {
                    // The data-change listener is attached once per child widget and reused on
                    // later binds.
                    if (childWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
                        WidgetEvent event = new WidgetEvent(holder.itemView, dataKey);
                        event.targetWidget = rowWidget;
                        childWidget.setWidgetInSegUIDataChageListener(this.animationHelper2, event);
                    }

                    boolean isToggle = childTable instanceof ToggleWidget;
                    // Binding the template clears a toggle's data-change listener.
                    if (isToggle && holder == null) {
                        childWidget.setWidgetInSegUIDataChageListener(this.animationHelper2, null);
                    }

                    Object value = rowData.get(dataKey);
                    if (value != null && value != LuaNil.nil) {
                        if (value instanceof LuaTable) {
                            LuaTable valueTable = (LuaTable) value;
                            copyRowProperties(childTable, valueTable);
                            // An empty table given to a selector or toggle is also set as its
                            // default property.
                            if (valueTable.map.size() == 0 && (childTable instanceof SelectorWidget || isToggle)) {
                                childTable.setTable(childWidget.getWidgetDefaultProperty(), value);
                            }
                        } else {
                            childTable.setTable(childWidget.getWidgetDefaultProperty(), value);
                        }

                        // The selection skin is applied only to the selector or toggle whose id
                        // equals dataTitle, when initialIndex is 1 or 2.
                        if (holder != null && (childTable instanceof SelectorWidget || isToggle) && childTable.getTable(ATTR_WIDGET_ID).equals(this.dataTitle) && (this.segmentModel.initialIndex == 2 || this.segmentModel.initialIndex == 1)) {
                            int position = holder.getAdapterPosition();
                            // A position of -1 means the holder is not bound to an adapter
                            // position, so no row lookup is made.
                            if (position != -1) {
                                RowData row = this.segmentModel.getRowByIndex(position);
                                RowWidgetInfo info = row.rowInfo;
                                if (info != null) {
                                    // The view and skins are cached on the row info the first
                                    // time, taken from the segment defaults.
                                    if (info.widgetView == null) {
                                        info.widgetView = childTable instanceof SelectorWidget ? ((SelectorWidget) childTable).getSelectorView() : ((ToggleWidget) childTable).getToggleView();
                                    }

                                    if (info.valueName == null) {
                                        info.valueName = this.defaultSelectedSkin != null ? (String) this.defaultSelectedSkin : null;
                                    }

                                    if (info.keyName == null) {
                                        info.keyName = this.defaultSkin != null ? (String) this.defaultSkin : null;
                                    }

                                    // valueName is applied first, then replaced by keyName when
                                    // the row is selected.
                                    childTable.setTable(SelectorWidget.ATTR_SKIN, info.valueName);
                                    if (row.selected) {
                                        childTable.setTable(SelectorWidget.ATTR_SKIN, info.keyName);
                                    }
                                }
                            }
                        }

                        // Visibility is changed only for widgets whose isVisible property is true.
                        // An empty string hides a non-input widget.
                        if ((Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE)) {
                            if (value.equals("") && !childWidget.isInputWidget()) {
                                childWidget.setVisibility(false);
                            } else {
                                childWidget.setVisibility(true);
                            }
                        }
                    } else {
                        // A missing value is treated as an empty table. A visible, non-input
                        // widget that is neither static nor gesture is hidden, and its container
                        // check is skipped.
                        value = new LuaTable();
                        if (!(childTable instanceof StaticWidget) && !(childTable instanceof GestureWidget) && (Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE) && !childWidget.isInputWidget()) {
                            childWidget.setVisibility(false);
                            continue;
                        }
                    }

                    // A table value also drives the reset of properties on later binds.
                    if (value instanceof LuaTable) {
                        this.updateResetPropsToSegmentWidgets(childWidget, (LuaTable) value);
                    }
                }

                // a container is shown only if it and at least one of its children are visible
                if (childTable instanceof GroupWidget) {
                    GestureWidget container = (GestureWidget) childTable;
                    boolean hasVisibleChild = false;
                    // A child whose visibility converts to null counts as visible. An empty
                    // container counts as having no visible child and is hidden.
                    Iterator childIterator = container.children.iterator();

                    while (childIterator.hasNext()) {
                        LuaWidget containerChild = (LuaWidget) childIterator.next();
                        Object childVisible = CommonUtil.convertType(containerChild.getTable(ATTR_WIDGET_ISVISIBLE), 0);
                        if (childVisible != null && !(Boolean) childVisible) {
                            hasVisibleChild = false;
                        } else {
                            hasVisibleChild = true;
                        }

                        if (hasVisibleChild) {
                            break;
                        }
                    }

                    Object containerVisible = CommonUtil.convertType(container.getTable(ATTR_WIDGET_ISVISIBLE), 0);
                    // A container with no readable visibility counts as visible.
                    boolean visible = containerVisible != null ? (Boolean) containerVisible : true;
                    if (hasVisibleChild && visible) {
                        container.setVisibility(true);
                    } else {
                        container.setVisibility(false);
                    }
                }
            }
        }

        String rowWidgetId = (String) rowWidget.getTable(ATTR_WIDGET_ID);
        // The row widget itself is reset from the template and then takes properties from the data
        // entry keyed by its own id.
        if (this.resetPropsByType != null) {
            HashSet<String> resetProps = this.resetPropsByType.get(rowWidget.getSegUIWidgetType());
            if (resetProps != null) {
                ViewTransformUtil.resetRotation(rowWidget.getWidget());
                rowWidget.resetWidget(template, resetProps);
            }
        }

        Object rowValue = rowData.get(rowWidgetId);
        LuaTable rowValueTable;
        if (rowValue instanceof LuaTable) {
            rowValueTable = (LuaTable) rowValue;
            copyRowProperties(rowWidget, rowValueTable);
        } else {
            rowValueTable = new LuaTable();
        }

        updateResetPropsToSegmentWidgets(rowWidget, rowValueTable);
        if (rowWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
            WidgetEvent event = new WidgetEvent(holder.itemView, rowWidgetId);
            event.targetWidget = rowWidget;
            rowWidget.setWidgetInSegUIDataChageListener(this.animationHelper2, event);
        }
    }

    /**
     * args[1] is the start, args[2] the end, args[3] the section and args[4] an animation table.
     * Numbers are converted to doubles and truncated.
     */
    @Override
    public final int removeRowsInRange2(Object[] args) {
        int startIndex = 0;
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object start = CommonUtil.convertType(args[1], 1);
            // A start that cannot be converted removes nothing.
            if (start == null) {
                return 0;
            }

            startIndex = ((Double) start).intValue();
        }

        int endIndex = -1;
        int sectionIndex = 0;
        LuaTable animationConfig = null;
        if (args.length >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object end = CommonUtil.convertType(args[2], 1);
                if (end != null) {
                    endIndex = ((Double) end).intValue();
                }
            }

            if (args.length >= 4) {
                if (args[3] != null && args[3] != LuaNil.nil) {
                    Object section = CommonUtil.convertType(args[3], 1);
                    if (section != null) {
                        sectionIndex = ((Double) section).intValue();
                    }
                }

                if (args.length == 5) {
                    if (args[4] != null && args[4] instanceof LuaTable) {
                        animationConfig = (LuaTable) args[4];
                    } else {
                        // A fifth argument that is not a table throws.
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                }
            }
        }

        if (this.sections == null) {
            return 0;
        } else {
            // An out-of-range section falls back to section 0, not an error.
            if (sectionIndex > this.sections.size() - 1 || sectionIndex < 0) {
                sectionIndex = 0;
            }

            Vector<RowEntry> entries = this.sections.elementAt(sectionIndex).entries;
            int size = entries.size();
            // With no end argument, or a negative or unconvertible end, removal runs to the end of
            // the section.
            if (args.length < 3 || endIndex < 0) {
                endIndex = size;
            }

            // Returns 0 when the start is negative, at or past the row count, or past the end.
            if (startIndex >= 0 && startIndex < size && startIndex <= endIndex) {
                int lastIndex;
                // With size 5, an end of 3 gives a last index of 3. An end of 4 (size - 1) or of 7
                // (past the size) gives 5.
                if (endIndex <= size && endIndex != size - 1) {
                    lastIndex = endIndex;
                } else {
                    lastIndex = size;
                }

                // Mode 1 is set only when rows are actually removed.
                this.updateMode = 1;
                return this.removeRows(entries, startIndex, lastIndex, sectionIndex, animationConfig);
            } else {
                return 0;
            }
        }
    }

    /**
     * The config table must hold rows under rowsKey2 or, failing that, under rowsKeyFallback. An
     * empty rows list returns without animating.
     */
    @Override
    public final void animateRows2(Object[] args) {
        if (args[1] != null && args[1] instanceof LuaTable) {
            LuaTable config = (LuaTable) args[1];
            Object rows = config.getTable(rowsKey2);
            if (rows == LuaNil.nil) {
                rows = config.getTable(rowsKeyFallback);
                if (rows == LuaNil.nil) {
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                }
            }

            if (!(rows instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            } else {
                LuaTable rowsTable = (LuaTable) rows;
                if (rowsTable.list.size() <= 0) {
                    return;
                }

                Vector<Object> animatedItems = new Vector<>();
                Object widgets = config.getTable(sectionOptionsKey);
                LuaTable widgetIds;
                // A non-empty id list under sectionOptionsKey animates those widgets in each row.
                // An empty list animates the whole rows.
                if (widgets != LuaNil.nil) {
                    if (!(widgets instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }

                    widgetIds = (LuaTable) widgets;
                    if (widgetIds.list.size() > 0) {
                        this.collectRowWidgets(rowsTable, widgetIds, animatedItems);
                    } else {
                        this.collectFlexRowItems(rowsTable, animatedItems);
                    }
                } else {
                    // Without an id list, a single id under singleRowKey is used. It must convert
                    // to a string, or the call throws.
                    Object widget = config.getTable(singleRowKey);
                    if (widget != LuaNil.nil) {
                        Object widgetId = CommonUtil.convertType(widget, 2);
                        if (widgetId == null) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }

                        widgetIds = new LuaTable();
                        widgetIds.add((String) widgetId);
                        this.collectRowWidgets(rowsTable, widgetIds, animatedItems);
                    } else {
                        this.collectFlexRowItems(rowsTable, animatedItems);
                    }
                }

                // The animation runs only when items were collected and the animator exists after
                // the update.
                if (animatedItems.size() > 0) {
                    this.updateItemAnimator((SegmentAdapter.AnimatableViewHolder) null, (RowData) null);
                    if (this.animator != null) {
                        AnimationHelper2.animate(animatedItems, config);
                    }
                }

            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
    }

    /**
     * Takes exactly two arguments, the second a table with at least one keyed entry.
     */
    @Override
    public final void setAnimations(Object[] args) {
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        } else if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        } else {
            LuaTable animations = (LuaTable) args[1];
            if (animations.hashSize() <= 0) {
                throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
            } else {
                // Values under these keys must be tables. Any other non-nil value fails the cast.
                // An absent key keeps the current setting.
                Object animation = animations.getTable(showAnimationKey);
                if (animation != LuaNil.nil) {
                    this.segmentModel.selectionTable = (LuaTable) animation;
                }

                animation = animations.getTable(hideAnimationKey);
                if (animation != LuaNil.nil) {
                    this.segmentModel.stateTable = (LuaTable) animation;
                }

            }
        }
    }

    /**
     * Appends rows or sections. The new data must match the existing format, sectioned or flat, as
     * judged by isSectionEmpty on the first entry.
     */
    @Override
    public final void addAll2(LuaTable data, Object animationConfig) {
        // Mode 0 is set even when the call is rejected below.
        this.updateMode = 0;
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAll()");
        if (this.templateTable != null && this.templateTable.map.size() != 0) {
            if (this.dataMode == 0 && this.sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                Object existing = super.getTable(sectionsDataKey);
                LuaTable existingTable;
                if (existing != LuaNil.nil) {
                    existingTable = (LuaTable) existing;
                } else {
                    existingTable = new LuaTable();
                }

                Vector existingList = existingTable.list;
                Vector newList = data.list;
                // An empty list changes nothing, including the format check.
                if (newList.size() == 0) {
                    return;
                }

                // The format check applies only when stored data already has entries. The first
                // non-empty call fixes the format.
                if (existingList.size() != 0 && this.isSectionEmpty(existingList, 0) != this.isSectionEmpty(newList, 0)) {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                }

                existingList.addAll(newList);
                super.setTable(sectionsDataKey, existingTable);
            } else {
                Vector newList = data.list;
                if (newList.size() <= 0) {
                    return;
                }

                this.releaseTemplates();
                boolean hasSections = this.isSectionEmpty(newList, 0);
                LuaTable config = null;
                if (animationConfig != null) {
                    if (!(animationConfig instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }

                    config = (LuaTable) animationConfig;
                }

                // A format matching hasHeaders is appended directly.
                if (this.segmentModel.hasHeaders && hasSections || !this.segmentModel.hasHeaders && !hasSections) {
                    this.appendRows(newList, config);
                    return;
                }

                // With no sections rendered yet, the new data's format is adopted in place of the
                // current one.
                if (this.sections.size() == 0) {
                    this.segmentModel.hasHeaders = hasSections;
                    this.appendRows(newList, config);
                    return;
                }

                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }

        } else {
            throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }
}
