package app.segment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.inputmethod.InputMethodManager;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowSource;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. It is built either from the segment defaults or from
 * three property tables, and it reports row clicks to a Lua callback through RowClickFunction.
 */
public final class RecyclerSegUI extends LuaWidget implements CollectionView.ActionListener, Refreshable
{
    /**
     * The public keys are mutable and are not touched by the camel-case block. Their values are
     * already camel case, so the same spelling is used in both modes.
     */
    public static String              headerTemplateKey        = "onScrollStart";

    public static String              footerTemplateKey        = "onScrolling";

    public static String              scrollTouchReleasedKey   = "onScrollTouchReleased";
    public static String              scrollEndKey             = "onScrollEnd";


    /*
     * PROPERTY KEYS
     */
    private static String             scrollEnabledKey         = "enableReordering";
    private static String             defaultKey               = "contentOffset";
    private static String             rowDataKey               = "contentOffsetMeasured";
    private static String             sectionIndexKey          = "sectionIndex";
    private static String             rowIndexKey              = "rowIndex";
    private static String             heightModeKey            = "autogrowMode";
    private static String             showAnimationKey         = "visible";
    private static String             hideAnimationKey         = "invisible";
    private static String             rowsKeyFallback          = "rows";
    private static String             contextKey               = "context";
    private static String             sectionOptionsKey        = "widgets";
    private static String             singleRowKey             = "widgetID";
    private static String             dataKey                  = "onRowDisplay";
    private static String             onRowSelectKey           = "onDragCompleted";
    private static String             enableScrollKey          = "dynamicImageLoading";
    private static String             scrollOffsetKey          = "retainScrollPositionMode";
    private static String             backupTableKey           = "prevScrollPosition";
    private static String             backgroundKey            = "widgetskin";
    private static String             defaultSkinKey           = "rowskin";
    private static String             footerKey                = "rowfocusskin";
    private static String             focusSkinKey             = "alternaterowskin";
    public static String              clickEventKey            = "onrowclick";
    private static String             controllerObjectKey      = "sectionheadertemplate";

    private static String             separatorSkinKey         = "sectionheaderskin";

    private static String             rowTemplateKey           = "rowtemplate";
    private static String             contextMenuKey           = "contextmenu";
    private static String             screenLevelWidgetKey     = "screenlevelwidget";

    private static String             pressedSkinKey           = "pressedskin";
    private static String             sectionsDataKey          = "data";
    private static String             dividerEnabledKey        = "separatorrequired";
    private static String             dividerColorKey          = "separatorcolor";
    private static String             dividerHeightKey         = "separatorthickness";
    private static String             needPageIndicatorKey     = "needpageindicator";
    private static String             pageOnDotImageKey        = "pageondotimage";
    private static String             pageOffDotImageKey       = "pageoffdotimage";
    private static String             selectionBehaviorConfigKey = "selectionbehaviorconfig";
    private static String             headerDataKey            = "selectedstateimage";
    private static String             footerDataKey            = "unselectedstateimage";
    private static String             dataTitleKey             = "imageidentifier";
    private static String             rowsDataKey              = "selectedrowitems";
    private static String             selectedIndexPropKey     = "selectedindex";
    private static String             selectedItemsKey         = "selecteditems";
    private static String             nestedKey                = "focusedindex";
    private static String             dataKeyName              = "widgetdatamap";
    private static String             viewTypeKey              = "viewtype";
    private static String             rowUpdateKey             = "selectedindices";
    private static String             headerTextKey            = "selectedrowindex";
    private static String             footerTextKey            = "selectedrowindices";

    private static String             animateKey               = "docksectionheaders";
    private static String             rowHeightKey             = "retainselection";
    private static String             groupCellsKey            = "groupcells";
    public static String              scrollPositionKey        = "scrollingevents";
    public static String              reachingBeginningKey     = "onreachingbegining";
    public static String              reachingEndKey           = "onreachingend";
    public static String              pullKey                  = "onpull";
    public static String              pushKey                  = "onpush";
    private static String             selectedIndexKey         = "selectionbehavior";
    private static String             onSwipeKey               = "onswipe";
    private static String             headerTitleKey           = "pulltorefreshi18nkey";
    private static String             headerSubtitleKey        = "releasetopullrefreshi18nkey";
    private static String             detailKey                = "pushtorefreshi18nkey";
    private static String             footerSubtitleKey        = "releasetopushrefreshi18nkey";
    private static String             headerSkinKey            = "pulltorefreshskin";
    private static String             footerSkinKey            = "pushtorefreshskin";

    private static int                MODE_DEFAULT             = 0;
    private static int                MODE_ALTERNATE           = 1;

    private static int                STATE_OFF                = 0;
    private static int                STATE_ON                 = 1;

    protected static int              REQUEST_SELECT           = 1000;

    protected static int              REQUEST_DESELECT         = 1001;

    protected static int              NONE                     = 1002;

    // Camel-case property names are used when KonyMain asks for them.
    static
    {
        // This block runs once, when the class loads, so the naming mode is fixed for the life of
        // the process. The keys are non-final statics so they can be swapped here. Keys not
        // listed, such as "data", "autogrowMode" and the public scroll keys, keep the same
        // spelling in both modes.
        if( KonyMain.useCamelCaseKeys() )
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

    SegmentRecyclerView               recyclerViewHolder;

    private Map<LuaWidget.PropertyType, HashSet<String>> resetPropsByType = null;
    /**
     * RowClickFunction is created during field initialization as well, and it binds its owner to
     * this instance at that point.
     */
    Function                messageCallback          = new RowClickFunction();
    /**
     * A LinkedHashSet keeps names in insertion order and drops duplicates.
     */
    private LinkedHashSet<String>     pendingEventNames        = new LinkedHashSet<>();

    Vector<RowSection>                sections;
    private CollectionView.AdapterState adapterState;
    private ArrayList<Object>         pendingItems             = new ArrayList<>();
    private HashMap<String, Object>   pendingData              = new HashMap<>();
    /**
     * The initial capacity is 1; a Vector grows past it on demand.
     */
    private Vector<RowData>           footerItems              = new Vector<>( 1 );
    private InputMethodManager        inputMethodManager       = null;
    RowSectionModel                   segmentModel;
    private DividerDecoration         divider;
    private int                       dataMode;
    private RowListener               rowListener;
    private int                       updateMode;
    private String                    dataTitle;
    private LuaTable                  templateTable;
    private Object                    callbackFunction         = null;
    private boolean                   fixedHeightFlag;

    private ArrayList<LuaWidget>      childWidgets;
    protected int                     pendingRequest;
    private Vector<RowSection>        previousSections;
    SegmentAdapter                    adapter                  = null;
    RecyclerView.LayoutManager        mLayoutManager           = null;
    SegmentViewHelper                 viewHelper               = null;
    private ItemTouchHelper           itemTouchHelper          = null;
    private boolean                   viewCreated              = false;
    boolean                           reorderingEnabled        = false;
    boolean                           dragInProgress           = false;
    boolean                           scrollInProgress         = false;
    boolean                           refreshInProgress        = false;
    private Object                    selectedValue            = null;
    private Object                    focusedValue             = null;
    private GestureWidget             sectionHeaderTemplate    = null;
    private GestureWidget             rowTemplate              = null;
    private RefreshController         refreshController        = null;
    private Object                    scrollState              = null;
    /**
     * Field initializers run after the super constructor but before either constructor body.
     * SegmentWidgetCallback therefore receives this while rowSource, rowListener and segmentModel
     * are still unset.
     */
    private WidgetCallback            widgetCallback           = new SegmentWidgetCallback( this );
    private TouchHandler              touchHandler             = null;
    private RowSource                 rowSource;

    public RecyclerSegUI( final LuaTable metatable, final long ptr )
    {
        super( metatable, WidgetDefaults.segmentDefaults() );

        // The handle and helper objects must be set up before any property is read. The reads
        // below write straight into segmentModel, which is null until these calls create it.
        this.widgetHandle = ptr;
        this.rowSource = this.createRowSource();
        this.rowListener = this.createRowListener();
        this.initSegmentState();

        // This constructor reads only from the widget's own property table, which starts from
        // WidgetDefaults.segmentDefaults().
        Object hData = super.getTable( dataKeyName );
        if( hData != LuaNil.nil )
        {
            this.templateTable = (LuaTable)hData;
        }

        hData = super.getTable( rowTemplateKey );
        if( hData != LuaNil.nil )
        {
            // A template given by name is resolved through getCachedValue first. Anything that is
            // not then a GestureWidget fails the cast with ClassCastException.
            if( hData instanceof String )
            {
                hData = this.getCachedValue( hData );
            }
            // The "rowtemplate" value becomes the active template, and the "sectionheadertemplate"
            // value below goes to setTemplates. Both calls pass null as the second argument.
            this.setActiveTemplate( (GestureWidget)hData, null );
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
            // hData is never nil inside this branch, so the value is always unboxed as a Boolean.
            // A non-Boolean value throws ClassCastException.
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
            // Lua numbers arrive as Double. intValue truncates toward zero, so 2.7 becomes 2 and
            // -0.5 becomes 0.
            this.segmentModel.initialIndex = ( (Double)hData ).intValue();
        }

        hData = super.getTable( selectionBehaviorConfigKey );
        if( hData != LuaNil.nil )
        {
            this.readSetup( (LuaTable)hData );
        }

        // Only the presence of a container height matters here, not its value.
        if( super.getTable( LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT ) != LuaNil.nil )
        {
            this.bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds the widget from three tables: table holds the widget properties, metatable holds
     * layout attributes and metatable2 holds row-level extras. Only metatable and metatable2 may
     * be null; table is dereferenced unconditionally.
     */
    public RecyclerSegUI( final LuaTable table, final LuaTable metatable, final LuaTable metatable2,
                          final long ptr )
    {
        // The initial table size is the total entry count of the three tables, with a null table
        // counting as 0. For example, 12 + 5 + 3 entries gives 20.
        super( 0, ( table != null ? table.map.size() : 0 ) + ( metatable != null ? metatable.map.size() : 0 )
                  + ( metatable2 != null ? metatable2.map.size() : 0 ), 1.0f, true );

        this.widgetHandle = ptr;
        this.rowSource = this.createRowSource();
        this.rowListener = this.createRowListener();
        this.initSegmentState();

        // The widget ID is copied on its own, ahead of super.init and the selective copies below.
        super.setTable( LuaWidget.ATTR_WIDGET_ID, table.getTable( LuaWidget.ATTR_WIDGET_ID ) );
        super.init( table, metatable, metatable2 );

        // Each property is copied only when the source holds a non-nil value. A missing key
        // therefore never overwrites what init or the defaults already set.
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
            this.setActiveTemplate( (GestureWidget)hData, null );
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

        // Unlike its neighbours, this read uses the widget's own table rather than the table
        // argument.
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

        // The "retainselection" value goes into segmentModel.animated instead of the property
        // table, so it is not copied into the widget's table here.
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

        // This key is spelled the same in both naming modes. RowClickFunction reads the
        // enableHapticFeedback field, not this table entry.
        hData = table.getTable( "enableHapticFeedback" );
        if( hData != LuaNil.nil )
        {
            super.setTable( "enableHapticFeedback", hData );
        }

        // Padding, margin and container height are taken only from metatable. The same keys in
        // table are not copied by this block.
        if( metatable != null )
        {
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

                // Only the first element of the container height table is used. For example, {50,
                // ...} gives 50.0f. If that element is null, containerHeightValue keeps its
                // previous value, but height-change registration still happens.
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

        // Context menu, pressed skin and "docksectionheaders" are taken only from metatable2.
        if( metatable2 != null )
        {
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

        private RecyclerSegUI owner;

        RowClickFunction()
        {
            this.owner = RecyclerSegUI.this;
        }

        /**
         * parameterArray[1] and [2] must be Integers, and [3] must be a Boolean, or the casts
         * throw. Element 0 is passed to the callback unchanged.
         */
        @Override
        public final Object[] execute( final Object[] parameterArray )
                throws Exception
        {
            final int touchedSectionIndex = ( (Integer)parameterArray[1] ).intValue();
            final int touchedRowIndex = ( (Integer)parameterArray[2] ).intValue();
            // The third argument must be a Boolean.
            ( (Boolean)parameterArray[3] ).booleanValue();

            // The touched position is stored even when no click callback is set.
            this.owner.segmentModel.selectedSection = touchedSectionIndex;
            this.owner.segmentModel.selectedRow = touchedRowIndex;
            // RecyclerSegUI.super calls LuaWidget's getTable, skipping any override in this class.
            final Object clickEventCallback = RecyclerSegUI.super.getTable( RecyclerSegUI.clickEventKey );

            if( clickEventCallback != LuaNil.nil )
            {
                // Haptic feedback fires only when a click callback exists and the view has been
                // created.
                if( this.owner.enableHapticFeedback && this.owner.widgetView != null )
                {
                    this.owner.widgetView.performHapticFeedback( 0 );
                }

                // The indices are rewritten as Lua numbers in the caller's own array before the
                // callback sees it, so the caller observes the change afterwards.
                parameterArray[1] = CommonUtil.toLuaNumber( touchedSectionIndex );
                parameterArray[2] = CommonUtil.toLuaNumber( touchedRowIndex );
                // The event is reported before the callback runs, so it is recorded even if the
                // callback throws.
                this.owner.reportUIEvent( "Touch", "Segment_onRowClick" );
                ( (Function)clickEventCallback ).execute( parameterArray );
            }
            // The callback's result is discarded; this function always returns null.
            return null;
        }

    }
}
