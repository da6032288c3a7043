/*
 * Shows script-supplied rows, plain or grouped into sections with headers, in a RecyclerView, and
 * serves the script methods listed in LIBRARY. Before getWidget builds the view, edits only
 * rewrite the stored data table. getWidget then marks the widget restored and turns that table
 * into RowSection and RowData objects through setData, appendRows, addSections and addRows. The
 * sections Vector is shared with segmentModel, which maps a section and row to a flat adapter
 * position, so each mutator changes sections first and then notifies the adapter. setTable routes
 * property writes, applyProperty applies them to the built view, and bindViewHolder copies row
 * data into template widgets.
 */
package app.segment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.api.ui.BaseContainer;
import com.solvavo.api.ui.BlockingTask;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.GroupWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SelectorWidget;
import com.solvavo.api.ui.StaticWidget;
import com.solvavo.api.ui.TemplateChildWidget;
import com.solvavo.api.ui.ToggleWidget;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;



public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable
{
    /**
     * Property name of the scroll-start callback. When this or any of the other three scroll
     * callbacks is set, this widget becomes the RecyclerView's action listener, and onAction posts
     * the matching callback.
     */
    public static String              headerTemplateKey        = "onScrollStart";

    /**
     * Property name of the callback for a scroll in progress, handled the same way as
     * headerTemplateKey.
     */
    public static String              footerTemplateKey        = "onScrolling";

    /**
     * Property name of the callback for releasing the touch after a scroll. It registers the
     * action listener like the other scroll callbacks.
     */
    public static String              scrollTouchReleasedKey   = "onScrollTouchReleased";
    /**
     * Property name of the scroll-end callback. It registers the action listener like the other
     * scroll callbacks.
     */
    public static String              scrollEndKey             = "onScrollEnd";


    /*
     * PROPERTY KEYS
     */
    private static String             scrollEnabledKey         = "enableReordering";
    /**
     * Scroll offset to apply. A table value goes to scrollToRow, which turns its "y" entry into a
     * row index and an offset. Writing it through setTable also drops the position saved under
     * backupTableKey.
     */
    private static String             defaultKey               = "contentOffset";
    /**
     * getTable answers this key with getScrollPosition(), the current offset rebuilt from measured
     * row heights, and never with a stored value unless that comes back null.
     */
    private static String             rowDataKey               = "contentOffsetMeasured";
    /**
     * Keys of the index tables exchanged with scripts. A section header is reported with
     * sectionIndex only, and a row with both keys.
     */
    private static String             sectionIndexKey          = "sectionIndex";
    private static String             rowIndexKey              = "rowIndex";
    /**
     * A value whose element 1 is 1 makes measureRowHeight measure an inflated template instead of
     * reading a height property. When no explicit height is set, applyStoredFlag also puts the
     * list into fixed-height mode.
     */
    private static String             heightModeKey            = "autogrowMode";
    /**
     * Keys of the table given to setAnimations. The visible entry fills
     * segmentModel.selectionTable and the invisible entry fills segmentModel.stateTable.
     */
    private static String             showAnimationKey         = "visible";
    private static String             hideAnimationKey         = "invisible";
    /**
     * Key for the rows list in animateRows2, tried when the lookup under rowsKey2 yields nil.
     */
    private static String             rowsKeyFallback          = "rows";
    private static String             contextKey               = "context";
    /**
     * In the animateRows config, "widgets" lists the widget ids to animate in each row, and
     * "widgetID" names a single one. With neither key, whole flex rows are animated.
     */
    private static String             sectionOptionsKey        = "widgets";
    private static String             singleRowKey             = "widgetID";
    /**
     * Setting this property stores its value as animationState and asks updateItemAnimator to
     * install or update the item animator.
     */
    private static String             dataKey                  = "onRowDisplay";
    /**
     * Property name of the callback that DragHandler posts when a reorder drag ends. Only a
     * Function value is kept, in callbackFunction.
     */
    private static String             onRowSelectKey           = "onDragCompleted";
    /**
     * Its boolean value goes to recyclerView.scrollingEnabled. A value that does not convert to a
     * boolean turns scrolling off.
     */
    private static String             enableScrollKey          = "dynamicImageLoading";
    /**
     * Read once in getWidget, where its number goes to onPropertyChanged. The value 1 (STATE_ON)
     * scrolls back to the position saved under backupTableKey.
     */
    private static String             scrollOffsetKey          = "retainScrollPositionMode";
    /**
     * Written by cleanup with getScrollPosition() just before the view is dropped. Setting a new
     * content offset or a new selected row index clears it.
     */
    private static String             backupTableKey           = "prevScrollPosition";
    /**
     * Skin of the list itself, applied as the RecyclerView's background skin.
     */
    private static String             backgroundKey            = "widgetskin";
    /**
     * Row skin. It ends up in segmentModel.headerSkin and widgetSkin, and it is the base that
     * skinWith copies for the color, border and gradient setters.
     */
    private static String             defaultSkinKey           = "rowskin";
    /**
     * Row focus skin, kept in segmentModel.footerSkin. Setting it refreshes both the normal and
     * the selected skins in the adapter.
     */
    private static String             footerKey                = "rowfocusskin";
    /**
     * Alternate row skin, kept in segmentModel.selectedSkin. Setting it refreshes the selected
     * skin in the adapter.
     */
    private static String             focusSkinKey             = "alternaterowskin";
    /**
     * Public so that RowClickFunction can read the row click callback under this key.
     */
    public static String              clickEventKey            = "onrowclick";
    /**
     * Default section header template, given either as a widget or as a name that getCachedValue
     * resolves. setTemplates installs it as sectionHeaderTemplate.
     */
    private static String             controllerObjectKey      = "sectionheadertemplate";

    /**
     * Skin of plain-text section headers. It is kept in segmentModel.defaultRowSkin and applied by
     * buildRowView.
     */
    private static String             separatorSkinKey         = "sectionheaderskin";

    /**
     * Default row template, used for every row table that names no template of its own.
     */
    private static String             rowTemplateKey           = "rowtemplate";
    /**
     * Copied from the platform table by the three-table constructor and kept as a stored property.
     */
    private static String             contextMenuKey           = "contextmenu";
    /**
     * A Boolean that sets fixedHeightFlag. When no container height is given, the flag lets
     * applyHeight request height -1 instead of -2.
     */
    private static String             screenLevelWidgetKey     = "screenlevelwidget";

    /**
     * Pressed skin, kept in segmentModel.focusSkin.
     */
    private static String             pressedSkinKey           = "pressedskin";
    /**
     * The rows or sections themselves. Before the view exists they live only under this key.
     * setData then moves them into sections and stores nil here, and getTable rebuilds the table
     * from sections.
     */
    private static String             sectionsDataKey          = "data";
    /**
     * Separators are drawn only when this is true. Their thickness is given in dp under
     * dividerHeightKey, and their color is parsed by parseId.
     */
    private static String             dividerEnabledKey        = "separatorrequired";
    private static String             dividerColorKey          = "separatorcolor";
    private static String             dividerHeightKey         = "separatorthickness";
    /**
     * Page indicator settings, copied from the basic table and kept as stored properties.
     */
    private static String             needPageIndicatorKey     = "needpageindicator";
    private static String             pageOnDotImageKey        = "pageondotimage";
    private static String             pageOffDotImageKey       = "pageoffdotimage";
    /**
     * Table that readSetup reads for the id of the widget whose skin marks selection and for the
     * two skin names of selected and unselected rows.
     */
    private static String             selectionBehaviorConfigKey = "selectionbehaviorconfig";
    /**
     * Skin name for the marker widget of a selected row. It is read into defaultSkin and copied
     * into RowWidgetInfo.keyName.
     */
    private static String             headerDataKey            = "selectedstateimage";
    /**
     * Skin name for the marker widget of an unselected row. It is read into defaultSelectedSkin
     * and copied into RowWidgetInfo.valueName.
     */
    private static String             footerDataKey            = "unselectedstateimage";
    /**
     * Id of the selector or toggle widget in each row whose skin bindViewHolder switches with the
     * row's selected flag.
     */
    private static String             dataTitleKey             = "imageidentifier";
    /**
     * getTable answers this key and selecteditems with getSelectedData(), the raw data tables of
     * the selected rows.
     */
    private static String             rowsDataKey              = "selectedrowitems";
    /**
     * A single {section, row} pair set through setSelectionTableChecked. getTable computes it from
     * the selection behavior.
     */
    private static String             selectedIndexPropKey     = "selectedindex";
    /**
     * Read only through getTable, which returns getSelectedData() without falling back to a stored
     * value.
     */
    private static String             selectedItemsKey         = "selecteditems";
    /**
     * Single {section, row} selection, set through setTableAndRestore like selectedrowindex.
     */
    private static String             nestedKey                = "focusedindex";
    /**
     * Maps each template widget id to the key under which a row table holds that widget's data. It
     * is kept in templateTable, and adding rows requires it.
     */
    private static String             dataKeyName              = "widgetdatamap";
    /**
     * Copied from the basic table and kept as a stored property.
     */
    private static String             viewTypeKey              = "viewtype";
    /**
     * A pair under behaviors 0 and 1, or a {section, {rows}} list under behavior 2. setTable
     * routes it to the matching setter.
     */
    private static String             rowUpdateKey             = "selectedindices";
    /**
     * Single {section, row} selection. Setting it selects the row and, on a built view, scrolls to
     * it.
     */
    private static String             headerTextKey            = "selectedrowindex";
    /**
     * A {section, {rows}} list applied by setSectionsData.
     */
    private static String             footerTextKey            = "selectedrowindices";

    /**
     * When true, animateEnabled attaches the sticky header adapter, so section headers dock while
     * the list scrolls.
     */
    private static String             animateKey               = "docksectionheaders";
    /**
     * A Boolean kept in segmentModel.animated, which getTable reads back.
     */
    private static String             rowHeightKey             = "retainselection";
    /**
     * Copied from the basic table and kept as a stored property.
     */
    private static String             groupCellsKey            = "groupcells";
    /**
     * Table of scroll events. readFlags sets the four has* flags according to which of its
     * callbacks are present.
     */
    public static String              scrollPositionKey        = "scrollingevents";
    public static String              reachingBeginningKey     = "onreachingbegining";
    public static String              reachingEndKey           = "onreachingend";
    public static String              pullKey                  = "onpull";
    public static String              pushKey                  = "onpush";
    /**
     * Selection behavior, kept in segmentModel.initialIndex. Behaviors 0 and 1 keep a single
     * selectedSection and selectedRow, and 1 also marks that row's selected flag and focusedRow.
     * Behavior 2 lets any number of rows carry the selected flag.
     */
    private static String             selectedIndexKey         = "selectionbehavior";
    /**
     * Copied from the basic table and kept as a stored property.
     */
    private static String             onSwipeKey               = "onswipe";
    /**
     * Text of the pull-refresh row, passed to the RecyclerView as its header title. The next three
     * keys supply the header subtitle, detail text and footer subtitle.
     */
    private static String             headerTitleKey           = "pulltorefreshi18nkey";
    private static String             headerSubtitleKey        = "releasetopullrefreshi18nkey";
    private static String             detailKey                = "pushtorefreshi18nkey";
    private static String             footerSubtitleKey        = "releasetopushrefreshi18nkey";
    /**
     * Skins of the pull-refresh and push-refresh rows, turned into DrawableSource objects for the
     * RecyclerView.
     */
    private static String             headerSkinKey            = "pulltorefreshskin";
    private static String             footerSkinKey            = "pushtorefreshskin";

    /**
     * Values of dataMode. MODE_DEFAULT holds until getWidget builds the view and MODE_ALTERNATE
     * afterwards. In MODE_DEFAULT with no sections, every edit goes only to the stored data table.
     */
    private static int                MODE_DEFAULT             = 0;
    private static int                MODE_ALTERNATE           = 1;

    /**
     * Values passed to onPropertyChanged. Only STATE_ON restores the saved scroll position.
     */
    private static int                STATE_OFF                = 0;
    private static int                STATE_ON                 = 1;

    protected static int              REQUEST_SELECT           = 1000;

    protected static int              REQUEST_DESELECT         = 1001;

    protected static int              NONE                     = 1002;

    // Camel-case property names are used when KonyMain asks for them.
    static
    {
        // Runs once when the class loads, so the replacement names are in place before any
        // instance reads them. setTable and applyProperty compare interned keys with ==, which
        // still works because the replacements are string literals too.
        if( KonyMain.usesCamelCaseProperties() )
        {
            backgroundKey = "widgetSkin";
            defaultSkinKey = "rowSkin";
            footerKey = "rowFocusSkin";
            focusSkinKey = "alternateRowSkin";
            separatorSkinKey = "sectionHeaderSkin";
            rowTemplateKey = "rowTemplate";
            controllerObjectKey = "sectionHeaderTemplate";
            clickEventKey = "onRowClick";
            contextMenuKey = "contextMenu";
            screenLevelWidgetKey = "screenLevelWidget";
            animateKey = "dockSectionHeaders";
            pressedSkinKey = "pressedSkin";
            rowHeightKey = "retainSelection";
            dividerEnabledKey = "separatorRequired";
            dividerColorKey = "separatorColor";
            dividerHeightKey = "separatorThickness";
            groupCellsKey = "groupCells";
            needPageIndicatorKey = "needPageIndicator";
            pageOnDotImageKey = "pageOnDotImage";
            pageOffDotImageKey = "pageOffDotImage";
            onSwipeKey = "onSwipe";
            selectedIndexKey = "selectionBehavior";
            selectionBehaviorConfigKey = "selectionBehaviorConfig";
            headerDataKey = "selectedStateImage";
            footerDataKey = "unselectedStateImage";
            dataTitleKey = "imageIdentifier";
            selectedItemsKey = "selectedItems";
            selectedIndexPropKey = "selectedIndex";
            nestedKey = "focusedIndex";
            dataKeyName = "widgetDataMap";
            viewTypeKey = "viewType";
            rowUpdateKey = "selectedIndices";
            headerTextKey = "selectedRowIndex";
            footerTextKey = "selectedRowIndices";
            rowsDataKey = "selectedRowItems";
            scrollPositionKey = "scrollingEvents";
            reachingBeginningKey = "onReachingBegining";
            reachingEndKey = "onReachingEnd";
            pullKey = "onPull";
            pushKey = "onPush";
            headerTitleKey = "pullToRefreshI18NKey";
            headerSubtitleKey = "releaseToPullRefreshI18NKey";
            detailKey = "pushToRefreshI18NKey";
            footerSubtitleKey = "releaseToPushRefreshI18NKey";
            headerSkinKey = "pullToRefreshSkin";
            footerSkinKey = "pushToRefreshSkin";
        }
    }

    /**
     * Created by getWidget in the backup state and set to null by cleanup.
     */
    SegmentRecyclerView               recyclerView;

    /**
     * For each widget type, the property names that row data has set on such widgets.
     * bindViewHolder resets these from the template before binding a row, so values from an
     * earlier row do not stay on a reused view. initSegmentState makes the map non-null; while it
     * is null, nothing is recorded.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType = null;
    /**
     * Row click handler. RowClickFunction stores the touched section and row before it calls the
     * script callback.
     */
    Function                messageCallback          = new RowClickFunction();
    /**
     * Ids of the widgets in the known templates, in collection order and without duplicates.
     * bindViewHolder binds only widgets whose id is in this set, and collectResetProperties walks
     * it.
     */
    private LinkedHashSet<String>     templateWidgetIds        = new LinkedHashSet<>();

    // one Vector shared with segmentModel, which initSegmentState builds on it
    Vector<RowSection>                sections                 = new Vector<>();
    /**
     * The DragHandler set on the RecyclerView while reordering is on, and null otherwise.
     */
    private AdapterState              adapterState;
    private ArrayList<Object>         pendingItems             = new ArrayList<>();
    /**
     * Template widgets resolved from names by getCachedValue, keyed by the name.
     */
    private HashMap<String, Object>   pendingData              = new HashMap<>();
    /**
     * Trailing items after the last section: the footer view added by addFooterView and widgets
     * from addSecondaryRowWidgets. cleanup sets it to null.
     */
    private Vector<RowData>           footerItems              = new Vector<>( 1 );
    InputMethodManager                inputMethodManager       = null;
    /**
     * Index model over sections. It holds the flat positions, the selection and focused row, the
     * row skins and the selection behavior.
     */
    RowSectionModel                   segmentModel;
    /**
     * Draws the separators. Its height also serves as the offset in the scrollToPositionWithOffset
     * calls of this class.
     */
    DividerDecoration                 divider;
    /**
     * MODE_DEFAULT or MODE_ALTERNATE.
     */
    private int                       dataMode;
    private RowListener               rowListener;
    /**
     * Set by each public mutator before it starts: 0 for inserts, 1 for removals and 2 for
     * replacements. setRowData reads it to choose which animation slot of a row receives the
     * config: footerTable, headerTable or bodyTable.
     */
    private int                       updateMode;
    /**
     * Id of the row widget whose skin follows the selected flag, taken from
     * selectionbehaviorconfig.
     */
    private String                    dataTitle;
    /**
     * The widget data map (see dataKeyName), from template widget id to row data key.
     */
    private LuaTable                  templateTable;
    /**
     * The drag-completed Function, or null.
     */
    private Object                    callbackFunction         = null;
    /**
     * Set from screenlevelwidget. When no container height is given, applyHeight uses it to choose
     * between heights -1 and -2.
     */
    private boolean                   fixedHeightFlag;

    /**
     * Templates named by individual rows or section headers, apart from the two default templates.
     * Entries are appended as such rows are added and removed when their row or section goes.
     */
    private ArrayList<LuaWidget>      attachedWidgets;
    protected int                     pendingOffset;
    private Vector<RowSection>        previousSections;
    /**
     * Created in getWidget over segmentModel.
     */
    SegmentAdapter                    adapter                  = null;
    /**
     * A LinearLayoutManager, or a SegmentLayoutManager in fixed-height mode. Many calls here cast
     * it to LinearLayoutManager.
     */
    RecyclerView.LayoutManager        mLayoutManager           = null;
    /**
     * Attached together with adapterState by setDragSwipe(true).
     */
    private ItemTouchHelper           itemTouchHelper          = null;
    private boolean                   viewCreated              = false;
    boolean                           reorderingEnabled        = false;
    boolean                           dragInProgress           = false;
    boolean                           scrollInProgress         = false;
    boolean                           refreshInProgress        = false;
    private Object                    selectedValue            = null;
    private Object                    focusedValue             = null;
    /**
     * Default section header template, put in mode 100. Headers without a template of their own
     * use it.
     */
    private GestureWidget             sectionHeaderTemplate    = null;
    /**
     * Default row template, put in mode 101. Rows without a template of their own use it.
     */
    private GestureWidget             rowTemplate              = null;
    /**
     * Handed to the RecyclerView when any scroll event is set. Its isFlagC and isFlagD decide
     * whether the header and footer views are added, and isFlagC also decides whether a
     * SegmentLayoutManager animates.
     */
    private AnimationHelper           animationHelper          = new EventDispatcher( this );
    private Object                    scrollState              = null;
    /**
     * Supplies the context tables given to template widgets' event handlers.
     */
    private FlexContainer2.ItemContext rowSource;
    /**
     * Leading items counted before the first section in flat positions: the header view from
     * addHeaderView and widgets from addRowWidgets.
     */
    Vector<RowData>                   headerItems;
    /**
     * Set from docksectionheaders. When true, the sticky header adapter is attached, and section
     * inserts detach and reattach it.
     */
    private boolean                   animateEnabled;
    // Registry of templates; the index is used as view type.
    private ArrayList<Object>         viewTypes                = new ArrayList<>();
    /**
     * Selection skin names from selectionbehaviorconfig. They are cast to String wherever they are
     * copied into row info.
     */
    private Object                    defaultSkin;
    private Object                    defaultSelectedSkin;
    /**
     * True while a header view from addHeaderView is in headerItems. The footer flag below does
     * the same for footerItems, and removeHeaderFooter relies on both to remove only those views.
     */
    boolean                           hasHeaderView;
    boolean                           hasFooterView;
    /**
     * Sticky header adapter, created lazily by attachAdapter and dropped by detachAdapter.
     */
    private CollectionView.StickyHeaderAdapter dragCallback;
    /**
     * Animation config from onRowDisplay. While it is non-null, updateItemAnimator installs the
     * animator.
     */
    Object                            animationState;
    /**
     * Drag event listener created by setTouchListener and handed to the RecyclerView.
     */
    private AnimationEvent            layoutHelper;
    /**
     * Created on first need by updateItemAnimator and dropped by cleanup.
     */
    SegmentItemAnimator               animator;
    // the scrolling events set: onReachingBegining, onReachingEnd, onPull (header row), onPush (footer row)
    boolean                           hasHeaderAction;
    boolean                           hasFooterAction;
    boolean                           hasHeaderRow;
    boolean                           hasFooterRow;
    // the animateRows key of the rows besides "rows" (no name is given to it)
    private static String             rowsKey2;
    // the built view, and how its height follows containerHeight (a percentage of the screen or
    // of the reference height) when containerHeightReference is 1 or 2
    private View                      widgetView;
    /**
     * Native handle passed to the constructor and stored.
     */
    private long                      widgetHandle;
    /**
     * Set when a container height is given.
     */
    private boolean                   bRegisterForHeightChange;
    /**
     * Percentage used by applyHeight. The value -1 means no container height was given.
     */
    private float                     containerHeightValue     = -1;
    /**
     * Selects the applyHeight rule. Values 1 and 2 compute a height, and any other value leaves
     * the height alone.
     */
    private int                       heightReference;
    /**
     * While it is -1, case 1 of applyHeight uses the screen width as its reference.
     */
    private int                       referenceHeight          = -1;
    /**
     * When true, a row click that has a callback performs haptic feedback on the list view.
     */
    boolean                           enableHapticFeedback;
    /**
     * Row skin, also set by applySkinKey.
     */
    private DrawableSource            widgetSkin;
    /**
     * Touch listener installed once by setTouchListener.
     */
    private View.OnTouchListener      touchListener;

    /**
     * Builds the widget from a single properties table, reading values through super.getTable
     * after the base constructor has run. initSegmentState has to come first, because the
     * retain-selection and selection-behavior values are written into segmentModel.
     */
    public RecyclerSegUI( final LuaTable metatable, final long ptr )
    {
        super( metatable, WidgetDefaults.segmentDefaults() );

        this.widgetHandle = ptr;
        this.rowSource = this.createRowSource();
        this.rowListener = this.createRowListener();
        this.initSegmentState();

        Object hData = super.getTable( dataKeyName );
        if( hData != LuaNil.nil )
        {
            // Kept as a field because every row is bound through it. A value that is not a table
            // fails this cast.
            this.templateTable = (LuaTable)hData;
        }

        hData = super.getTable( rowTemplateKey );
        if( hData != LuaNil.nil )
        {
            if( hData instanceof String )
            {
                // A template given by name is resolved once and cached in pendingData.
                hData = this.getCachedValue( hData );
            }
            // There is no old template yet, so nothing is released before the new one is attached.
            this.replaceRowTemplate( (GestureWidget)hData, null );
        }

        hData = super.getTable( controllerObjectKey );
        if( hData != LuaNil.nil )
        {
            if( hData instanceof String )
            {
                hData = this.getCachedValue( hData );
            }
            this.setTemplates( (GestureWidget)hData, null );
        }

        hData = super.getTable( screenLevelWidgetKey );
        if( hData != LuaNil.nil )
        {
            // The value must be a Boolean, or the cast fails.
            this.fixedHeightFlag = hData != LuaNil.nil ? ( (Boolean)hData ).booleanValue() : false;
        }

        hData = super.getTable( rowHeightKey );
        if( hData != LuaNil.nil )
        {
            this.segmentModel.animated = (Boolean)hData;
        }

        hData = super.getTable( selectedIndexKey );
        if( hData != LuaNil.nil )
        {
            // The script number is truncated to an int to become the selection behavior.
            this.segmentModel.initialIndex = ( (Double)hData ).intValue();
        }

        hData = super.getTable( selectionBehaviorConfigKey );
        if( hData != LuaNil.nil )
        {
            // Reads the selection marker settings. readSetup also clears the three keys it reads
            // from the stored table.
            this.readSetup( (LuaTable)hData );
        }

        if( super.getTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT ) != LuaNil.nil )
        {
            this.bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds the widget from the script's three constructor tables: basic, layout and platform
     * properties. The sizes of their maps only size the base table. Each known key is copied only
     * when present, so an absent key writes nothing. The basic table must not be null, because its
     * id is copied before init.
     */
    public RecyclerSegUI( final LuaTable table, final LuaTable metatable, final LuaTable metatable2,
                          final long ptr )
    {
        super( 0, ( table != null ? table.map.size() : 0 ) + ( metatable != null ? metatable.map.size() : 0 )
                  + ( metatable2 != null ? metatable2.map.size() : 0 ), 1.0f, true );

        this.widgetHandle = ptr;
        this.rowSource = this.createRowSource();
        this.rowListener = this.createRowListener();
        this.initSegmentState();

        // The id is stored before init runs.
        super.setTable( LuaWidget.ATTR_WIDGET_ID, table.getTable( LuaWidget.ATTR_WIDGET_ID ) );
        super.init( table, metatable, metatable2 );

        // Skins, templates, data, separator settings and callbacks are copied from the basic table
        // one key at a time.
        Object hData = table.getTable( backgroundKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( backgroundKey, hData );
        }

        hData = table.getTable( defaultSkinKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( defaultSkinKey, hData );
        }

        hData = table.getTable( footerKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( footerKey, hData );
        }

        hData = table.getTable( focusSkinKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( focusSkinKey, hData );
        }

        hData = table.getTable( separatorSkinKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( separatorSkinKey, hData );
        }

        hData = table.getTable( dataKeyName );
        if( hData != LuaNil.nil )
        {
            this.templateTable = (LuaTable)hData;
        }

        hData = table.getTable( rowTemplateKey );

        if( hData != LuaNil.nil )
        {
            if( hData instanceof String )
            {
                hData = this.getCachedValue( hData );
            }
            this.replaceRowTemplate( (GestureWidget)hData, null );
        }

        hData = table.getTable( controllerObjectKey );
        if( hData != LuaNil.nil )
        {
            if( hData instanceof String )
            {
                hData = this.getCachedValue( hData );
            }
            this.setTemplates( (GestureWidget)hData, null );
        }

        hData = table.getTable( sectionsDataKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( sectionsDataKey, hData );
        }

        hData = table.getTable( dividerEnabledKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( dividerEnabledKey, hData );
        }

        hData = table.getTable( dividerHeightKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( dividerHeightKey, hData );
        }

        hData = table.getTable( dividerColorKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( dividerColorKey, hData );
        }

        hData = table.getTable( viewTypeKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( viewTypeKey, hData );
        }

        hData = table.getTable( clickEventKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( clickEventKey, hData );
        }

        // Unlike the keys around it, this one is read from the widget's own table after init, not
        // from the basic table.
        hData = super.getTable( screenLevelWidgetKey );
        if( hData != LuaNil.nil )
        {
            this.fixedHeightFlag = hData != LuaNil.nil ? ( (Boolean)hData ).booleanValue() : false;
        }

        hData = table.getTable( LuaWidget.ATTR_WIDGET_ISVISIBLE );
        if( hData != LuaNil.nil )
        {
            super.setTable( LuaWidget.ATTR_WIDGET_ISVISIBLE, hData );
        }

        hData = table.getTable( groupCellsKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( groupCellsKey, hData );
        }

        hData = table.getTable( rowHeightKey );
        if( hData != LuaNil.nil )
        {
            this.segmentModel.animated = (Boolean)hData;
        }

        hData = table.getTable( needPageIndicatorKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( needPageIndicatorKey, hData );
        }

        hData = table.getTable( pageOnDotImageKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( pageOnDotImageKey, hData );
        }

        hData = table.getTable( pageOffDotImageKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( pageOffDotImageKey, hData );
        }

        hData = table.getTable( onSwipeKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( onSwipeKey, hData );
        }

        hData = table.getTable( selectedIndexKey );
        if( hData != LuaNil.nil )
        {
            this.segmentModel.initialIndex = ( (Double)hData ).intValue();
        }

        hData = table.getTable( selectionBehaviorConfigKey );
        if( hData != LuaNil.nil )
        {
            this.readSetup( (LuaTable)hData );
        }

        hData = table.getTable( selectedIndexPropKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( selectedIndexPropKey, hData );
        }

        hData = table.getTable( rowUpdateKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( rowUpdateKey, hData );
        }

        hData = table.getTable( heightModeKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( heightModeKey, hData );
        }

        hData = table.getTable( scrollPositionKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( scrollPositionKey, hData );
        }

        hData = table.getTable( headerTitleKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( headerTitleKey, hData );
        }

        hData = table.getTable( headerSubtitleKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( headerSubtitleKey, hData );
        }

        hData = table.getTable( detailKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( detailKey, hData );
        }

        hData = table.getTable( footerSubtitleKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( footerSubtitleKey, hData );
        }

        hData = table.getTable( headerSkinKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( headerSkinKey, hData );
        }

        hData = table.getTable( footerSkinKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( footerSkinKey, hData );
        }

        hData = table.getTable( headerTemplateKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( headerTemplateKey, hData );
        }

        hData = table.getTable( footerTemplateKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( footerTemplateKey, hData );
        }

        hData = table.getTable( scrollTouchReleasedKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( scrollTouchReleasedKey, hData );
        }

        hData = table.getTable( scrollEndKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( scrollEndKey, hData );
        }

        hData = table.getTable( scrollEnabledKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( scrollEnabledKey, hData );
        }

        hData = table.getTable( onRowSelectKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( onRowSelectKey, hData );
        }

        hData = table.getTable( enableScrollKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( enableScrollKey, hData );
        }

        hData = table.getTable( defaultKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( defaultKey, hData );
        }

        hData = table.getTable( scrollOffsetKey );
        if( hData != LuaNil.nil )
        {
            super.setTable( scrollOffsetKey, hData );
        }

        // A literal key. applyProperty matches it by identity against the same literal.
        hData = table.getTable( "enableHapticFeedback" );
        if( hData != LuaNil.nil )
        {
            super.setTable( "enableHapticFeedback", hData );
        }

        if( metatable != null )
        {
            // From the layout table come padding, margins, their pixel flags, and the container
            // height with its reference.
            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_PADDING );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_PADDING, hData );
            }

            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_MARGIN );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_MARGIN, hData );
            }

            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, hData );
            }

            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, hData );
            }

            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT, hData );

                // Element 1 of the container height value is the percentage that applyHeight uses.
                // For example, {50} gives containerHeightValue 50.
                final Object loss = CommonUtil.getTableValue( hData, 1 );
                if( loss != null )
                {
                    this.containerHeightValue = ( (Double)loss ).floatValue();
                }

                this.bRegisterForHeightChange = true;
            }

            hData = metatable.getTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE );
            if( hData != LuaNil.nil )
            {
                super.setTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, hData );
            }
        }

        if( metatable2 != null )
        {
            // From the platform table come the context menu, the pressed skin and header docking.
            hData = metatable2.getTable( contextMenuKey );
            if( hData != LuaNil.nil )
            {
                super.setTable( contextMenuKey, hData );
            }

            hData = metatable2.getTable( pressedSkinKey );
            if( hData != LuaNil.nil )
            {
                super.setTable( pressedSkinKey, hData );
            }

            hData = metatable2.getTable( animateKey );
            if( hData != LuaNil.nil )
            {
                super.setTable( animateKey, hData );
            }
        }

    }

    // Handles a row click: stores the touched section and row, then calls the row click callback.
    final class RowClickFunction extends Function
    {

        /**
         * The enclosing widget, captured at construction.
         */
        private RecyclerSegUI owner;

        RowClickFunction()
        {
            this.owner = RecyclerSegUI.this;
        }

        /**
         * Expects parameterArray[1] and [2] to be Integer section and row indices, and [3] a
         * Boolean. The indices become the model's selection even when no callback is set. With a
         * callback, they are replaced in the array by Lua numbers of the same values, and the
         * whole array is passed on. Returns null every time.
         */
        @Override
        public final Object[] execute( final Object[] parameterArray )
                throws Exception
        {
            final int touchedSectionIndex = ( (Integer)parameterArray[1] ).intValue();
            final int touchedRowIndex = ( (Integer)parameterArray[2] ).intValue();
            // The third argument must be a Boolean.
            ( (Boolean)parameterArray[3] ).booleanValue();

            this.owner.segmentModel.selectedSection = touchedSectionIndex;
            this.owner.segmentModel.selectedRow = touchedRowIndex;
            // RecyclerSegUI.super.getTable reads the stored property directly, bypassing this
            // class's getTable override.
            final Object clickEventCallback = RecyclerSegUI.super.getTable( RecyclerSegUI.clickEventKey );

            if( clickEventCallback != LuaNil.nil )
            {
                if( this.owner.enableHapticFeedback && this.owner.widgetView != null )
                {
                    this.owner.widgetView.performHapticFeedback( 0 );
                }

                parameterArray[1] = CommonUtil.toLuaNumber( touchedSectionIndex );
                parameterArray[2] = CommonUtil.toLuaNumber( touchedRowIndex );
                // The UI event is reported before the script callback runs.
                this.owner.reportUIEvent( "Touch", "Segment_onRowClick" );
                ( (Function)clickEventCallback ).execute( parameterArray );
            }
            return null;
        }

    }

    /**
     * Removes one row from the model and returns its flat position before removal, or -1 when the
     * row index is past the end. The adapter is not notified here; callers do that with the
     * returned position. With adjustFocus, a selection in the same section follows the removal.
     */
    private int removeRowAt(int row, int section, LuaTable animation, boolean adjustFocus) {
        Vector<RowEntry> rows = sections.get(section).entries;
        // Only the upper bound is checked here; the public callers reject negative rows first.
        if (row < rows.size()) {
            RowData rowData = rows.get(row).row;
            GestureWidget templateFactory = rowData.templateFactory;
            // A row's own template is released and dropped from attachedWidgets. The shared
            // rowTemplate stays attached for the other rows.
            if (templateFactory != null && templateFactory != rowTemplate) {
                CommonUtil.releaseTemplate(this, templateFactory);
                if (attachedWidgets != null) {
                    attachedWidgets.remove(templateFactory);
                }
            }
            // Hands the animation config to the row before it goes, with updateMode choosing the
            // slot.
            setRowData(rows.get(row).row, animation);
            // Taken before the entry is removed, while the position still belongs to this row.
            int position = segmentModel.getFlatPosition(section, row);
            // Only a built list has views whose focus could sit in this row.
            if (widgetState == KONY_WIDGET_RESTORE) {
                int findFirstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                int findLastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                // Only on-screen rows have a view whose focus needs clearing (a row of the last
                // layout's range that data set since has not been bound yet has none), and the
                // layout manager is assumed to be a LinearLayoutManager.
                if (rowData.itemView != null && position >= findFirstVisibleItemPosition && position <= findLastVisibleItemPosition) {
                    ViewGroup itemView;
                    if (rowData.itemView instanceof ConstraintLayout) {
                        itemView = (ConstraintLayout) rowData.itemView;
                    } else {
                        itemView = (BaseContainer) rowData.itemView;
                    }
                    // Drop the focus of the visible row without notifying its listener.
                    View view = itemView.findFocus();
                    if (view instanceof android.widget.EditText) {
                        android.widget.EditText editView = (android.widget.EditText) view;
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
                // focusedRow is compared by identity with the removed RowData, so the model does
                // not keep a focus on a row that is gone.
                if (segmentModel.focusedRow == ((RowEntry) removed).row) {
                    segmentModel.focusedRow = null;
                }
            } else {
                position = -1;
            }
            // Removing the focused row clears the focus, and removing an earlier row moves it up
            // one. Example: selectedRow 5, remove row 2, giving 4.
            if (adjustFocus && position != -1 && segmentModel.selectedSection == section) {
                if (segmentModel.selectedRow == row) {
                    segmentModel.selectedRow = -1;
                    segmentModel.selectedSection = -1;
                } else if (segmentModel.selectedRow > row) {
                    segmentModel.selectedRow--;
                }
            }
            return position;
        }
        // An out-of-range row is logged at level 2 and reported as -1.
        KonyApplication.getLogger()
                .log(2, "LuaRecyclerSegUI",
                "Invalid index to remove row at: " + row + " in  section " + section + " in segment "
                + super.getTable(ATTR_WIDGET_ID));
        return -1;
    }

    /**
     * Returns the index of template in viewTypes, adding the template at the end when it is new;
     * that index is the row's adapter view type. A new type's first RowData is recorded in
     * segmentModel.rowById under it. Example: with two templates registered, a third gets type 2,
     * and later rows using it get 2 as well. Plain-text headers share the key "title".
     */
    private int getViewType(Object template, RowData rowData) {
        int indexOf = viewTypes.indexOf(template);
        if (indexOf == -1) {
            viewTypes.add(template);
            indexOf = viewTypes.size() - 1;
            if (segmentModel != null) {
                segmentModel.rowById.put(indexOf, rowData);
            }
        }
        return indexOf;
    }

    /**
     * Removes rows from through to, inclusive and clamped to the section, and returns how many
     * were removed. Example: with 10 rows, from 2 and to 4 give end 5 and remove three rows, and a
     * selected row 3 is cleared. The flat position is taken before the clear. A negative position
     * makes the adapter reload everything instead of getting a range notify.
     */
    private int removeRowRange(Vector<RowEntry> rows, int from, int to, int section, LuaTable animation) {
        int size = rows.size();
        int end = to + 1;
        if (end > size) {
            end = size;
        }
        // subList is a view of the section's Vector, so clearing the view removes the rows from
        // the section itself.
        List<RowEntry> list = rows.subList(from, end);
        int removedCount = list.size();
        for (int i = 0; i < removedCount; i++) {
            setRowData(list.get(i).row, animation);
        }
        if (segmentModel.selectedSection == section) {
            // A focus inside the range is cleared, and one after it moves up by removedCount.
            // Example: selectedRow 8 with rows 2..4 removed becomes 5.
            if (segmentModel.selectedRow >= from && segmentModel.selectedRow < end) {
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
            } else if (segmentModel.selectedRow >= end) {
                segmentModel.selectedRow = segmentModel.selectedRow - removedCount;
            }
            int focusedIndex = RowSectionModel.indexOfRow(rows, segmentModel.focusedRow);
            // Only behavior 1 clears focusedRow when the focused row lies inside the range.
            if (segmentModel.initialIndex == 1 && focusedIndex >= from && focusedIndex < end) {
                segmentModel.focusedRow = null;
            }
        }
        int position = segmentModel.getFlatPosition(section, from);
        list.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            try {
                if (position >= 0) {
                    adapter.notifyRowsRemoved(position, removedCount);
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
     * Turns each non-empty row table into a RowData and appends it to the section, returning the
     * number added. Empty tables are skipped; for example, three tables with one empty give 2,
     * which callers use as the size of the inserted range. Templates named by rows are tracked in
     * attachedWidgets here, and the callers attach or retain them.
     */
    private int addRows(Vector rowsData, RowSection section, LuaTable animation) {
        int size = rowsData.size();
        Vector<RowEntry> rows = section.entries;
        if (rows == null) {
            // A section that has only a header gets its row Vector here.
            rows = new Vector<>(size);
            section.entries = rows;
        }
        int added = 0;
        for (int i = 0; i < size; i++) {
            LuaTable rowTable = (LuaTable) rowsData.elementAt(i);
            if (rowTable.map.size() != 0) {
                RowData rowData = new RowData();
                Hashtable map = rowTable.map;
                // addTemplate resolves the row's template and writes it back into the map, so that
                // buildMetaInfo below finds a widget rather than a name.
                GestureWidget template = addTemplate(map);
                LuaTable accessibilityConfig = null;
                if (template != null) {
                    accessibilityConfig = getAccessibilityConfig(map, template);
                }
                rowData.rowType = getViewType(template, rowData);
                rowData.templateFactory = template;
                rowData.rawData = rowTable;
                rowData.accessibilityConfig = accessibilityConfig;
                rowData.rowInfo = buildMetaInfo(rowTable);
                setRowData(rowData, animation);
                rows.add(new RowEntry(rowData));
                added++;
            }
        }
        return added;
    }

    /**
     * A row's own accessibilityConfig table takes precedence over the template's. Values that are
     * not tables are ignored, and without a template nothing is returned.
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
     * Removes a section together with its header and rows. Before the view exists, it edits the
     * stored data, but only data in section form and only at an index inside it. Afterwards it
     * ends pending animations, gives the config to each item, releases a custom header template,
     * and reports one removed range. The selection is adjusted before the index is checked.
     */
    private void removeSection(int sectionIndex, Object animationArg, boolean adjustFocus) {
        if (adjustFocus) {
            if (segmentModel.selectedSection == sectionIndex) {
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
            } else if (segmentModel.selectedSection > sectionIndex) {
                // A selection in a later section moves up by one; for example, selectedSection 4
                // becomes 3 when section 1 is removed.
                segmentModel.selectedSection--;
            }
        }
        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object table = super.getTable(sectionsDataKey);
            if (table != LuaNil.nil) {
                LuaTable dataTable = (LuaTable) table;
                Vector list = dataTable.list;
                // isSectionEmpty is true when the first non-empty stored item is a section table.
                if (isSectionEmpty(list, 0) && dataTable.size() > sectionIndex) {
                    list.remove(sectionIndex);
                    super.setTable(sectionsDataKey, dataTable);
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
            finishPendingUpdates();
            // Row -1 asks for the section's header position, which is where the removed range
            // starts.
            int position = segmentModel.getFlatPosition(sectionIndex, -1);
            RowSection section = sections.get(sectionIndex);
            setSectionData(section, animation);
            GestureWidget templateFactory = section.header != null ? section.header.templateFactory : null;
            ArrayList<LuaWidget> list;
            // Only a header template of the section's own is released; sectionHeaderTemplate is
            // shared by other sections.
            if (templateFactory != null && templateFactory != sectionHeaderTemplate) {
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
            if (segmentModel.initialIndex == 1 && RowSectionModel.indexOfRow(section.entries, segmentModel.focusedRow) != -1) {
                segmentModel.focusedRow = null;
            }
            sections.remove(sectionIndex);
            if (widgetState == KONY_WIDGET_RESTORE) {
                // The count is the section's rows plus one for its header position.
                adapter.notifyRowsRemoved(position, section.entries.size() + 1);
            }
        }
    }

    /**
     * Records that a widget type has had a property set from row data. It does nothing while
     * resetPropsByType is null. The name visible is stored as isVisible, so that both spellings
     * reset the same property.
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
        resetPropsByType.put(widgetType, set);
    }

    /**
     * Installs a new default row template: puts it in mode 101, releases the old template if one
     * is given, then attaches the new one. The argument must be non-null, since its mode is set
     * immediately.
     */
    private void replaceRowTemplate(GestureWidget rowTemplate, GestureWidget oldTemplate) {
        this.rowTemplate = rowTemplate;
        this.rowTemplate.setMode(101);
        if (oldTemplate != null) {
            CommonUtil.releaseTemplate(this, oldTemplate);
        }
        CommonUtil.attachTemplate(this, rowTemplate);
    }

    /**
     * Loops only to fill templateWidgetIds: if the set is empty, releaseTemplates runs and the
     * scan repeats, and if it is still empty the method ends with nothing recorded. The continue
     * below moves on to the next widget id, not to another pass of the outer loop.
     */
    private void collectResetProperties(GestureWidget template, Hashtable hashtable) {
        do {
            if (resetPropsByType == null) {
                return;
            }
            // Maps widget ids to row data keys, so templateTable must already be set.
            Hashtable map = templateTable.map;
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
                        // A table of properties records each of its keys for the widget's type.
                        if (widgetData instanceof LuaTable) {
                            Enumeration enumeration = ((LuaTable) widgetData).map.keys();
                            while (enumeration.hasMoreElements()) {
                                addResetProperty(segUIWidgetType, ((String) enumeration.nextElement()).intern());
                            }
                            continue;
                        }
                        // A plain value, or no data at all, records visibility and, for widget
                        // types other than BOX, FLEX and LINE, the widget's default property as
                        // well.
                        addResetProperty(segUIWidgetType, ATTR_WIDGET_VISIBLE);
                        if (segUIWidgetType != LuaWidget.SegUIWidgetType.BOX && segUIWidgetType != LuaWidget.SegUIWidgetType.FLEX
                                && segUIWidgetType != LuaWidget.SegUIWidgetType.LINE) {
                            addResetProperty(segUIWidgetType, widget.getWidgetDefaultProperty());
                        }
                    }
                }
                return;
            }
            // Fills templateWidgetIds from the default templates before the single retry.
            releaseTemplates();
        } while (!templateWidgetIds.isEmpty());
    }

    /**
     * Builds a RowData from data and inserts it at row in the section, or appends it when row is
     * past the end. The caller notifies the adapter. A template other than rowTemplate is attached
     * immediately. With adjustFocus, a selected row at or after the insert point moves down by
     * one; for example, selectedRow 3 becomes 4 after an insert at 3.
     */
    private void addRowAt(LuaTable data, int row, int section, LuaTable animation, boolean adjustFocus) {
        Vector<RowEntry> rows = sections.get(section).entries;
        Hashtable map = data.map;
        GestureWidget template = addTemplate(map);
        if (template != rowTemplate) {
            CommonUtil.attachTemplate(this, template);
        }
        LuaTable accessibilityConfig = getAccessibilityConfig(map, template);
        RowData rowData = new RowData();
        rowData.rowType = getViewType(template, rowData);
        rowData.templateFactory = template;
        rowData.rawData = data;
        rowData.accessibilityConfig = accessibilityConfig;
        rowData.rowInfo = buildMetaInfo(data);
        setRowData(rowData, animation);
        RowEntry rowItem = new RowEntry(rowData);
        if (row < rows.size()) {
            rows.add(row, rowItem);
        } else {
            rows.add(rowItem);
        }
        if (adjustFocus && segmentModel.selectedSection == section && segmentModel.selectedRow >= row) {
            segmentModel.selectedRow++;
        }
    }

    /**
     * Checks run in this order: a negative index is logged and ignored, then a missing
     * templateTable throws 9999, then an unbuilt dataMode 0 segment has the data merged into its
     * stored table.
     */
    private void addSectionsAt(LuaTable data, int sectionIndex, Object animationArg, boolean adjustFocus) {
        int zero = 0;
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }
        if (templateTable == null || templateTable.map.size() == 0) {
            throw new LuaError(dataKeyName + " is not set for the Segment widget " + toString(), 9999);
        }
        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object table = super.getTable(sectionsDataKey);
            LuaTable dataTable;
            if (table != LuaNil.nil) {
                dataTable = (LuaTable) table;
            } else {
                dataTable = new LuaTable();
            }
            Vector list = dataTable.list;
            Vector newList = data.list;
            if (newList.size() != 0) {
                // Merging into stored data requires both the stored data and the new data to be in
                // section form, judged by their first non-empty items. When nothing is stored yet,
                // either form is accepted.
                if (list.size() != 0 && (!isSectionEmpty(list, 0) || !isSectionEmpty(newList, 0))) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID)
                            + "' is invalid if it is already set with data having no sections", 9999);
                }
                // An index at or past the end appends; with two stored sections, index 5 adds the
                // new ones after them.
                if (list.size() <= sectionIndex) {
                    list.addAll(newList);
                } else {
                    list.addAll(sectionIndex, newList);
                }
                super.setTable(sectionsDataKey, dataTable);
            }
            return;
        }
        // Once the rows are held without sections, sections cannot be added.
        if (!segmentModel.hasHeaders && sections.size() > 0) {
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
        // releaseTemplates collects the default templates' widget ids into templateWidgetIds
        // before any row is built.
        releaseTemplates();
        segmentModel.hasHeaders = true;
        int size;
        if (attachedWidgets != null) {
            // The size before the call marks where this call's new templates start in
            // attachedWidgets.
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
        // Example: selectedSection 3 with 2 sections added at 1 becomes 5.
        if (adjustFocus && segmentModel.selectedSection >= sectionIndex) {
            segmentModel.selectedSection = segmentModel.selectedSection + data.list.size();
        }
    }

    /**
     * For each {sectionIndex, rowIndex} table in indices, finds the row's bound view holder and
     * adds the widgets named in widgetIds to vector. An id equal to the row root's id, ignoring
     * case, selects the root. Any other id selects a child, kept only if it is a FlexContainer2 or
     * has a flex parent and the holder has a view. Incomplete indices, rows without a matching
     * bound holder and non-string ids are skipped; indices are used as given.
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
     * Adds to vector the bound view holder of each indexed row whose root widget is a
     * FlexContainer2 with an existing view, each holder once. A missing rowIndex becomes -1, which
     * asks for the section's header.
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
     * Inserts section tables at sectionIndex, or appends them when the index is -1 or past the
     * end, and reports one inserted range. Each table is {header, rows}: a string header becomes a
     * plain-text title row, a non-empty table header becomes a template row, and anything else
     * gives a section without a header. insertedCount counts every header and row created, so the
     * range covers exactly the new items.
     */
    private void addSections(Vector sectionsData, int sectionIndex, LuaTable animation) {
        int size = sectionsData.size();
        sections.ensureCapacity(size);
        int insertPosition;
        // With no earlier section, the new items start right after the header items.
        if (headerItems != null) {
            insertPosition = headerItems.size();
        } else {
            insertPosition = 0;
        }
        int lastSection = sections.size();
        if (lastSection > 0) {
            int noRow = -1;
            // When inserting before an existing section, the section just before the insert point
            // ends the old items; -1 means there is none.
            if (sectionIndex != -1 && sectionIndex < lastSection) {
                lastSection = sectionIndex - 1;
            } else {
                // When appending, the last section ends the old items and the new ones go after
                // it.
                lastSection--;
                sectionIndex = lastSection + 1;
            }
            if (lastSection >= 0) {
                RowSection section = sections.get(lastSection);
                // A section without a row Vector falls back to its header position.
                int lastRow = section.entries != null ? section.entries.size() - 1 : noRow;
                // Example: if the last old row is at flat position 7, the new items are reported
                // from 8.
                insertPosition = segmentModel.getFlatPosition(lastSection, lastRow) + 1;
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
            // A section table with no list items adds nothing, but the insert index still advances
            // past it.
            if (sectionTable.list.size() != 0) {
                Object header = sectionTable.list.get(0);
                boolean isTitle = header instanceof String;
                RowSection section;
                if (!isTitle && (!(header instanceof LuaTable) || ((LuaTable) header).map.size() <= 0)) {
                    section = new RowSection();
                } else {
                    RowData rowData = new RowData();
                    int viewType;
                    LuaTable accessibilityConfig;
                    if (isTitle) {
                        // All plain-text headers share the view type registered under "title".
                        viewType = getViewType("title", rowData);
                        Object o1;
                        // A third element that is a table is used as the header's accessibility
                        // config.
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
                            // A header template named by string is resolved and written back, so
                            // later lookups find the widget.
                            Object templateValue = map.get("template");
                            if (templateValue instanceof String) {
                                templateValue = getCachedValue(templateValue);
                                map.put("template", templateValue);
                            }
                            GestureWidget template;
                            // A template other than sectionHeaderTemplate is tracked in attachedWidgets,
                            // put in mode 100 and prepared. Any other value falls back to
                            // sectionHeaderTemplate.
                            if (templateValue != LuaNil.nil && templateValue != null && templateValue instanceof GestureWidget && templateValue != sectionHeaderTemplate) {
                                if (attachedWidgets == null) {
                                    attachedWidgets = new ArrayList<>();
                                }
                                template = (GestureWidget) templateValue;
                                attachedWidgets.add(template);
                                template.setMode(100);
                                collectWidgetIds(template);
                            } else {
                                template = sectionHeaderTemplate;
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
                    rowData.visible = true;
                    rowData.rawData = header;
                    rowData.rowType = viewType;
                    RowWidgetInfo metaInfo;
                    if (!(header instanceof LuaTable)) {
                        metaInfo = null;
                    } else {
                        LuaTable headerTable = (LuaTable) header;
                        // Both spellings, metainfo and metaInfo, are accepted, with the lowercase
                        // one tried first.
                        Object metaInfoValue = headerTable.getTable("metainfo");
                        if (metaInfoValue == LuaNil.nil) {
                            metaInfoValue = headerTable.getTable("metaInfo");
                        }
                        DrawableSource skin;
                        if (metaInfoValue != LuaNil.nil && metaInfoValue != null) {
                            if (!(metaInfoValue instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            metaInfo = new RowWidgetInfo();
                            LuaTable metaInfoTable = (LuaTable) metaInfoValue;
                            Object skinValue = metaInfoTable.getTable("skin");
                            // A skin in metainfo takes precedence; otherwise the header template's
                            // skin is used.
                            skin = skinValue != LuaNil.nil ? SkinFactory.getSkin(skinValue) : getSectionSkin(metaInfoTable);
                        } else {
                            skin = getSectionSkin(headerTable);
                            metaInfo = new RowWidgetInfo();
                        }
                        metaInfo.widgetSkin = skin;
                    }
                    rowData.rowInfo = metaInfo;
                    rowData.accessibilityConfig = accessibilityConfig;
                    setRowData(rowData, animation);
                    section = new RowSection(rowData);
                }
                // The second list element of the section table is its rows table, and it must be a
                // LuaTable when present.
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
            // With docked headers, the sticky header adapter is detached and attached again around
            // the change.
            if (animateEnabled) {
                detachAdapter();
                attachAdapter();
            }
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) this.mLayoutManager;
            // When position 0 is fully visible, the list is moved back to position 0, offset by
            // the divider height, before the insert is reported.
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                mLayoutManager.scrollToPositionWithOffset(0, divider.getDividerHeight());
            }
            // A notify refused during a layout or scroll is logged at level 0, and the sections
            // keep the new data.
            try {
                adapter.notifyItemRangeInserted(insertPosition, insertedCount);
                return;
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                return;
            }
        }
    }


    /**
     * Appends data to the end of the list. Sectioned data goes through addSections. Row data joins
     * the last section, or a new section without a header when there is none, and one inserted
     * range is reported. Afterwards the per-row templates in attachedWidgets are retained for this
     * widget.
     */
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
                // The flat position already counts the header items, so with the last existing
                // row at position 4, the new rows are reported from position 5. An empty section
                // gives -1, and the new rows then follow the header items.
                insertAfter = Math.max(insertAfter - 1, this.segmentModel.getFlatPosition(sectionCount - 1, lastSection.entries.size() - 1));
                section = lastSection;
            }

            int added = this.addRows(rows, section, table);
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (this.animateEnabled) {
                    // With docked headers, the sticky header adapter is detached; unlike
                    // addSections, this path does not attach it again.
                    this.detachAdapter();
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.mLayoutManager;
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    layoutManager.scrollToPositionWithOffset(0, this.divider.getDividerHeight());
                }

                try {
                    // The range starts one past insertAfter and spans the rows actually added, not
                    // the tables passed in.
                    this.adapter.notifyItemRangeInserted(insertAfter + 1, added);
                } catch (IllegalStateException e) {
                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                }
            }
        }
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.retainWidgets(this, this.attachedWidgets);
        }
    }

    /**
     * Installs the SegmentItemAnimator on first need and hands it animationState. It acts when an
     * onRowDisplay config is set, on a global request where both arguments are null, for a flex
     * row carrying an insert or remove config, or for a bound holder while a visible-animation
     * table is set. In the backup state it does nothing.
     */
    void updateItemAnimator(AnimatableHolderBase.AnimatableViewHolder holder, RowData row) {
        if (this.animationState != null
                || (null == holder && null == row)
                || (row != null && holder != null
                    && holder.widget instanceof FlexContainer2
                    && (row.footerTable != null || row.headerTable != null))
                || (null != holder
                    && this.segmentModel.selectionTable != null)) {
            if (widgetState != KONY_WIDGET_BACKUP) {
                // The animator is only created on SDK level 14 or higher.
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
     * Gives a row its animation config for the current change. Only rows whose template is a
     * FlexContainer2 take one, and only when a config is passed. updateMode picks the slot and
     * rowIndex records which one: 0 footerTable for inserts, 1 headerTable for removals, 2
     * bodyTable for replacements. A bound holder receives the same table.
     */
    private void setRowData(RowData row, LuaTable tableObj) {
        if (row.templateFactory instanceof FlexContainer2
                && null != tableObj) {
            AnimatableHolderBase.AnimatableViewHolder vh =
                    (null != row.itemView) ? (AnimatableHolderBase.AnimatableViewHolder) row.itemView.getTag() : null ;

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

                    // The position table is built at each removal, from the row's adapter
                    // position before it goes.
                    vh.positionTable = null;
                    LuaTable posTable = new LuaTable();
                    // Example: a holder at adapter position 5 that maps to section 1, row 2 gets
                    // positionTable {sectionIndex 1, rowIndex 2}.
                    int adapterPosition = vh.getAdapterPosition();
                    int index[] = segmentModel.toSectionIndex(adapterPosition);
                    if (null != index && index.length > 0) {
                        posTable.setTable(sectionIndexKey, new Double(index[0]));
                        posTable.setTable(rowIndexKey, new Double(index[1]));
                        vh.positionTable = posTable;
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
                // A bound holder updates the animator for itself.
                updateItemAnimator(vh, row);
            }
        }
    }

    /**
     * Gives one animation config to the section's header, if it has one, and to each of its rows.
     * The row Vector must not be null.
     */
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

    /**
     * Removes every section and row and reports the removal, leaving header and trailing items in
     * place. Focus in the list is cleared first, templateWidgetIds is emptied, each item gets the
     * animation config, and the selection, stored focused index and saved scroll position are
     * reset. With no sections, it only stores nil data.
     */
    private void addAllSegments(Object data) {
        LuaTable tableObj = null;
        if (null != data) {
            if (!(data instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method",
                        11001);
            }
            tableObj = (LuaTable) data;
        }

        clearFocusSafely();
        templateWidgetIds.clear();

        int itemCount = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(sectionsDataKey, LuaNil.nil);
        } else {
            // Counted before the sections are cleared, because the count must cover the items
            // being removed.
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
        // Example: a count of 12 with one header item and one trailing item removes 10 items,
        // starting at position 1.
        itemCount -= headerCount + footerCount;

        if (widgetState == KONY_WIDGET_RESTORE && itemCount > 0) {
            adapter.removeItems(headerCount, itemCount);
        }
    }


    /**
     * Resolves a template name to its widget once per name, so key must be a String. A null result
     * is cached as null and is therefore looked up again on the next call.
     */
    private Object getCachedValue(Object key) {
        Object result = this.pendingData.get(key);
        if (null == result) {
            result = MvcUtils.initializeSubView(key);
            this.pendingData.put((String) key, result);
        }

        return result;
    }

    /**
     * Returns the skin of the row's template, falling back to rowTemplate, or null when neither
     * exists or the template has no skin. The template entry must already be a widget, which
     * addTemplate ensures for rows built in this class.
     */
    private DrawableSource getRowSkin(LuaTable row) {
        GestureWidget container = (GestureWidget) row.map.get("template");
        if (null == container) {
            // Rows without their own template fall back to the row template's skin.
            container = rowTemplate;
        }

        if (null == container) {
            return null;
        }
        Object skinName = container.getTable(ATTR_WIDGET_SKIN);
        if (skinName != LuaNil.nil) {
            return SkinFactory.getSkin(skinName);
        } else {
            return null;
        }
    }

    /**
     * Scrolls to a vertical offset taken from "y" and converted with the DP unit. Items are walked
     * in flat order, summing measured heights plus the divider, until one ends at or below the
     * offset. A ScrollToIndexTask is then posted with that index and the distance from the offset
     * to the row's top. Example: rows of 100 px, divider 2, y 250 give bottoms 102, 204, 306, so
     * index 2, top 204, delta -46.
     */
    private void scrollToRow(LuaTable table) {
        if (widgetState != KONY_WIDGET_BACKUP) {
            if (null != this.recyclerView) {
                int[] position = null;
                Object offset = table.getTable("y");
                int pos = (int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(offset),
                        ConstraintLayout.FlexMath.DP, this.recyclerView.getMeasuredHeight());
                if (this.sections != null && !this.sections.isEmpty()) {
                    if (pos >= 0) {
                        int itemCount = this.adapter.getItemCount();
                        int rowTop = 0;

                        for (int index = 0; index < itemCount; index++) {
                            RowData row = this.segmentModel.getRowByIndex(index);
                            if (null != row && null != row.templateFactory) {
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
                // Nothing is posted when the offset is negative or lies past the last measured
                // row. Items without a template add no height.
                if (null != position && position.length >= 2) {
                    int delta = position[1] - pos;
                    this.recyclerView.post(new ScrollToIndexTask(this, position, delta));
                }
            }
        }
    }

    /**
     * Sets the four flags from which callbacks the scroll events table holds. Each flag is reset
     * when its callback is absent.
     */
    private void readFlags(LuaTable obj) {
        if (obj.getTable(reachingBeginningKey) != LuaNil.nil) {
            this.hasHeaderAction = true;
        } else {
            this.hasHeaderAction = false;
        }

        if (obj.getTable(reachingEndKey) != LuaNil.nil) {
            this.hasFooterAction = true;
        } else {
            this.hasFooterAction = false;
        }

        if (obj.getTable(pullKey) != LuaNil.nil) {
            this.hasHeaderRow = true;
        } else {
            this.hasHeaderRow = false;
        }

        if (obj.getTable(pushKey) != LuaNil.nil) {
            this.hasFooterRow = true;
        } else {
            this.hasFooterRow = false;
        }
    }


    /**
     * Reads the marker widget id and the selected and unselected skin names, each cast to String.
     * A skin name that is absent keeps its old value, but a missing id becomes null. The three
     * keys are then cleared from the stored table, even for an empty setup, because getTable
     * answers them from the fields.
     */
    private void readSetup(LuaTable setup) {
        if (setup != null && setup.hashSize() > 0) {
            Object title = setup.getTable(dataTitleKey);
            this.dataTitle = title != LuaNil.nil ? (String) title : null;

            Object value = setup.getTable(headerDataKey);
            if (value != LuaNil.nil) {
                this.defaultSkin = (String) value;
            }

            value= setup.getTable(footerDataKey);
            if (value != LuaNil.nil) {
                this.defaultSelectedSkin = (String) value;
            }
        }

        super.setTable(dataTitleKey, null);
        super.setTable(headerDataKey, null);
        super.setTable(footerDataKey, null);
    }

    /**
     * Builds a row's RowWidgetInfo from its metainfo (or metaInfo) table. clickable defaults to
     * true and also accepts the string "true" in any case, and the skin defaults to the
     * template's. A metainfo with no keyed entries uses its first list element. Both paths copy
     * the selection skin names into keyName and valueName.
     */
    private RowWidgetInfo buildMetaInfo(LuaTable row) {
        Object metaInfo = row.getTable("metainfo");
        RowWidgetInfo info;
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
            if (metaTable.hashSize() == 0) {
                metaTable = (LuaTable) metaTable.getTable(1.0D);
            }

            RowWidgetInfo rowInfo = new RowWidgetInfo();
            rowInfo.checked = true;
            Object clickable = metaTable.getTable("clickable");
            if (clickable != LuaNil.nil) {
                rowInfo.checked = clickable instanceof String ? ((String) clickable).equalsIgnoreCase("true") : (Boolean) clickable;
            }

            Object skin = metaTable.getTable("skin");
            DrawableSource src;
            if (skin != LuaNil.nil) {
                src = SkinFactory.getSkin(skin);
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

    /**
     * Installs a new default section header template: puts it in mode 100, releases the given old
     * template, then attaches the new one, in the same order as replaceRowTemplate.
     */
    private void setTemplates(GestureWidget headerTemplate, GestureWidget footerTemplate) {
        this.sectionHeaderTemplate = headerTemplate;
        this.sectionHeaderTemplate.setMode(100);

        if (footerTemplate != null) {
            CommonUtil.releaseTemplate(this, footerTemplate);
        }

        CommonUtil.attachTemplate(this, headerTemplate);
    }

    /**
     * Replaces one row: removes it without moving the selection, inserts the new data at the same
     * index, and reports a removal and then an insertion. Example: replacing row 2 of section 0 at
     * flat position 3 reports a removal at 3 and an insertion at 3. A row index past the end is
     * logged and changes nothing.
     */
    private void setRowDataAt(LuaTable data, int rowIndex, int sectionIndex, LuaTable tableObj) {
        try {
            RowSection section = this.sections.get(sectionIndex);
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

            // The old row gets no animation config.
            int removedPosition = this.removeRowAt(rowIndex, sectionIndex, (LuaTable) null, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                this.adapter.notifyItemRangeRemoved(removedPosition, 1);
            }

            // The new row takes the config in its bodyTable.
            this.updateMode = 2;
            this.addRowAt(data, rowIndex, sectionIndex, tableObj, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                // The fixed-height layout manager is told to reset its heights before the new row
                // is reported.
                if (this.segmentModel.fixedHeight) {
                    if (null != this.mLayoutManager) {
                        ((SegmentLayoutManager) this.mLayoutManager).resetHeights();
                    }
                }

                int position = this.segmentModel.getFlatPosition(sectionIndex, rowIndex);
                if (position != -1) {
                    this.adapter.notifyItemInserted(position);
                }
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }

    }

    /**
     * Applies a multi-row selection list {{section, {row, ...}}, ...}. null clears the selection,
     * while empty data or a list without sections only stores the value for getWidget to apply
     * later. Behaviors 0 and 1 take the first pair as the single selection and stop; behavior 2
     * marks every listed row. Section numbers pass through adjustIndex, but row numbers are used
     * as given. At the end, nil is stored so getTable computes the value from the rows.
     */
    private void setSectionsData(LuaTable data, Object key) {
        if (data == null) {
            this.clearSelection();
            return;
        }
        Vector list = data.list;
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
            // A malformed entry stops the processing, except under behavior 2, which skips it.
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
                    if (this.segmentModel.initialIndex == 0 || this.segmentModel.initialIndex == 1) {
                        int rowIndex = ((Double) rowData.get(0)).intValue();
                        if (rowIndex < entries.size()) {
                            this.segmentModel.selectedSection = secIndex;
                            this.segmentModel.selectedRow = rowIndex;
                            if (this.segmentModel.initialIndex == 1) {
                                int pos = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                                RowData focusedRow = this.segmentModel.getRowByIndex(pos);
                                focusedRow.selected = true;
                                this.segmentModel.focusedRow = focusedRow;
                            }
                        }
                        // Returns before nil is stored, so the given value stays in the stored
                        // table.
                        return;
                    }
                    for (int j = 0; j < rowsCount; j++) {

                        int rowIndex = ((Double) rowData.get(j)).intValue();

                        if (rowIndex < entries.size()) {
                            int pos = this.segmentModel.getFlatPosition(secIndex, rowIndex);
                            if (pos != -1) {
                                this.segmentModel.getRowByIndex(pos).selected = true;
                            }
                        }
                    }
                }
            }
        }
        super.setTable(key, LuaNil.nil);
    }

    /**
     * Returns true when the first item with content, from index on, is a section table (one with
     * list elements). Returns false when it is a row table with keyed entries only, or when every
     * remaining item is empty. Example: [{}, {"Head", {...}}] gives true. index must lie inside
     * the Vector.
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

    /**
     * true installs a new SegmentLayoutManager, and false keeps the current manager. Either way,
     * the RecyclerView and segmentModel record the mode.
     */
    private void setListMode(boolean fixedHeight) {
        if (fixedHeight) {
            this.mLayoutManager = new SegmentLayoutManager(this.recyclerView);
            if (this.animationHelper != null && animationHelper.isFlagC()) {
                ((SegmentLayoutManager) this.mLayoutManager).setAnimationEnabled(true);
            }

            this.recyclerView.setLayoutManager(this.mLayoutManager);
        }

        this.recyclerView.setFixedHeight(fixedHeight);
        this.segmentModel.fixedHeight = fixedHeight;
    }

    /**
     * Turns drag reordering on or off. The DragHandler and the ItemTouchHelper built on it are
     * created and removed together, and each step is skipped when it is already done, so repeated
     * calls change nothing.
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
            // Autogrow mode 1 measures the row; any other value reads a height property instead.
            if (mode != null && 1 == ((Double) mode).intValue()) {
                measure = true;
            }
        }

        Object height = null;
        int rowHeight;
        if (!measure) {
            // The row's data entry keyed by the template's id may carry its own height, which
            // overrides the template's. Either height is converted with the PX unit against the
            // list's measured height.
            LuaTable rowTable = (LuaTable) ((LuaTable) data.rawData).map.get(data.templateFactory.getTable("id"));
            if (rowTable != null) {
                height = rowTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
            }
            rowHeight = (int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(
                    height == LuaNil.nil || height == null
                            ? data.templateFactory.getTable(LuaWidget.ATTR_WIDGET_HEIGHT) : height),
                    ConstraintLayout.FlexMath.PX, this.recyclerView.getMeasuredHeight());
        } else {
            // The row is bound into a copy of the template without a view holder, and is then
            // measured with wrap height.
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

    /**
     * Walks every row, section headers excluded. Mode 0 copies the current selection skin names
     * into each row's info, mode 1 clears each row's selected flag, and other modes change
     * nothing.
     */
    private void resetRowState(int mode) {
        if (this.sections != null && this.sections.size() > 0) {
            int sectionCount = this.sections.size();

            for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
                Vector<RowEntry> entries = this.sections.get(sectionIndex).entries;
                int rowCount = entries.size();

                for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    RowData row = entries.get(rowIndex).row;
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

    /**
     * Turns the skin stored under key into a DrawableSource, null when unset, puts it in the model
     * field for that key, and refreshes the adapter's skins when the adapter exists. getWidget
     * calls it for the five row and header skins.
     */
    private void applySkinKey(String key) {
        Object skin = super.getTable(key);
        DrawableSource source = null;

        if (skin != LuaNil.nil) {
            source = SkinFactory.getSkin(skin);
        }

        if (key.equalsIgnoreCase(defaultSkinKey)) {
            this.segmentModel.headerSkin = source;
            this.widgetSkin = source;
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
        else if (key.equalsIgnoreCase(pressedSkinKey)) {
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

    /**
     * Parses a color string after trimming it. null gives a fixed default value.
     */
    private static int parseId(String value) {
        return null != value ? ColorParser.parseColor(value
                .trim()) : -1618442104;
    }

    /**
     * Copies one widget's data properties into its table. enable becomes setEnabled, an i18n key
     * becomes the localized label, and JSNull becomes null. visible or isVisible is written last,
     * under isVisible, so it follows the other values. Example: {text "A", visible false} sets
     * text and then isVisible false. Keys are interned so they can be compared with the constant
     * names by identity.
     */
    private static void copyRowProperties(LuaTable result, LuaTable tableObj) {
        Enumeration keys = tableObj.map.keys();
        String visibleKey = null;
        while (keys.hasMoreElements()) {
            String key = ((String) keys.nextElement()).intern();
            String mappedKey;
            Object mappedValue;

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

    /**
     * Only STATE_ON restores the scroll position saved under prevScrollPosition; other modes do
     * nothing.
     */
    private void onPropertyChanged(int mode) {
        if (mode == STATE_ON) {
            Object table = super.getTable(backupTableKey);
            if (table != LuaNil.nil) {
                this.scrollToRow((LuaTable) table);
            }

        }
    }

    /**
     * Adds the ids of a template and all its descendants to templateWidgetIds, children before
     * their parent, and sets the segment widget type of every descendant. Example: a root R
     * holding container C, which holds label L, adds L, C, R; the second attempt to add C changes
     * nothing.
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
                this.templateWidgetIds.add(child.getTable(ATTR_WIDGET_ID).toString());
            }

            this.templateWidgetIds.add(gestureWidget.getTable(ATTR_WIDGET_ID).toString());
        }
    }


  /**
   * Sets the single selection from {section, row}. Before the view has sections, the value is only
   * stored. An out-of-range pair is ignored, null clears the selection (and under behavior 2 every
   * flag), and an empty table keeps the current indices. The old focused row loses its flag and
   * the new row gets it and becomes focusedRow, each with a posted refresh. Then nil is stored.
   */
  private void setSelectionTable(final LuaTable selectedPath, Object callback) {
    if (sections == null || sections.size() <= 0) {
      super.setTable(callback, selectedPath);
      return;
    }
    if (selectedPath != null) {
      Vector list = selectedPath.list;
      if (!list.isEmpty()) {
        int sectionIdx = CommonUtil.adjustIndex(((Double) list.get(0)).intValue(), 0);
        int rowIdx = CommonUtil.adjustIndex(((Double) list.get(1)).intValue(), 0);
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
    super.setTable(callback, LuaNil.nil);
  }

  /**
   * A selection setter that follows the selection behavior. Behavior 0 goes to setSelectionTable.
   * Otherwise the pair only chooses which row gets the selected flag and becomes focusedRow, while
   * selectedSection and selectedRow are left unchanged. Behavior 1 first unflags the old focused
   * row; behavior 2 keeps earlier flags. null clears the indices and, under behavior 2, all flags,
   * without storing nil.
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
      sectionIdx = CommonUtil.adjustIndex(((Double) list.get(0)).intValue(), 0);
      rowIdx = CommonUtil.adjustIndex(((Double) list.get(1)).intValue(), 0);
      if (sectionIdx >= sections.size() || rowIdx >= sections.get(sectionIdx).entries.size()) {
        return;
      }
    } else {
      // An empty table picks no row.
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
   * the widget. Anything that is not a GestureWidget falls back to rowTemplate. rowTemplate
   * itself is never added to attachedWidgets.
   */
  private GestureWidget addTemplate(final Hashtable hashtable) {
    Object template = hashtable.get("template");
    if (template instanceof String) {
      hashtable.put("template", template = getCachedValue(template));
    }
    if (template == LuaNil.nil || template == null || !(template instanceof GestureWidget) || template == rowTemplate) {
      template = rowTemplate;
    } else {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }
      final GestureWidget widget = (GestureWidget) template;
      attachedWidgets.add(widget);
      widget.setMode(101);
      collectWidgetIds(widget);
    }
    // Reset tracking runs for every row, whichever template it uses.
    if (resetPropsByType != null && template != null) {
      collectResetProperties((GestureWidget) template, hashtable);
    }
    return (GestureWidget) template;
  }

  /**
   * Applies a single selection and, on a built view, posts a scroll to the selected row.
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
   * Marks every template child at any depth with ATTR_IN_TEMPLATE set to true, recursing through
   * containers.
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

  /**
   * Setup shared by both constructors. The model is built over the sections Vector itself, the
   * reset map starts empty so reset tracking is on, and dataMode starts at MODE_DEFAULT.
   */
  private void initSegmentState() {
    segmentModel = new RowSectionModel(sections);
    resetPropsByType = new HashMap<LuaWidget.SegUIWidgetType, HashSet<String>>();
    dataMode = 0;
  }

  /**
   * Enters fixed-height mode when element 1 of the autogrow value is 1. getWidget calls it only
   * when no explicit height is set.
   */
  private void applyStoredFlag() {
    final Object table = super.getTable(RecyclerSegUI.heightModeKey);
    if (table != LuaNil.nil) {
      final Object h = CommonUtil.getTableValue(table, 1);
      if (h != null && 1 == ((Double) h).intValue()) {
        setListMode(true);
      }
    }
  }

  /**
   * Refreshes the focused row: its flat index is turned into a section and row, and one row is
   * reported as updated.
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
   * Behavior 2 clears every selected flag. Otherwise, when a selection exists, behavior 1 unflags
   * its row, a refresh is posted, and the indices and focusedRow are reset.
   */
  private void clearSelection() {
    if (segmentModel.initialIndex == 2) {
      resetRowState(1);
    } else if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
      if (segmentModel.initialIndex == 1) {
        segmentModel.getRowByIndex(segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow)).selected = false;
      }
      // The refresh is posted while focusedRow still points at the old row, because its position
      // is taken immediately.
      notifySelectionChanged();
      segmentModel.focusedRow = null;
      segmentModel.selectedSection = -1;
      segmentModel.selectedRow = -1;
    }
  }

  /**
   * Posts an ItemChangedTask for focusedRow's flat index as it is now, before focusedRow can
   * change again. Does nothing before the view is built.
   */
  private void notifySelectionChanged() {
    if (widgetState == KONY_WIDGET_RESTORE) {
      final int d1 = segmentModel.indexOfItem(segmentModel.focusedRow);
      recyclerView.post(new ItemChangedTask(this, d1));
    }
  }

  /**
   * Rebuilds the adapter's data and redraws every item; does nothing before the adapter exists.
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

  /**
   * Collects the widget ids of the default row and header templates into templateWidgetIds.
   * Nothing is released.
   */
  private void releaseTemplates() {
    if (rowTemplate != null) {
      collectWidgetIds(rowTemplate);
    }
    if (sectionHeaderTemplate != null) {
      collectWidgetIds(sectionHeaderTemplate);
    }
  }

  /**
   * Removes the header view item (the first) and the footer view item (the last) only when the
   * flags show they were added, so widget rows from addRowWidgets and addSecondaryRowWidgets stay.
   */
  private void removeHeaderFooter() {
    if (hasHeaderView && headerItems != null && headerItems.size() > 0) {
      headerItems.remove(0);
      hasHeaderView = false;
    }
    if (hasFooterView && footerItems != null && footerItems.size() > 0) {
      footerItems.remove(footerItems.size() - 1);
      hasFooterView = false;
    }
  }

  /**
   * Returns {section, row} for the single selection, converted with adjustIndex(..., 1), or null
   * when no selection is set.
   */
  private LuaTable getSelectedPath() {
    if (segmentModel.selectedSection == -1 || segmentModel.selectedRow == -1) {
      return null;
    }
    final LuaTable luaTable = new LuaTable(2, 0);
    luaTable.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(segmentModel.selectedSection, 1)));
    luaTable.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(segmentModel.selectedRow, 1)));
    return luaTable;
  }

  /**
   * Builds {{section, {row, ...}}, ...} using adjustIndex(..., 1) numbers. Behavior 2 lists, in
   * order, every section that has selected rows; behaviors 0 and 1 give the single selection.
   * Example: rows 0 and 2 of section 1 selected under behavior 2 give one entry for section 1 with
   * two rows. Returns null when nothing is selected.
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
              luaTable2.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(j, 1)));
            }
          }
          if (luaTable2 != null) {
            if (luaTable == null) {
              luaTable = new LuaTable(1, 0);
            }
            final LuaTable luaTable3 = new LuaTable(2, 0);
            luaTable3.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(i, 1)));
            luaTable3.add(luaTable2);
            luaTable.add(luaTable3);
          }
        }
      }
    } else if ((segmentModel.initialIndex == 1 || segmentModel.initialIndex == 0) && segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
      luaTable = new LuaTable(1, 0);
      final LuaTable luaTable4 = new LuaTable(2, 0);
      luaTable4.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(segmentModel.selectedSection, 1)));
      final LuaTable luaTable5 = new LuaTable(1, 0);
      luaTable5.add(CommonUtil.toLuaNumber(CommonUtil.adjustIndex(segmentModel.selectedRow, 1)));
      luaTable4.add(luaTable5);
      luaTable.add(luaTable4);
    }
    return luaTable;
  }

  /**
   * Returns the raw data tables of the selected rows, or null when there are none. Behaviors 0 and
   * 1 read the single selection directly. Behavior 2 walks the numbers from getSelectedSections
   * and looks up each row by its flat position.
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

  /**
   * Turns header docking off. The sticky state is reset before the adapter is removed, and the
   * adapter is dropped, so attachAdapter builds a new one.
   */
  private void detachAdapter() {
    recyclerView.resetStickyState();
    recyclerView.setStickyHeaderAdapter((CollectionView.StickyHeaderAdapter) null);
    dragCallback = null;
  }

  /**
   * Installs the sticky header adapter and registers the scroll listener; removing the listener
   * first keeps it from being registered twice.
   */
  private void attachAdapter() {
    if (dragCallback == null) {
      dragCallback = new RowViewFactory(this);
    }
    recyclerView.setStickyHeaderAdapter(dragCallback);
    recyclerView.removeOnScrollListener(recyclerView.scrollListener);
    recyclerView.addOnScrollListener(recyclerView.scrollListener);
  }

  /**
   * Wraps the RecyclerView's header view in a RowData at the front of headerItems, with the View
   * itself as its view type key, then tells the model and the view. Without a header view, nothing
   * happens.
   */
  private void addHeaderView() {
    final View headerView = recyclerView.getHeaderView();
    if (headerView != null) {
      final RowData rowData = new RowData();
      final int getViewType = getViewType(headerView, rowData);
      rowData.expanded = true;
      rowData.rawData = null;
      rowData.rowType = getViewType;
      if (headerItems == null) {
        headerItems = new Vector<>();
      }
      headerItems.add(0, rowData);
      if (segmentModel != null) {
        segmentModel.setPinnedRows(headerItems);
      }
      recyclerView.onHeaderViewAdded();
      hasHeaderView = true;
    }
  }

  /**
   * Wraps the RecyclerView's footer view in a dirty RowData appended to footerItems, then tells
   * the model and the view. Without a footer view, nothing happens.
   */
  private void addFooterView() {
    final View footerView = recyclerView.getFooterView();
    if (footerView != null) {
      final RowData rowData = new RowData();
      final int getViewType = getViewType(footerView, rowData);
      rowData.dirty = true;
      rowData.rawData = null;
      rowData.rowType = getViewType;
      if (footerItems == null) {
        footerItems = new Vector<RowData>();
      }
      footerItems.add(footerItems.size(), rowData);
      if (segmentModel != null) {
        segmentModel.setTrailingRows(footerItems);
      }
      recyclerView.onFooterViewAdded();
      hasFooterView = true;
    }
  }

  /**
   * Clears focus inside the built list and hides the soft keyboard, so an edit in a row ends
   * before addAllSegments removes the rows.
   */
  private void clearFocusSafely() {
    if (widgetState == KONY_WIDGET_RESTORE) {
      final View focus = recyclerView.findFocus();
      if (focus != null) {
        // block descendant focus while clearing so focus does not jump to another row
        recyclerView.setDescendantFocusability(393216);
        focus.clearFocus();
        if (KonyMain.getActivityContext() != null) {
          ((InputMethodManager) KonyMain.getActivityContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        }
        recyclerView.setDescendantFocusability(262144);
      }
    }
  }

  /**
   * Returns {x = 0, y, rowPosition} for the current scroll. y adds the measured heights of all
   * items above the first visible one, each with the divider, to how far that item is scrolled off
   * the top. Example: first visible item 3, rows of 100 px and divider 2 give 306, and a top of
   * -40 adds 40 for 346. Returns null before the view exists or when nothing is visible.
   */
  private LuaTable getScrollPosition() {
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
        if (firstVisibleItemPosition < 0 || firstVisibleItemPosition >= itemCount) {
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
    luaTable.setTable("x", CommonUtil.toLuaNumber(0));
    luaTable.setTable("y", CommonUtil.toLuaNumber(offsetY));
    luaTable.setTable("rowPosition", getFirstVisibleRow());
    return luaTable;
  }

  private FlexContainer2.ItemContext createRowSource() {
    return new SegmentDataProvider();
  }

  private RowListener createRowListener() {
    return new SegmentEventListener();
  }

  /**
   * Returns the view holder bound to the row. Returns null when the row has no flat position, has
   * no view, or its view has been rebound to another position.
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
   * Script removeAt(row, section). Indices pass through adjustIndex, and negative results are
   * logged. Before the view exists, the row is removed from the stored data: row data allows only
   * section 0, and sectioned data removes from the section's rows table. Afterwards removeRowAt
   * adjusts the selection and the adapter is told of one removed item.
   */
  @Override
  public final void removeRow(final int rowIndex, final int sectionIndex, final Object o) {
    // Set first, so the row's removal config goes to headerTable.
    updateMode = 1;
    final int row = CommonUtil.adjustIndex(rowIndex, 0);
    if (row < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    final int section = CommonUtil.adjustIndex(sectionIndex, 0);
    if (section < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    LuaTable luaTable = null;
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
        // The second element of a stored section table is its rows table.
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
      final int removedPosition = removeRowAt(row, section, luaTable, true);
      if (widgetState == KONY_WIDGET_RESTORE && removedPosition >= 0) {
        adapter.notifyRowsRemoved(removedPosition, 1);
        return;
      }
      return;
    }
    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
  }

  /**
   * Script addDataAt(data, row, section). Before the view exists, the row goes into the stored
   * data, which is created when absent. Afterwards an empty list gets a section without a header,
   * a row index past the end appends, and the selection at or after the insert point moves down.
   * Example: in a section of 3 rows, row 10 inserts at 3.
   */
  @Override
  public final void insertRow(final LuaTable luaTable, final int rowIndex, final int sectionIndex, final Object o) {
    updateMode = 0;
    final int row = CommonUtil.adjustIndex(rowIndex, 0);
    if (row < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    final int section = CommonUtil.adjustIndex(sectionIndex, 0);
    if (section < 0) {
      KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
      return;
    }
    LuaTable luaTable2 = null;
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
    if (sections.size() == 0) {
      final RowSection newSection = new RowSection();
      newSection.entries = new Vector<>();
      sections.add(newSection);
      segmentModel.hasHeaders = false;
    }
    if (section < sections.size()) {
      int insertAt = sections.get(section).entries.size();
      if (row < insertAt) {
        insertAt = row;
      }
      addRowAt(luaTable, insertAt, section, luaTable2, true);
      if (widgetState == KONY_WIDGET_RESTORE) {
        // Only lists without section headers pin the top before the insert.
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

  /**
   * Script addSectionAt; the selection moves with the inserted sections.
   */
  @Override
  public final void addSectionAt(final LuaTable luaTable, final int sectionIndex, final Object o) {
    updateMode = 0;
    addSectionsAt(luaTable, sectionIndex, o, true);
  }

  /**
   * Script removeAll. Every section is removed with the given animation config, then the adapter
   * reloads.
   */
  @Override
  public final void setRowsData(final Object o) {
    updateMode = 1;
    addAllSegments(o);
    if (widgetState == KONY_WIDGET_RESTORE) {
      refreshRows();
    }
  }

  /**
   * Uses the row's own template, else sectionHeaderTemplate. Returns null when neither exists or the
   * template has no skin.
   */
  protected final DrawableSource getSectionSkin(final LuaTable luaTable) {
    final Object value = luaTable.map.get("template");
    GestureWidget gestureWidget;
    if (value != null) {
      gestureWidget = (GestureWidget) value;
    } else {
      gestureWidget = sectionHeaderTemplate;
    }
    if (gestureWidget == null) {
      return null;
    }
    final Object table = gestureWidget.getTable(ATTR_WIDGET_SKIN);
    if (table != LuaNil.nil) {
      return SkinFactory.getSkin(table);
    }
    return null;
  }

    public final boolean canPropagateChildrenToParent() {
        return false;
    }


    /**
     * Builds the TextView for a plain-text section header. The header skin styles it when one is
     * set; otherwise a fixed default size, typeface and color are used. With a row, its string
     * data becomes the text and, unless a11yLabel overrides it, the content description. A null
     * row gives a view showing a blank.
     */
    protected final View buildRowView(RowData row) {
        TextView view = new TextView(this.recyclerView.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(" ");
        if (this.segmentModel.defaultRowSkin != null) {
            this.segmentModel.defaultRowSkin.applyTo(view);
        } else {
            view.setTextSize(DrawableSource.scaleSize(10));
            view.setTypeface(Typeface.SANS_SERIF, 1);
            view.setTextColor(-1);
        }

        if (row != null) {
            String text = (String) row.rawData;
            view.setText(text);
            view.setContentDescription(getAccessibilityText(row.accessibilityConfig, text));
        }

        CornerDrawable background;
        if (this.segmentModel.defaultRowSkin != null) {
            Drawable drawable = this.segmentModel.defaultRowSkin.createBackground(true);
            // A skin background that is not a CornerDrawable becomes null, which clears the
            // view's background.
            background = drawable instanceof CornerDrawable ? (CornerDrawable) drawable : null;
        } else {
            background = new CornerDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
        }

        view.setBackgroundDrawable(background);
        return view;
    }

    /**
     * Script setDataAt(data, row, section). Before the view exists, the stored row is replaced in
     * place. Afterwards templateTable must be set, and setRowDataAt does the replacement.
     * Out-of-range indices are logged and change nothing.
     */
    @Override
    public final void setRowAt(LuaTable rowData, int rowIndex, int sectionIndex, Object animationConfig) {
        this.updateMode = 2;
        rowIndex = CommonUtil.adjustIndex(rowIndex, 0);
        Logger logger;
        StringBuilder builder;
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
                    if (!this.isSectionEmpty(dataList, 0)) {
                        if (sectionIndex != 0) {
                            logger = KonyApplication.getLogger();
                            builder = new StringBuilder();
                            logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }

                        if (dataList.size() > rowIndex) {
                            dataList.set(rowIndex, rowData);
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

                    if (sectionIndex < this.sections.size()) {
                        this.setRowDataAt(rowData, rowIndex, sectionIndex, config);
                        return;
                    }

                    logger = KonyApplication.getLogger();
                    builder = new StringBuilder();
                    logger.log(2, "LuaRecyclerSegUI", builder.append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }

                throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
            }
        }
    }

    /**
     * Script setSectionAt. The section table must be {header, rows} with a non-empty rows table.
     * Before the view exists, it replaces the stored section, but only in sectioned data and only
     * at an index inside it. Afterwards it removes the old section and adds the new one at the
     * same index, with neither step moving the selection.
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
                    if (this.isSectionEmpty(dataList, 0) && dataList.size() > sectionIndex) {
                        dataList.set(sectionIndex, section);
                        super.setTable(sectionsDataKey, dataTable);
                    }

                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            }
        } else if (sectionIndex >= 0 && sectionIndex < this.sections.size()) {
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
                        LuaTable newSections = new LuaTable(1, 0);
                        newSections.list.add(section);
                        this.removeSection(sectionIndex, (Object) null, false);
                        this.updateMode = 2;
                        this.addSectionsAt(newSections, sectionIndex, config, false);
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                }
            }
        } else {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
        }
    }

    /**
     * Copies a row's data into its template widgets. With a holder, the holder's widget tree is
     * bound; without one, the template itself is bound, as measureRowHeight needs. For each
     * collected widget id in turn: reset, listener, value, selection skin and visibility, then
     * container visibility. The root widget comes last. rowData is the map of the row's data
     * table.
     */
    protected final void bindViewHolder(SegmentAdapter.AnimatableViewHolder holder, Hashtable rowData, GestureWidget template) {
        GestureWidget rowWidget = template;
        if (holder != null) {
            rowWidget = holder.widget;
        }
        // Event handlers in the tree get their row context from rowSource.
        rowWidget.setWidgetInSegUIEventListener(this.rowSource, rowWidget);
        Hashtable dataKeys = this.templateTable.map;

        // Only widget ids in templateWidgetIds are bound. Each child is first reset to the
        // template's values for the properties listed for its widget type.
        for (String widgetId : this.templateWidgetIds) {
            Object child = rowWidget.getTable(widgetId);
            if (child != null && child != LuaNil.nil) {
                LuaTable childTable = (LuaTable) child;
                LuaWidget childWidget = (LuaWidget) childTable;
                if (this.resetPropsByType != null) {
                    Object templateChild = template.getTable(widgetId);
                    if (templateChild != null && templateChild != LuaNil.nil) {
                        LuaWidget.SegUIWidgetType widgetType = childWidget.getSegUIWidgetType();
                        // Flex layout params are created on first use.
                        if (childWidget.flexParams == null) {
                            childWidget.setFlexLayoutParams();
                        }

                        // Rotations left on a reused view are cleared before the properties are
                        // reset from the template.
                        childWidget.getWidget().setRotationX(0);
                        childWidget.getWidget().setRotationY(0);
                        childWidget.getWidget().setRotation(0);
                        childWidget.resetWidget((LuaWidget) templateChild, this.resetPropsByType.get(widgetType));
                    }
                }

                childWidget.setWidgetInSegUIEventListener(this.rowSource, rowWidget);
                Object dataKey = dataKeys.get(widgetId);
                if (dataKey != null) {
                    // The data-change listener is attached once per widget, and only with a
                    // holder, tied to the holder's view and the widget's data key.
                    if (childWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
                        WidgetEvent event = new WidgetEvent(holder.itemView, dataKey);
                        event.targetWidget = rowWidget;
                        childWidget.setWidgetInSegUIDataChageListener(this.rowListener, event);
                    }

                    boolean isToggle = childTable instanceof ToggleWidget;
                    // A toggle bound without a holder gets a listener with no event.
                    if (isToggle && holder == null) {
                        childWidget.setWidgetInSegUIDataChageListener(this.rowListener, null);
                    }

                    Object value = rowData.get(dataKey);
                    if (value != null && value != LuaNil.nil) {
                        if (value instanceof LuaTable) {
                            LuaTable valueTable = (LuaTable) value;
                            copyRowProperties(childTable, valueTable);
                            // An empty table for a selector or toggle is itself set as the default
                            // property value.
                            if (valueTable.map.size() == 0 && (childTable instanceof SelectorWidget || isToggle)) {
                                childTable.setTable(childWidget.getWidgetDefaultProperty(), value);
                            }
                        } else {
                            childTable.setTable(childWidget.getWidgetDefaultProperty(), value);
                        }

                        // For the marker widget under behaviors 1 and 2, the unselected skin is
                        // applied, then replaced by the selected skin when the row is selected.
                        // Missing names fall back to the configured defaults.
                        if (holder != null && (childTable instanceof SelectorWidget || isToggle) && childTable.getTable(ATTR_WIDGET_ID).equals(this.dataTitle) && (this.segmentModel.initialIndex == 2 || this.segmentModel.initialIndex == 1)) {
                            int position = holder.getAdapterPosition();
                            if (position != -1) {
                                RowData row = this.segmentModel.getRowByIndex(position);
                                RowWidgetInfo info = row.rowInfo;
                                if (info != null) {
                                    if (info.widgetView == null) {
                                        info.widgetView = childTable instanceof SelectorWidget ? ((SelectorWidget) childTable).getSelectorView() : ((ToggleWidget) childTable).getToggleView();
                                    }

                                    if (info.valueName == null) {
                                        info.valueName = this.defaultSelectedSkin != null ? (String) this.defaultSelectedSkin : null;
                                    }

                                    if (info.keyName == null) {
                                        info.keyName = this.defaultSkin != null ? (String) this.defaultSkin : null;
                                    }

                                    childTable.setTable(SelectorWidget.ATTR_SKIN, info.valueName);
                                    if (row.selected) {
                                        childTable.setTable(SelectorWidget.ATTR_SKIN, info.keyName);
                                    }
                                }
                            }
                        }

                        // An empty string hides a visible widget unless it is an input widget; any
                        // other value shows it.
                        if ((Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE)) {
                            if (value.equals("") && !childWidget.isInputWidget()) {
                                childWidget.setVisibility(false);
                            } else {
                                childWidget.setVisibility(true);
                            }
                        }
                    } else {
                        value = new LuaTable();
                        // With no data, a visible, non-input widget that is neither static nor a
                        // container is hidden and skipped.
                        if (!(childTable instanceof StaticWidget) && !(childTable instanceof GestureWidget) && (Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE) && !childWidget.isInputWidget()) {
                            childWidget.setVisibility(false);
                            continue;
                        }
                    }

                    if (value instanceof LuaTable) {
                        this.updateResetPropsToSegmentWidgets(childWidget, (LuaTable) value);
                    }
                }

                // a container is shown only if it and at least one of its children are visible
                if (childTable instanceof GroupWidget) {
                    GestureWidget container = (GestureWidget) childTable;
                    boolean hasVisibleChild = false;
                    Iterator childIterator = container.children.iterator();

                    while (childIterator.hasNext()) {
                        LuaWidget containerChild = (LuaWidget) childIterator.next();
                        Object childVisible = CommonUtil.convertType(containerChild.getTable(ATTR_WIDGET_ISVISIBLE), 0);
                        // A child counts as visible unless its isVisible is explicitly false, and
                        // the first visible child ends the scan. Example: children false, true
                        // give true, while a container without children stays hidden.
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
                    boolean visible = containerVisible != null ? (Boolean) containerVisible : true;
                    if (hasVisibleChild && visible) {
                        container.setVisibility(true);
                    } else {
                        container.setVisibility(false);
                    }
                }
            }
        }

        // The root is reset and bound last, from the data entry under its own id.
        String rowWidgetId = (String) rowWidget.getTable(ATTR_WIDGET_ID);
        if (this.resetPropsByType != null) {
            HashSet<String> resetProps = this.resetPropsByType.get(rowWidget.getSegUIWidgetType());
            if (resetProps != null) {
                rowWidget.getWidget().setRotationX(0);
                rowWidget.getWidget().setRotationY(0);
                rowWidget.getWidget().setRotation(0);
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
            rowWidget.setWidgetInSegUIDataChageListener(this.rowListener, event);
        }
    }

    /**
     * Script removeRowsInRange(start, end, section, animation). Removes rows start through end,
     * inclusive, and returns the count. Indices are used as given; a missing end means the last
     * row, and an invalid section means section 0. Example: with 10 rows, start 2 and end 4 remove
     * 3 rows, and end 9 becomes 10 and removes rows 2 to 9. A start outside the rows, or after
     * end, removes nothing.
     */
    @Override
    public final int removeRowsInRange2(Object[] args) {
        int startIndex = 0;
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object start = CommonUtil.convertType(args[1], 1);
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
                    // A fifth argument must be a table.
                    if (args[4] != null && args[4] instanceof LuaTable) {
                        animationConfig = (LuaTable) args[4];
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                }
            }
        }

        if (this.sections == null) {
            return 0;
        } else {
            if (sectionIndex > this.sections.size() - 1 || sectionIndex < 0) {
                sectionIndex = 0;
            }

            Vector<RowEntry> entries = this.sections.elementAt(sectionIndex).entries;
            int size = entries.size();
            if (args.length < 3 || endIndex < 0) {
                endIndex = size;
            }

            if (startIndex >= 0 && startIndex < size && startIndex <= endIndex) {
                int lastIndex;
                if (endIndex <= size && endIndex != size - 1) {
                    lastIndex = endIndex;
                } else {
                    lastIndex = size;
                }

                this.updateMode = 1;
                return this.removeRowRange(entries, startIndex, lastIndex, sectionIndex, animationConfig);
            } else {
                return 0;
            }
        }
    }

    /**
     * Script animateRows(config). config names rows by {sectionIndex, rowIndex} tables and may
     * name widget ids. The matching bound widgets, or whole flex rows when no ids are given, are
     * collected and animated with the config. Rows without a bound holder are skipped. Any
     * malformed part throws 11001, and an empty rows list does nothing.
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
                if (widgets != LuaNil.nil) {
                    if (!(widgets instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }

                    widgetIds = (LuaTable) widgets;
                    if (widgetIds.list.size() > 0) {
                        this.collectWidgets(rowsTable, widgetIds, animatedItems);
                    } else {
                        this.collectFlexHolders(rowsTable, animatedItems);
                    }
                } else {
                    Object widget = config.getTable(singleRowKey);
                    if (widget != LuaNil.nil) {
                        Object widgetId = CommonUtil.convertType(widget, 2);
                        if (widgetId == null) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }

                        widgetIds = new LuaTable();
                        widgetIds.add((String) widgetId);
                        this.collectWidgets(rowsTable, widgetIds, animatedItems);
                    } else {
                        this.collectFlexHolders(rowsTable, animatedItems);
                    }
                }

                if (animatedItems.size() > 0) {
                    // Makes sure the item animator exists before the static animate call.
                    this.updateItemAnimator((SegmentAdapter.AnimatableViewHolder) null, (RowData) null);
                    if (this.animator != null) {
                        SegmentItemAnimator.animate(animatedItems, config);
                    }
                }

            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
    }

    /**
     * Script setAnimations({visible = ..., invisible = ...}) stores the two animation tables in
     * the model. A wrong argument count, a wrong type or an empty table throw 101, 100 and 102.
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
     * Script addAll(data, animation). Before the view exists, the data is appended to the stored
     * table, whose format must match. Afterwards the data's format must match the list's
     * hasHeaders, unless the list has no sections yet and so adopts the new format. appendRows
     * then adds the data.
     */
    @Override
    public final void addAll2(LuaTable data, Object animationConfig) {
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
                if (newList.size() == 0) {
                    return;
                }

                // Formats match when both first non-empty items are sections, or both are rows.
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

                if (this.segmentModel.hasHeaders && hasSections || !this.segmentModel.hasHeaders && !hasSections) {
                    this.appendRows(newList, config);
                    return;
                }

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


    /**
     * Called by the RecyclerView with the name of a scroll callback property; does nothing when
     * that callback is not set.
     */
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

    /**
     * Tears down the view but keeps the data. sections, segmentModel and dataMode stay, so the
     * next getWidget rebuilds the list over the same rows. The scroll position is saved first,
     * while the view still exists, and widgetState ends in the backup state.
     */
    @Override
    public final void cleanup() {
        if (widgetState == KONY_WIDGET_BACKUP) {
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
            widgetView = null;
            touchListener = null;
            animator = null;
            adapterState = null;
            itemTouchHelper = null;
        }

        if (headerItems != null) {
            // Templates of the header and trailing items are cleaned up, and both lists are
            // dropped.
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
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (adapter != null) {
                // The widget is still in the restored state here, so the adapter's restore cleanup
                // runs.
                adapter.onRestoreCleanup();
            }
        }
        widgetState = KONY_WIDGET_BACKUP;
    }

    /**
     * Script removeSectionAt; the selection follows the removal.
     */
    @Override
    public final void removeSectionAt(int sectionIndex, Object options) {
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
        if (templateTable == null || templateTable.map.size() == 0) {
            throw new LuaError(dataKeyName + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // The segment holds no data yet: only store the table
        if (dataMode == 0 && sections.size() == 0) {
            super.setTable(sectionsDataKey, data);
            return;
        }

        LuaTable rowOptions = null;

        // Existing rows are removed, without animation, before the new data goes in.
        addAllSegments(null);
        if (data != null) {
            Vector seg = data.list;
            if (seg.size() <= 0) {
                return;
            }

            // The first non-empty item decides between sections and plain rows.
            segmentModel.hasHeaders = isSectionEmpty(seg, 0);

            releaseTemplates();

            if (options != null) {
                if (options instanceof LuaTable) {
                    rowOptions = (LuaTable) options;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            this.appendRows(seg, rowOptions);
        }
        // The rows now live in sections, so the stored copy is dropped; getTable rebuilds it on
        // request.
        super.setTable(sectionsDataKey, LuaNil.nil);
    }

    /**
     * Inserts a row at a given absolute index
     */
    @Override
    public final void addDataAtAbsoluteIndex(LuaTable data, int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAt()");

        // Only a row table is accepted; any list elements mean section data and throw.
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

        releaseTemplates();

        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (sections.size() == 0) {
            // Add data when section is absent
            RowSection section = new RowSection();
            section.entries = new Vector<>();
            sections.add(section);
            segmentModel.hasHeaders = false;
        }

        int sectionIndex, rowIndex;
        // Maps the absolute index to a section and a row.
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
     * Applies a property to the built view after setTable has stored or routed it. Template, data
     * and skin keys rebuild layout managers, skins or rows. Selection keys refresh the selected
     * row and scroll to it. Scroll, separator, visibility, height, docking and callback keys
     * update the RecyclerView. Does nothing in the backup state.
     */
    protected final void applyProperty(Object attr, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        // New data gets a fresh layout manager of the current list mode.
        if (attr == sectionsDataKey) {
            if (segmentModel.fixedHeight) {
                mLayoutManager = new SegmentLayoutManager(recyclerView);
                if (this.animationHelper != null && this.animationHelper.isFlagC()) {
                    ((SegmentLayoutManager) mLayoutManager).setAnimationEnabled(true);
                }
            } else {
                mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        } else if (attr == rowTemplateKey || attr == controllerObjectKey) {
            if (segmentModel.fixedHeight) {
                mLayoutManager = new SegmentLayoutManager(recyclerView);
                if (this.animationHelper != null && this.animationHelper.isFlagC()) {
                    ((SegmentLayoutManager) mLayoutManager).setAnimationEnabled(true);
                }
            } else {
                mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        } else if (attr == nestedKey || attr == rowUpdateKey || attr == headerDataKey) {
            // Nothing to apply for these keys
        } else if (attr == headerTextKey || attr == footerTextKey) {
            // Runs after setTable has applied the new selection. Under behaviors 0 and 1, having
            // no selection clears a leftover focus; otherwise the value must name the current
            // selection, which is then refreshed and scrolled to. Behavior 2 reloads every row.
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            try {
                if (segmentModel.initialIndex == 0 || segmentModel.initialIndex == 1) {
                    int position = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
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
                                // A value that did not become the selection, such as an
                                // out-of-range pair, stops here.
                                if (section != segmentModel.selectedSection ||
                                        row != segmentModel.selectedRow) {
                                    return;
                                }
                            }
                        }
                        // Under behavior 1, focusedRow moves to the selected row.
                        if (segmentModel.initialIndex == 1 &&
                                segmentModel.indexOfItem(segmentModel.focusedRow) != position) {
                            scrollToSelected();
                            segmentModel.focusedRow = segmentModel.getRowByIndex(segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow));
                        }
                        if (position != -1)
                            adapter.notifyRowsUpdated(segmentModel.selectedSection, segmentModel.selectedRow, 1);

                        // Scrolls only when a value was given.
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
            segmentModel.headerSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null)
                adapter.refreshSkins();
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
            segmentModel.footerSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null) {
                adapter.refreshSkins();
                adapter.refreshSelectedSkin();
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
            segmentModel.selectedSkin = (com.solvavo.api.ui.DrawableSource) value;
            if (adapter != null)
                adapter.refreshSelectedSkin();
            refreshRows();
        } else if (attr == pressedSkinKey) {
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
                adapter.refreshSkins();
                adapter.refreshSelectedSkin();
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
            segmentModel.defaultRowSkin = (com.solvavo.api.ui.DrawableSource) value;
            refreshRows();
        } else if (attr == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean visibility = (Boolean) value;
            recyclerView.applyVisibility(toVisibility(visibility));
        } else if (attr == dividerHeightKey) {
            // The thickness is given in dp, and nil falls back to 1 dp.
            if (divider != null)
                divider.setDividerHeight(value != LuaNil.nil ? com.solvavo.api.ui.DrawableSource.dpToPx(((Double) value).intValue()) : com.solvavo.api.ui.DrawableSource.dpToPx(1));
            refreshRows();
        } else if (attr == dividerColorKey) {
            int color = parseId((value != LuaNil.nil) ? (String) value : null);
            if (divider != null)
                divider.setDividerColor(color);
            refreshRows();
        } else if (attr == rowHeightKey && value != LuaNil.nil) {
            refreshRows();
        } else if (attr == selectedIndexKey) {
            // Rows reload only when a behavior is given and it differs from
            // segmentModel.startIndex.
            if (value != null && value != LuaNil.nil && segmentModel.initialIndex != segmentModel.startIndex) {
                refreshRows();
            }
        } else if (attr == selectionBehaviorConfigKey) {
            if (value == null || value == LuaNil.nil)
                return;
            // Row infos take the new skin names before the reload.
            resetRowState(0);
            refreshRows();
        } else if (attr == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // A height reference that converts to a number is applied at once.
            value = CommonUtil.convertType(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.heightReference = ((Double) value).intValue();
                applyHeight();
            }
        } else if (attr == dataKeyName || attr == rowTemplateKey || attr == controllerObjectKey) {
            refreshRows();
        } else if (attr == ATTR_WIDGET_CONTAINER_HEIGHT) {
            value = CommonUtil.convertType(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.containerHeightValue = ((Double) value).floatValue();
                applyHeight();
            }
        } else if (attr == scrollPositionKey) {
            // Scroll events decide which header and footer views exist.
            if (value == null || value == LuaNil.nil)
                return;
            int topRowVerticalPosition =
                    ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            boolean oldHeaderTemplate = hasHeaderRow;
            // The old header and footer views go before the new flags decide whether to add them
            // again.
            removeHeaderFooter();
            readFlags((LuaTable) value);
            if (hasHeaderAction || hasFooterAction || hasHeaderRow || hasFooterRow) {
                recyclerView.setAnimationHelper(animationHelper);
            }
            if (this.animationHelper != null && this.animationHelper.isFlagC()) {
                addHeaderView();
            }
            if (this.animationHelper != null && this.animationHelper.isFlagD()) {
                addFooterView();
            }
            // Keep the same row on top when the header row appears or disappears
            boolean newHeaderTemplate = hasHeaderRow;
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
            if (value == null || value == LuaNil.nil) {
                detachAdapter();
                return;
            }
            animateEnabled = (Boolean) value;
            if (!animateEnabled) {
                detachAdapter();
            } else {
                if (headerItems != null && headerItems.size() > 0) {
                    recyclerView.setHeaderItemCount(headerItems.size());
                }
                attachAdapter();
            }

            refreshRows();
        } else if (attr == headerTemplateKey || attr == footerTemplateKey || attr == scrollTouchReleasedKey || attr == scrollEndKey) {
            recyclerView.setActionListener(this);
        } else if (attr == scrollEnabledKey) {
            // Turns drag reordering on or off; a value that is not a boolean turns it off.
            Object lookupValue = CommonUtil.toBoolean(value);
            if (lookupValue == null)
                this.setDragSwipe(false);
            else {
                this.setDragSwipe((Boolean) lookupValue);
            }
        } else if (attr == onRowSelectKey) {
            if (value == null || !(value instanceof Function)) {
                callbackFunction = null;
            } else {
                callbackFunction = value;
            }
        } else if (attr == enableScrollKey) {
            Object lookupValue = CommonUtil.toBoolean(value);
            if (lookupValue == null)
                recyclerView.scrollingEnabled = false;
            else {
                recyclerView.scrollingEnabled = (Boolean) lookupValue;
            }
        } else if (attr == defaultKey) {
            if (value != null && value != LuaNil.nil) {
                if (value instanceof LuaTable)
                    scrollToRow((LuaTable) value);
            }
        } else if (attr == "enableHapticFeedback") {
            // The literal key is the same interned object as the one setTable passes, so the
            // identity test matches.
            setEnableHapticFeedback(value);
        }
    }

    // Row data setter functions.
    public final void addRowWidgets(Vector<FlexContainer2> args) {
        // Appends the widgets as leading items before all sections, each with the view type of its
        // widget, then hands the list to the model.
        if (args == null) {
            return;
        }
        int length = args.size();
        if (length <= 0) {
            return;
        }
        if (headerItems == null) {
            headerItems = new Vector<>(length);
        }

        for (int i = 0; i < length; i++) {
            RowData rd = new RowData();
            // Header rows start expanded, and each takes its row type from getViewType.
            rd.expanded = true;
            FlexContainer2 wid = args.get(i);
            rd.rowType = getViewType(wid, rd);
            rd.templateFactory = wid;
            headerItems.add(rd);
        }
        if (segmentModel != null) {
            segmentModel.setPinnedRows(headerItems);
        }

        // Refresh right away if the widget is already restored
        if (widgetState == KONY_WIDGET_RESTORE)
            refreshRows();
    }

    /**
     * Script setDataAt(data, absoluteIndex). Maps the index to a section and row, then goes
     * through setRowAt. Not available before the view exists.
     */
    @Override
    public final void setDataAtAbsoluteIndex(LuaTable data, int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");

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

        // Unlike addDataAtAbsoluteIndex, an index with no position is logged and ignored instead of
        // being appended.
        int positions[] = segmentModel.getSectionPosition(index);
        if (positions != null) {
            int section = positions[0];
            setRowAt(data, positions[1], section, (Object) null);
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    /**
     * Appends the widgets as dirty trailing items after the last section and hands the list to the
     * model; the counterpart of addRowWidgets.
     */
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
            rd.dirty = true;
            FlexContainer2 wid = args.get(i);
            rd.rowType = getViewType(wid, rd);
            rd.templateFactory = wid;
            footerItems.add(rd);
        }

        if (segmentModel != null) {
            segmentModel.setTrailingRows(footerItems);
        }

        // Refresh right away if the widget is already restored
        if (widgetState == KONY_WIDGET_RESTORE)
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

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    /**
     * Builds a new skin object from the stored row skin on each call.
     */
    public final com.solvavo.api.ui.DrawableSource getDefaultSkin() {
        return SkinFactory.getSkin(super.getTable(defaultSkinKey));
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }


    /**
     * Names of script-visible properties mapped to their types.
     */
    @Override
    public final Hashtable getProperties() {
        Hashtable table = new Hashtable();
        table.put(selectedItemsKey, "table");
        table.put(selectedIndexPropKey, "number");
        table.put(rowUpdateKey, "table");
        table.put(ATTR_WIDGET_SKIN, "table");
        table.put(focusSkinKey, "table");
        table.put(footerKey, "table");
        table.put(separatorSkinKey, "table");
        table.put(rowTemplateKey, "table");
        return table;
    }

    /**
     * Returns the stored value. Unlike getTable, nothing is computed from the rows or the
     * selection.
     */
    @Override
    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    /**
     * Answers selection, data and template keys from live state, and every other key from the
     * stored table. A computed null or nil also falls back to the stored value, except for
     * selecteditems, which is returned as computed. key must be a String; it is interned so it can
     * be compared with the key constants by identity.
     */
    @Override
    public final Object getTable(Object key) {
        Object value = null;
        String key2 = ((String) key).intern();
        if (key2 == headerTextKey) {
            value = getSelectedPath();
        } else if (key2 == footerTextKey) {
            value = getSelectedSections();
        } else if (key2 == nestedKey) {
            value = getSelectedPath();
        } else if (key2 == selectedIndexPropKey) {
            // Behavior 0 reports the single selection. Behaviors 1 and 2 report the first flagged
            // row in order, so with several flagged rows only the first appears.
            if (this.segmentModel.initialIndex == 0) {
                value = getSelectedPath();
            } else if (this.segmentModel.initialIndex == 2 || this.segmentModel.initialIndex == 1) {
                int section = -1;
                int selectedIndex = -1;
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
        } else if (key2 == selectedItemsKey) {
            return getSelectedData();
        } else if (key2 == sectionsDataKey) {
            if (!(this.sections == null || this.sections.size() == 0)) {
                // Sections are rebuilt as {header, rows}, and a section without a header gets " "
                // as its header.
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
                    // Plain rows come from the single section as a flat list.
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
        } else if (key2 == rowTemplateKey) {
            // Returns the row template itself when it has no _konyControllerName and its ID when
            // it has one; a null widget falls back to the stored property.
            if (this.rowTemplate == null || this.rowTemplate.getTable("_konyControllerName") == LuaNil.nil) {
                value = this.rowTemplate;
            } else {
                value = this.rowTemplate.getID();
            }
        } else if (key2 == controllerObjectKey) {
            // Same rule as the row branch, applied to the section header template.
            if (this.sectionHeaderTemplate == null || this.sectionHeaderTemplate.getTable("_konyControllerName") == LuaNil.nil) {
                value = this.sectionHeaderTemplate;
            } else {
                value = this.sectionHeaderTemplate.getID();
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
        if (value == null || value == LuaNil.nil) {
            return super.getTable(key2);
        }
        return value;
    }

    @Override
    public final String getType() {
        return "SegmentUI2";
    }

    public final View getViewForAutomation() {
        return this.recyclerView;
    }

    /**
     * Builds the list view once and then returns it. In the backup state it creates the
     * RecyclerView, adapter, divider and layout manager, applies the stored properties, switches
     * to the restored state, loads the stored data or the kept sections, restores selection and
     * scroll position, and sets the list mode. finishLayout runs whenever widgetView was null on
     * entry.
     */
    @Override
    public final View getWidget() {
        if (this.widgetView != null) {
            return this.widgetView;
        }
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            this.recyclerView = new SegmentRecyclerView(KonyMain.getActivityContext());
            this.adapter = new SegmentAdapter(this.segmentModel, this);
            KonyMain main = KonyMain.getActivityContext();
            this.recyclerView.setAdapter(this.adapter);
            this.divider = new DividerDecoration(1);
            this.recyclerView.addItemDecoration(this.divider);
            this.mLayoutManager = new LinearLayoutManager(main);
            // Auto-measure is off, so the list does not size itself to its content; its height
            // comes from applyHeight() and setHeight().
            this.mLayoutManager.setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(this.mLayoutManager);
            LuaTable fixedHeightTable = null;
            // There is no item animator until updateItemAnimator installs one.
            this.recyclerView.setItemAnimator(null);
            // Default template ids are collected before any row is bound.
            releaseTemplates();
            Object widgetBackground = super.getTable(backgroundKey);
            if (widgetBackground != LuaNil.nil) {
                com.solvavo.api.ui.DrawableSource backgroundDrawable = SkinFactory.getSkin(widgetBackground);
                if (backgroundDrawable != null) {
                    this.recyclerView.setBackgroundSkin(backgroundDrawable);
                }
            }
            Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visibility != LuaNil.nil) {
                this.recyclerView.applyVisibility(toVisibility(((Boolean) visibility).booleanValue()));
            }
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                this.recyclerView.setMargins(convertMarginsToPixels(margin, getParent()));
            }
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                this.recyclerView.setPaddings(convertPaddingToPixels(padding, getParent()));
            }
            Object heightRef = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightRef != LuaNil.nil) {
                Object obj = CommonUtil.convertType(heightRef, 1);
                if (obj != null) {
                    this.heightReference = ((Double) obj).intValue();
                }
            }
            Object height = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (height != LuaNil.nil) {
                Object obj2 = CommonUtil.convertType(height, 1);
                if (obj2 != null) {
                    this.containerHeightValue = ((Double) obj2).floatValue();
                    applyHeight();
                }
            }
            applySkinKey(defaultSkinKey);
            applySkinKey(footerKey);
            applySkinKey(pressedSkinKey);
            applySkinKey(focusSkinKey);
            applySkinKey(separatorSkinKey);
            Object dividerEnabled = super.getTable(dividerEnabledKey);
            // Separators are hidden unless separatorrequired is true, and a negative thickness
            // leaves the divider unchanged.
            if (dividerEnabled == LuaNil.nil || !((Boolean) dividerEnabled).booleanValue()) {
                if (this.divider != null) {
                    this.divider.setDividerHeight(0);
                }
            } else {
                Object dividerHeight = super.getTable(dividerHeightKey);
                if (dividerHeight != LuaNil.nil) {
                    int dheight = ((Double) dividerHeight).intValue();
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
                // Header and footer are removed before the four flags are read, which then choose
                // whether to attach the animation helper.
                removeHeaderFooter();
                readFlags((LuaTable) scrollPositionTable);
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
                com.solvavo.api.ui.DrawableSource sourceHeaderSkin = SkinFactory.getSkin(headerSkin);
                if (sourceHeaderSkin != null) {
                    this.recyclerView.setHeaderSkin(sourceHeaderSkin);
                }
            }
            Object footerSkin = super.getTable(footerSkinKey);
            if (footerSkin != LuaNil.nil) {
                com.solvavo.api.ui.DrawableSource sourceFooterSkin = SkinFactory.getSkin(footerSkin);
                if (sourceFooterSkin != null) {
                    this.recyclerView.setFooterSkin(sourceFooterSkin);
                }
            }
            if (!(super.getTable(headerTemplateKey) == LuaNil.nil && super.getTable(footerTemplateKey) == LuaNil.nil && super.getTable(scrollTouchReleasedKey) == LuaNil.nil && super.getTable(scrollEndKey) == LuaNil.nil)) {
                this.recyclerView.setActionListener(this);
            }
            Object scrollEnabled = super.getTable(scrollEnabledKey);
            if (scrollEnabled != LuaNil.nil) {
                Object value = CommonUtil.toBoolean(scrollEnabled);
                if (value != null) {
                    setDragSwipe(((Boolean) value).booleanValue());
                } else {
                    setDragSwipe(false);
                }
            }
            Object onRowSelect = super.getTable(onRowSelectKey);
            if (onRowSelect != LuaNil.nil) {
                if (onRowSelect instanceof Function) {
                    this.callbackFunction = onRowSelect;
                } else {
                    this.callbackFunction = null;
                }
            }
            Object scrollEna = super.getTable(enableScrollKey);
            if (scrollEna != LuaNil.nil) {
                Object value2 = CommonUtil.toBoolean(scrollEna);
                if (value2 != null) {
                    this.recyclerView.scrollingEnabled = ((Boolean) value2).booleanValue();
                } else {
                    this.recyclerView.scrollingEnabled = false;
                }
            }
            // From here on the widget counts as built; getFirstVisibleRow(), getLastVisibleRow() and
            // onWidgetAnimationEnd() act only in this state.
            this.widgetState = KONY_WIDGET_RESTORE;
            // dataMode must change before setData below; otherwise setData would only store the
            // data again.
            this.dataMode = MODE_ALTERNATE;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter populateData()");
            // Header and footer views follow the scroll event flags read above.
            if (this.animationHelper != null && this.animationHelper.isFlagC()) {
                addHeaderView();
            }
            if (this.animationHelper != null && this.animationHelper.isFlagD()) {
                addFooterView();
            }
            if (this.animateEnabled && this.headerItems != null && this.headerItems.size() > 0) {
                this.recyclerView.setHeaderItemCount(this.headerItems.size());
            }
            int i = this.sections == null ? 0 : this.sections.size();
            // With no sections, the stored data is loaded; sections kept from an earlier build are
            // shown again as they are.
            if (i == 0) {
                Object sectionData = super.getTable(sectionsDataKey);
                if (sectionData != LuaNil.nil) {
                    setData((LuaTable) sectionData, null);
                } else if (i == 0) {
                    refreshRows();
                    if (!(this.segmentModel.selectedSection == -1 || this.segmentModel.selectedRow == -1)) {
                        int position = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                        if (!(position == -1 || this.mLayoutManager == null)) {
                            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position, this.divider.getDividerHeight());
                        }
                    }
                }
            } else {
                refreshRows();
                if (!(this.segmentModel.selectedSection == -1 || this.segmentModel.selectedRow == -1)) {
                    int position2 = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                    if (!(position2 == -1 || this.mLayoutManager == null)) {
                        ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position2, this.divider.getDividerHeight());
                    }
                }
            }
            // Docked headers apply only to sectioned data.
            if (this.segmentModel.hasHeaders && this.animateEnabled) {
                attachAdapter();
            }
            // Stored selection and scroll properties are applied now that the rows exist.
            Object headerTexts = super.getTable(headerTextKey);
            if (headerTexts != LuaNil.nil) {
                setTableAndRestore(headerTexts, headerTextKey);
            }
            Object templateTableObj = super.getTable(defaultKey);
            if (templateTableObj != LuaNil.nil) {
                scrollToRow((LuaTable) templateTableObj);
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
            Object detailTables = super.getTable(selectedIndexPropKey);
            if (detailTables != LuaNil.nil) {
                setSelectionTableChecked(detailTables != LuaNil.nil ? (LuaTable) detailTables : null, selectedIndexPropKey);
            }
            Object sectionTable = super.getTable(rowUpdateKey);
            if (sectionTable != LuaNil.nil) {
                // selectedindices is a single pair under behaviors 0 and 1 and a list under
                // behavior 2.
                if (this.segmentModel.initialIndex == 0 || this.segmentModel.initialIndex == 1) {
                    setSelectionTableChecked(sectionTable != LuaNil.nil ? (LuaTable) sectionTable : fixedHeightTable, rowUpdateKey);
                } else {
                    setSectionsData(sectionTable != LuaNil.nil ? (LuaTable) sectionTable : fixedHeightTable, rowUpdateKey);
                }
            }
            refreshRows();
            setWidgetEvents();
            Object heightObj = super.getTable(ATTR_WIDGET_HEIGHT);
            // With no height, or a height that parses to the value tested here, the autogrow
            // setting may choose fixed-height mode; any other height turns that mode off.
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
        this.widgetView = this.recyclerView;
        return this.widgetView;
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    /**
     * Recomputes padding, margins and height for the new screen size and posts a layout pass. Does
     * nothing in the backup state.
     */
    @Override
    public final void handleOrientationChange(int mode) {
        if (this.widgetState != KONY_WIDGET_BACKUP) {
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != null && padding != LuaNil.nil) {
                this.recyclerView.setPaddings(convertPaddingToPixels(padding, getParent()));
            }
            Object margins = super.getTable(ATTR_WIDGET_MARGIN);
            if (margins != null && margins != LuaNil.nil) {
                this.recyclerView.setMargins(convertMarginsToPixels(margins, getParent()));
            }
            applyHeight();
            setFlexLayoutParams();
            this.recyclerView.post(new PostLayoutTask(this));
        }
    }

    /**
     * Sets the list height from containerHeightValue and heightReference, but only when the parent
     * is not a flex container.
     */
    protected final void applyHeight() {
        if (!isParentTypeFlex()) {
            int actualHeightProperty;
            float f;
            switch (this.heightReference) {
                // Percentage of referenceHeight, or of the screen width when it is -1; for example containerHeightValue 50 with f 800
                // gives (50 * 800) / 100 = 400.
                case 1:
                    if (this.containerHeightValue >= 0.0f) {
                        if (this.referenceHeight != -1) {
                            f = (float) this.referenceHeight;
                        } else {
                            f = (float) KonyMain.getActivityContext().getScreenWidth();
                        }
                        actualHeightProperty = (int) ((this.containerHeightValue * f) / 100.0f);
                        this.recyclerView.setHeight(actualHeightProperty);
                        return;
                    } else if (this.containerHeightValue < 0.0f && this.fixedHeightFlag && this.containerHeightValue == -1.0f) {
                        this.recyclerView.setHeight(-1);
                        return;
                    } else {
                        this.recyclerView.setHeight(-2);
                        return;
                    }
                // Percentage of the screen height; for example containerHeightValue 25 with a screen
                // height of 1920 gives 480.
                case 2:
                    if (this.containerHeightValue >= 0.0f) {
                        int screenHeight = KonyMain.getActivityContext().getResources().getDisplayMetrics().heightPixels;
                        actualHeightProperty = (int) ((this.containerHeightValue * ((float) screenHeight)) / 100.0f);
                        this.recyclerView.setHeight(actualHeightProperty);
                        return;
                    } else if (this.containerHeightValue < 0.0f && this.fixedHeightFlag) {
                        this.recyclerView.setHeight(-1);
                        return;
                    } else {
                        this.recyclerView.setHeight(-2);
                        return;
                    }
                // Any other heightReference value leaves the current height untouched.
                default:
                    return;
            }
        }
    }

    /**
     * After an animation of the widget, reloads the rows and scrolls back to the item that was
     * first visible.
     */
    public final void onWidgetAnimationEnd() {
        if (this.widgetState == KONY_WIDGET_RESTORE && this.mLayoutManager != null) {
            int firstPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            refreshRows();
            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(firstPosition, this.divider.getDividerHeight());
        }
    }

    /**
     * Returns {sectionIndex, rowIndex} for the first visible item, skipping the pull-refresh row
     * at position 0; rowIndex is left out for a section header. Example: with a pull row and item
     * 0 first visible, item 1 is reported. The indices come straight from the model, without
     * adjustIndex.
     */
    @Override
    public final LuaTable getFirstVisibleRow() {
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable indices = null;
        if (this.mLayoutManager != null) {
            int[] rowPosition;
            int index = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            if (this.hasHeaderRow && index == 0) {
                index++;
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

    /**
     * Same as getFirstVisibleRow for the last visible item, skipping the push-refresh row when it
     * is the last item.
     */
    @Override
    public final LuaTable getLastVisibleRow() {
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable indices = null;
        if (this.mLayoutManager != null) {
            int[] rowPosition;
            int index = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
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

    /**
     * Script removeAt(absoluteIndex). Maps the index to a section and row and removes that row
     * through removeRow. Not available before the view exists.
     */
    @Override
    public final void removeAt(int index) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (this.dataMode != 0 || this.sections.size() != 0) {
            int index2 = CommonUtil.adjustIndex(index, 0);
            if (index2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int[] rowPosition = this.segmentModel.getSectionPosition(index2);
            if (rowPosition != null) {
                int section = rowPosition[0];
                removeRow(rowPosition[1], section, null);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        }
    }

    /**
     * Row skin animation setter. Replaces segmentModel.headerSkin with a copy of the row skin
     * changed in one property, then redraws the rows. Acts only on a built view.
     */
    public final void setBackgroundColor(Object value) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("backgroundColor", value);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
            this.refreshRows();
        }
    }

    /**
     * Same as setBackgroundColor, changing the border color.
     */
    public final void setBorderColor(Object value) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("borderColor", value);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
            this.refreshRows();
        }
    }

    /**
     * Same as setBackgroundColor, changing the border width.
     */
    public final void setBorderWidth(Object value) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("borderWidth", value);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
            this.refreshRows();
        }
    }

    /**
     * Same as setBackgroundColor, changing the corner radius.
     */
    public final void setCornerRadius(Object value) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("cornerRadius", value);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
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

    /**
     * Same as setBackgroundColor, with a gradient table built from the colors, direction and
     * stops.
     */
    public final void setGradientBackground(Object colors, int direction, Object offsets) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("gradient", gradient((int[])colors, direction, (float[])offsets));
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
            this.refreshRows();
        }
    }

    /**
     * Only the first gradient color becomes the border color.
     */
    public final void setGradientBorder(Object gradientBg, int direction, Object offsets) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.headerSkin = skinWith("borderColor", ((int[])gradientBg)[0]);
            if (this.adapter != null) {
                this.adapter.refreshSkins();
            }
            this.refreshRows();
        }
    }

    @Override
    public final void setHeight(int height) {
    }

    /**
     * Stores a property or routes it to live state, then, on a built view, applies it through
     * applyProperty. key must be a String; interning it allows identity comparison with the key
     * constants.
     */
    @Override
    public final void setTable(Object key, Object value) {
        String s = ((String)key).intern();
        if (s == sectionsDataKey) {
            // New data is applied on the main thread while the calling thread waits for it to
            // finish.
            BlockingTask t = new BlockingTask(new DataUpdateTask(this, value));
            KonyMain.runOnMainThread((Runnable)t);
            t.waitForCompletion();
        } else if (s == defaultKey) {
            // A new content offset drops the saved position, so that position cannot override the
            // new offset.
            super.setTable(backupTableKey, null);
            super.setTable(s, value);
        } else if (s == headerTextKey) {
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
        } else if (s == rowTemplateKey) {
            // A nil or null value leaves the row template unchanged.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            final FlexContainer2 segUI = (FlexContainer2)(value instanceof String ? this.getCachedValue(value) : value);
            // templateWidgetIds is rebuilt from every template still in use.
            this.templateWidgetIds.clear();
            final int size = (this.sections != null) ? this.sections.size() : 0;
            for (int i = 0; i < size; ++i) {
                final RowSection rowSection = this.sections.get(i);
                final RowData header = rowSection.header;
                if (header != null && header.templateFactory != null && header.templateFactory != this.sectionHeaderTemplate) {
                    this.collectWidgetIds(header.templateFactory);
                }
                final Vector<RowEntry> entries = rowSection.entries;
                final int size2 = entries.size();
                for (int j = 0; j < size2; ++j) {
                    final RowData row = entries.get(j).row;
                    // Rows still pointing at rowTemplate are moved onto the new template. Rows
                    // with any other template keep it, and their widget ids are collected instead.
                    // rowType is recomputed for every row either way.
                    if (row.templateFactory == this.rowTemplate) {
                        row.templateFactory = segUI;
                    } else if (row.templateFactory != null) {
                        this.collectWidgetIds(row.templateFactory);
                    }
                    row.rowType = this.getViewType(row.templateFactory, row);
                }
                for (int k = 0; k < size2; ++k) {
                    entries.get(k);
                }
            }
            this.replaceRowTemplate(segUI, this.rowTemplate);
            this.collectWidgetIds(this.rowTemplate);
            if (this.sectionHeaderTemplate != null) {
                this.collectWidgetIds(this.sectionHeaderTemplate);
            }
            // The template change clears every selected flag.
            this.resetRowState(1);
        } else if (s == controllerObjectKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            final FlexContainer2 segUI2 = (FlexContainer2)(value instanceof String ? this.getCachedValue(value) : value);
            this.templateWidgetIds.clear();
            final int size3 = (this.sections != null) ? this.sections.size() : 0;
            for (int l = 0; l < size3; ++l) {
                final RowSection rowSection2 = this.sections.get(l);
                final RowData header2 = rowSection2.header;
                // Headers still using sectionHeaderTemplate are switched to the new template; all other
                // header templates have their ids collected.
                if (header2 != null && header2.templateFactory != null) {
                    if (header2.templateFactory == this.sectionHeaderTemplate) {
                        header2.templateFactory = segUI2;
                    } else if (header2.templateFactory != null) {
                        this.collectWidgetIds(header2.templateFactory);
                    }
                }
                final Vector<RowEntry> entries2 = rowSection2.entries;
                final int size4 = entries2.size();
                for (int n = 0; n < size4; ++n) {
                    final RowData row3 = entries2.get(n).row;
                    if (row3.templateFactory != null && row3.templateFactory != this.rowTemplate) {
                        this.collectWidgetIds(row3.templateFactory);
                    }
                }
            }
            // setTemplates releases the old header template and attaches the new one.
            this.setTemplates(segUI2, this.sectionHeaderTemplate);
            this.collectWidgetIds(this.sectionHeaderTemplate);
            this.collectWidgetIds(this.rowTemplate);
        } else if (s == rowHeightKey) {
            segmentModel.animated = (value != null && value != LuaNil.nil && ((Boolean)value).booleanValue());
        } else if (s == nestedKey) {
            this.setTableAndRestore((value != LuaNil.nil) ? ((LuaTable)value) : null, nestedKey);
        } else if (s == selectedIndexPropKey) {
            this.setSelectionTableChecked((value != LuaNil.nil) ? ((LuaTable)value) : null, selectedIndexPropKey);
        } else if (s == rowUpdateKey) {
            if (segmentModel.initialIndex != 0 && segmentModel.initialIndex != 1) {
                this.setSectionsData((value != LuaNil.nil) ? ((LuaTable)value) : null, rowUpdateKey);
            } else {
                this.setSelectionTableChecked((value != LuaNil.nil) ? ((LuaTable)value) : null, rowUpdateKey);
            }
        } else if (s == dataKey) {
            animationState = ((value != null && value != LuaNil.nil) ? value : null);
            this.updateItemAnimator((AnimatableHolderBase.AnimatableViewHolder)null, (RowData)null);
        } else if (s == dividerColorKey || s == dividerHeightKey) {
            // Separator color and thickness are ignored, not even stored, while separatorrequired
            // is off.
            final Object table = super.getTable(dividerEnabledKey);
            if (table == LuaNil.nil || !(Boolean)table) {
                return;
            }
            super.setTable(s, value);
        } else if (s == selectedIndexKey) {
            if (value != null && value != LuaNil.nil) {
                final int v = ((Double)value).intValue();
                // A change of behavior clears the selected flags first.
                if (segmentModel.initialIndex != v) {
                    this.resetRowState(1);
                    segmentModel.initialIndex = v;
                }
            }
            super.setTable(s, value);
        } else if (s == selectionBehaviorConfigKey) {
            if (value != null && value != LuaNil.nil) {
                // New marker settings clear the selected flags before readSetup reads them.
                this.resetRowState(1);
                this.readSetup((LuaTable)value);
            }
            super.setTable(s, value);
        } else {
            super.setTable(s, value);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            this.applyProperty(s, value);
        }
    }

    /**
     * Installs the touch listener on the view and the drag event listener on the RecyclerView,
     * each only once. When getWidget calls this through setWidgetEvents, the nested getWidget call
     * finds the state already restored and only sets widgetView.
     */
    public final void setTouchListener() {
        if (touchListener == null) {
            touchListener = new DragTouchListener(this);
            this.getWidget().setOnTouchListener(touchListener);
        }
        if (this.layoutHelper == null) {
            this.layoutHelper = new DragEventListener(this);
            recyclerView.layoutHelper = this.layoutHelper;
        }
    }

    /**
     * Shows or hides a built view, and stores the flag in every state.
     */
    @Override
    public final void setVisibility(boolean visibility) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(toVisibility(visibility));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
    }

    public final void setWeight() {
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    /**
     * Tracks one reorder drag. Event 0 records the start row's section and row, event 1 moves the
     * adapter item, and event 2 ends the drag and makes the end row the selection. When a drag
     * callback is set, event 2 also posts it with the widget and {sectionIndex, rowIndex} tables
     * for the start and end.
     */
    final class DragHandler implements AdapterState
    {
        private RecyclerSegUI outer;
        /**
         * -1 while no drag is running.
         */
        private int dragState;
        /**
         * Position given to onDragStart, read at the end of the drag as the drop position.
         */
        private int dragIndex;
        private int[] fromIndices;
        private int[] toIndices;

        DragHandler() {
            super();
            this.outer = RecyclerSegUI.this;
            this.dragState = -1;
            this.dragIndex = -1;
            this.fromIndices = null;
            this.toIndices = null;
        }

        /**
         * Rows can be dragged; section headers (row -1) and items outside the sections cannot.
         */
        @Override
        public final boolean isDraggable(final int index) {
            final int[] section = this.outer.segmentModel.toSectionIndex(index);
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
                case 0: {
                    this.fromIndices = this.outer.segmentModel.toSectionIndex(from);
                    break;
                }
                case 1: {
                    this.outer.adapter.moveItem(from, to);
                    return;
                }
                case 2: {
                    this.dragState = -1;
                    // The end position is mapped after the moves, so it names the row's new place.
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


    /**
     * Writes changes made in row widgets back into the row's data table and records the changed
     * properties for reset.
     */
    final class SegmentEventListener implements app.segment.RowListener
    {
        private RecyclerSegUI outer;

        SegmentEventListener() {
            super();
            this.outer = RecyclerSegUI.this;
        }

        @Override
        public final void onRowEvent(final LuaWidget luaWidget, final WidgetEvent widgetEvent, LuaTable luaTable) {
            // A null event is valid only for an ToggleWidget widget. It asks for a re-layout, posted so that
            // it runs after the current pass, and only when one is pending. Every other caller
            // must pass a non-null event.
            if (widgetEvent == null && luaWidget instanceof ToggleWidget) {
                final SegmentRecyclerView recyclerView = this.outer.recyclerView;
                if (recyclerView.pendingLayout) {
                    recyclerView.post(new LayoutRequester2(recyclerView));
                }
                return;
            }
            // The view's tag holds its holder; without a holder, the event is dropped.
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
            // Row -1 selects the data of the section header.
            if (section[1] < -1 || section[1] >= entries.size()) {
                return;
            }
            final LuaTable dataTable = (LuaTable)((section[1] == -1) ? rowSection.header : entries.get(section[1]).row).rawData;
            Object table = dataTable.getTable(widgetEvent.key);
            if (table instanceof LuaTable) {
                // An empty table bound to an ToggleWidget or SelectorWidget widget is wrapped under the widget's default
                // property name before it is applied.
                if (((LuaTable)table).map.size() == 0 && (luaWidget instanceof ToggleWidget || luaWidget instanceof SelectorWidget)) {
                    final LuaTable wrapper = new LuaTable();
                    wrapper.setTable(luaWidget.getWidgetDefaultProperty(), table);
                    table = wrapper;
                }
                // The change is merged into the stored value, applied to the widget, and written
                // back under the event key, and then the reset properties are collected for the
                // row's template.
                copyRowProperties((LuaTable)table, luaTable);
                widgetEvent.apply(luaWidget, table);
                dataTable.setTable(widgetEvent.key, widgetEvent.value);
                this.outer.collectResetProperties((GestureWidget)widgetEvent.targetWidget, dataTable.map);
                return;
            }
            // An input widget whose default property changed writes its current value back.
            if (luaWidget.isInputWidget()) {
                final String widgetDefaultProperty = luaWidget.getWidgetDefaultProperty();
                if (luaTable.getTable(widgetDefaultProperty) != LuaNil.nil) {
                    dataTable.setTable(widgetEvent.key, luaWidget.getTable(widgetDefaultProperty));
                }
            }
            if (!(luaTable instanceof LuaTable)) {
                return;
            }
            // Every changed property is recorded for reset.
            final Enumeration keys = luaTable.map.keys();
            while (keys.hasMoreElements()) {
                final String intern = ((String)keys.nextElement()).intern();
                this.outer.addResetProperty(luaWidget.getSegUIWidgetType(), intern);
            }
        }

        /**
         * Records one property for reset on behalf of a widget.
         */
        @Override
        public final void onRowProperty(final LuaWidget.SegUIWidgetType propertyType, final String s) {
            this.outer.addResetProperty(propertyType, s);
        }
    }

    /**
     * Builds the context table {sectionIndex, rowIndex, widgetInfo} that is passed with row widget
     * events.
     */
    final class SegmentDataProvider implements FlexContainer2.ItemContext
    {
        private RecyclerSegUI outer;

        SegmentDataProvider() {
            super();
            this.outer = RecyclerSegUI.this;
        }

        /**
         * An Integer tag is a flat position. A holder tag gives its adapter position, and with b
         * set the row also becomes the selection. Header positions leave rowIndex out, and
         * unmapped positions give null.
         */
        private LuaTable viewToTable(final View view, final boolean b) {
            final Object tag = view.getTag();
            LuaTable luaTable = null;
            if (tag == null) {
                return null;
            }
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

        /**
         * An active widget may select its row, an animating one never does, and any other widget
         * gets an empty table. The widget's script clone is created on first use.
         */
        @Override
        public final LuaTable getContextTable(final Object key, final boolean b) {
            final GestureWidget widget = (GestureWidget) key;
            LuaTable viewToTable;
            if (widget.isModeActive()) {
                viewToTable = this.viewToTable(widget.getWidget(), b);
            }
            else if (widget.isModeAnimating()) {
                viewToTable = this.viewToTable(widget.getWidget(), false);
            }
            else {
                viewToTable = null;
            }
            if (viewToTable == null) {
                return new LuaTable();
            }
            if (!widget.isJsObjectCloneCreated()) {
                CommonUtil.postClone(widget, this.outer);
            }
            return viewToTable;
        }
    }

    // ---- members the pieces call and none declared ----

    /** The script's constructor kony.ui.SegmentedUI2(basic[, layout[, platform]]) and its methods. */
    public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary( "kony.ui.SegmentedUI2", new String[] { "setData",
            "addAll", "addDataAt", "setDataAt", "removeAt", "removeAll", "addSectionAt", "removeSectionAt", "setSectionAt",
            "removeRowsInRange", "animateRows", "setAnimations", "getFirstVisibleRow", "getLastVisibleRow" } )
    {
        // Builds from a single properties table, with no native handle.
        @Override
        protected LuaWidget create( LuaTable props )
        {
            return new RecyclerSegUI( props, 0 );
        }

        // A table as first argument followed by more arguments uses the three-table constructor.
        // Otherwise the first table is used, or an empty table when there is none.
        @Override
        public Object createInstance( Object[] args, long jsRef )
        {
            if( args.length > 1 && args[0] instanceof LuaTable )
            {
                return new RecyclerSegUI( (LuaTable)args[0], table( args, 1 ), table( args, 2 ), jsRef );
            }
            return new RecyclerSegUI( table( args, 0 ) != null ? table( args, 0 ) : new LuaTable(), jsRef );
        }

        // index is the method's position in the name list above, and args[0] is the widget. Only
        // removeRowsInRange and the two visible-row queries return values.
        @Override
        public Object[] execute( int index, Object[] args )
        {
            if( args.length == 0 || !( args[0] instanceof RecyclerSegUI ) )
            {
                throw new LuaError( "Invalid type of arguments to Segment method", 11001 );
            }
            RecyclerSegUI segment = (RecyclerSegUI)args[0];
            // an index alone is the absolute index of a row; with a section index it is the row's in that section
            boolean inSection = args.length > 3 && args[3] instanceof Number;
            switch( index )
            {
            case 0:
                segment.setData( table( args, 1 ), arg( args, 2 ) );
                break;
            case 1:
                segment.addAll2( table( args, 1 ), arg( args, 2 ) );
                break;
            case 2:
                if( inSection )
                {
                    segment.insertRow( table( args, 1 ), number( args, 2 ), number( args, 3 ), arg( args, 4 ) );
                }
                else
                {
                    segment.addDataAtAbsoluteIndex( table( args, 1 ), number( args, 2 ) );
                }
                break;
            case 3:
                if( inSection )
                {
                    segment.setRowAt( table( args, 1 ), number( args, 2 ), number( args, 3 ), arg( args, 4 ) );
                }
                else
                {
                    segment.setDataAtAbsoluteIndex( table( args, 1 ), number( args, 2 ) );
                }
                break;
            case 4:
                // With a second number, removeAt means removeAt(row, section); otherwise the
                // single number is an absolute index.
                if( args.length > 2 && args[2] instanceof Number )
                {
                    segment.removeRow( number( args, 1 ), number( args, 2 ), arg( args, 3 ) );
                }
                else
                {
                    segment.removeAt( number( args, 1 ) );
                }
                break;
            case 5:
                segment.setRowsData( arg( args, 1 ) );
                break;
            case 6:
                segment.addSectionAt( table( args, 1 ), number( args, 2 ), arg( args, 3 ) );
                break;
            case 7:
                segment.removeSectionAt( number( args, 1 ), arg( args, 2 ) );
                break;
            case 8:
                segment.setSectionAt2( table( args, 1 ), number( args, 2 ), arg( args, 3 ) );
                break;
            case 9:
                // The removed count is returned as a cached Double.
                return new Object[] { CommonUtil.getCachedDouble( segment.removeRowsInRange2( args ) ) };
            case 10:
                segment.animateRows2( args );
                break;
            case 11:
                segment.setAnimations( args );
                break;
            case 12:
                return new Object[] { segment.getFirstVisibleRow() };
            case 13:
                return new Object[] { segment.getLastVisibleRow() };
            default:
                break;
            }
            return null;
        }
    };

    /**
     * A missing or nil argument becomes null.
     */
    private static Object arg( Object[] args, int i )
    {
        return args.length > i && args[i] != LuaNil.nil ? args[i] : null;
    }

    /**
     * Returns null unless the argument is a LuaTable.
     */
    private static LuaTable table( Object[] args, int i )
    {
        return args.length > i && args[i] instanceof LuaTable ? (LuaTable)args[i] : null;
    }

    /**
     * Throws 11001 for a missing or non-numeric argument. Fractions are truncated, so 2.7 gives 2.
     */
    private static int number( Object[] args, int i )
    {
        if( !( args.length > i && args[i] instanceof Number ) )
        {
            throw new LuaError( "Invalid type of arguments to Segment method", 11001 );
        }
        return ( (Number)args[i] ).intValue();
    }

    /** The touch callbacks are heard once the view exists. */
    private void setWidgetEvents()
    {
        if( super.getTable( "onTouchStart" ) != LuaNil.nil || super.getTable( "onTouchMove" ) != LuaNil.nil
            || super.getTable( "onTouchEnd" ) != LuaNil.nil )
        {
            setTouchListener();
        }
    }

    /** Row animations still running end, so the adapter's positions are the model's. */
    private void finishPendingUpdates()
    {
        if( widgetState == KONY_WIDGET_RESTORE && recyclerView.getItemAnimator() != null )
        {
            recyclerView.getItemAnimator().endAnimations();
        }
    }

    /** The properties a row's data sets on a widget are reset from the template for the next row. */
    private void updateResetPropsToSegmentWidgets( LuaWidget widget, LuaTable data )
    {
        for( Object key : data.map.keySet() )
        {
            addResetProperty( widget.getSegUIWidgetType(), ( (String)key ).intern() );
        }
    }

    /** A row's accessibility text: its accessibilityConfig's a11yLabel, else the row's text. */
    final String getAccessibilityText( LuaTable config, String text )
    {
        Object label = config != null ? config.getTable( "a11yLabel" ) : LuaNil.nil;
        return label instanceof String ? (String)label : text;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden list takes no space.
     */
    private static int toVisibility( boolean visible )
    {
        return visible ? View.VISIBLE : View.GONE;
    }

    /** {left, top, right, bottom} in dp (in pixels with marginInPixel/paddingInPixel true). */
    private int[] convertMarginsToPixels( Object value, LuaWidget parent )
    {
        return toPixels( value, Boolean.TRUE.equals( super.getTable( ATTR_WIDGET_MARGIN_IN_PIXEL ) ) );
    }

    private int[] convertPaddingToPixels( Object value, LuaWidget parent )
    {
        return toPixels( value, Boolean.TRUE.equals( super.getTable( ATTR_WIDGET_PADDING_IN_PIXEL ) ) );
    }

    /**
     * Reads four entries as left, top, right and bottom; a missing or non-numeric entry counts as
     * 0. In dp mode, {2, 4} gives dpToPx(2) and dpToPx(4), then dpToPx(0) for the last two.
     */
    private static int[] toPixels( Object value, boolean pixels )
    {
        int[] result = new int[4];
        for( int i = 0; i < 4; i++ )
        {
            Object n = CommonUtil.getTableValue( value, i + 1 );
            int v = n instanceof Number ? ( (Number)n ).intValue() : 0;
            result[i] = pixels ? v : DrawableSource.dpToPx( v );
        }
        return result;
    }

    /**
     * Only a value that converts to true turns feedback on; anything else turns it off.
     */
    private void setEnableHapticFeedback( Object value )
    {
        enableHapticFeedback = Boolean.TRUE.equals( CommonUtil.toBoolean( value ) );
    }

    /**
     * Gives the view an id resolved from the widget id, for automation.
     */
    private void setWidgetID( View view )
    {
        view.setId( KonyMain.resolveViewId( getID() ) );
    }

    /** The rows' skin (rowSkin) with one of its properties changed (an animation of the segment's skin). */
    private DrawableSource skinWith( String key, Object value )
    {
        LuaTable skin = new LuaTable();
        Object rowSkin = super.getTable( defaultSkinKey );
        // A row skin that is not a table contributes nothing, leaving only the changed property.
        if( rowSkin instanceof LuaTable )
        {
            skin.map.putAll( ( (LuaTable)rowSkin ).map );
        }
        skin.setTable( key, value );
        return new DrawableSource( skin );
    }

    /**
     * Builds {colors, stops, angle}. Stops beyond the given array are left out, and null stops
     * give an empty list.
     */
    private static LuaTable gradient( int[] colors, int angle, float[] stops )
    {
        LuaTable gradient = new LuaTable();
        LuaTable colorList = new LuaTable();
        LuaTable stopList = new LuaTable();
        for( int i = 0; i < colors.length; i++ )
        {
            colorList.add( (double)colors[i] );
            if( stops != null && i < stops.length )
            {
                stopList.add( (double)stops[i] );
            }
        }
        gradient.setTable( "colors", colorList );
        gradient.setTable( "stops", stopList );
        gradient.setTable( "angle", (double)angle );
        return gradient;
    }
}
