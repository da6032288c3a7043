/*
 * Builds and manages one full-screen form: a RelativeLayout that stacks a background view, a title
 * bar or the shared toolbar, header and footer strips, a scrollable or paged content area and a
 * centred progress spinner, with an optional navigation drawer. The constructor creates the fixed
 * chrome. setPageType must run next, because it creates the content page, adds it and the spinner,
 * and creates the layout params that setHeaderFixed, setFooterFixed, setTransitionType and most
 * delegating methods use. addChildView and addHeaderOrPage route child views into the header,
 * footer or content page according to whether their container reports header or footer. show
 * applies padding, background, title and the drawer toggle, then hands the form to the activity.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.segment.AnimatedFormView;
import app.segment.AnimationEvent;
import app.segment.AnimationHelper;
import app.segment.CommonUtil;
import runtime.PageContainer;

import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.Vector;

/**
 * The context menu hook adds one fixed item, and menu item clicks are matched by title against the
 * entries registered through addMenuEntry.
 */
public final class FormContainer extends RelativeLayout
  implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener
{
  /**
   * Resolved once when the class loads; the toolbar receives this id so that the header can be
   * placed below it.
   */
  private static int actionBarLayoutId = KonyMain.resolveViewId("ACTIONBAR_LAYOUT");
  public static final int titleLayoutId = KonyMain.resolveViewId("TITLE_LAYOUT");
  public static final int scrollLayoutId = KonyMain.resolveViewId("SCROLL_LAYOUT");
  /**
   * Static, so the drawer type set on any form applies to every form. It stays -1 until
   * setDrawerType runs; createDrawer treats -1 like a non-permanent type and the switch in show
   * matches no case for it.
   */
  private static byte drawerType = -1;
  private Context context = null;
  /**
   * Header strip with id 3, the id that setHeaderFixed's layout rule refers to.
   */
  LinearLayout headerLayout;
  /**
   * Footer strip with id 4, aligned to the parent's bottom.
   */
  LinearLayout footerLayout;
  private TextView titleText;
  private ProgressBar progressBar;
  private LinearLayout titleBar;
  /**
   * Added to basePadding and the background inset in applyContentPadding; stays zero until
   * setExtraPadding is called.
   */
  private Rect extraPadding = new Rect(0, 0, 0, 0);
  /**
   * Snapshot of the scroll view's own padding, taken once in setPageType, so repeated
   * applyContentPadding calls do not accumulate padding.
   */
  private Rect basePadding = new Rect(0, 0, 0, 0);
  private PaintDrawable progressBackground = null;
  /**
   * Menu entries in insertion order; handed to the activity in show and searched by title in
   * onMenuItemClick.
   */
  private Vector menuEntries = new Vector();
  private MenuListener menuListener = null;
  private DrawableSource backgroundStyle;
  private Drawable backgroundDrawable;
  private String title;
  /**
   * Counts of the views added through addHeaderView and addFooterView; addChildView uses them to
   * keep indexed inserts clear of those views.
   */
  private int headerViewCount = 0;
  private int footerViewCount = 0;
  /**
   * With value 0 the content stays inside its scroll view; values 5 to 10 place the content layout
   * directly in this form (see setTransitionType).
   */
  public int transitionType = 0;
  public boolean shown;

  private DrawableSource titleStyle;
  private boolean titleBackgroundSet;
  private Drawable titleBackground;
  private boolean scrollEnabled = true;
  private boolean headerAttached;
  /**
   * Params given to the content layout while it sits inside the scroll view.
   */
  private FrameLayout.LayoutParams pageLayoutParams;
  /**
   * Null until setPageType runs; setHeaderFixed, setFooterFixed, setTransitionType and
   * replaceContentWith all read it.
   */
  private RelativeLayout.LayoutParams contentLayoutParams = null;
  private FormHeightListener formHeightListener;
  private FormHideListener hideListener;
  private FormShowListener showListener;
  private SwipeModeListener swipeModeListener;
  private PagingModeListener pagingModeListener;
  private BackPressHandler backPressHandler;
  private PullRefreshListener pullRefreshListener;
  private PageContainer.PageChangeListener pageChangeListener;
  public int extraOffset = 0;
  private String formId = null;
  private int softInputMode = 16;
  private String accessibilityHint = null;
  private int progressColor = 0;
  private boolean progressColorSet = false;
  private int pageType = 0;
  private boolean headerFixed = false;
  private boolean footerFixed = false;
  private PageContainer.PageSelectListener pageSelectListener;
  private boolean drawerEnabled = false;
  private DrawerLayout drawerLayout = null;
  private DrawerLayout.LayoutParams drawerLayoutParams;
  private String drawerAlign;
  private String closedDrawerTag;
  private String openDrawerTag;
  private AnimationEvent touchDispatcher;
  /**
   * Created in the constructor only on wear devices; when present it also takes over
   * onInterceptTouchEvent.
   */
  private GestureDetector swipeDetector = null;
  private boolean swipeToOpen = false;
  private boolean pagingFlag = false;
  private GestureDetector secondaryGestureDetector = null;
  /**
   * The outer key is the caller's group number and the inner keys are sequence numbers assigned by
   * addGestureDetector, so one group can hold several detectors.
   */
  private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray();
  private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray();
  /**
   * When non-null, touches outside this rectangle, measured in scrolled coordinates, are consumed
   * without being delivered.
   */
  private Rect touchBounds = null;
  private View touchTarget = null;
  private View backgroundView;
  private StateListener inputHandler;
  /**
   * Starts true, so the constructor's action bar check depends only on whether the action bar
   * helper is enabled.
   */
  private boolean actionBarEnabled = true;
  private FormDrawerCallback drawerCallback;
  private ContentPage contentPage;
  /**
   * Pixel width computed by setDrawerWidth; show uses it to offset the content for permanent
   * drawers.
   */
  private int drawerWidth;
  private int displayOrientation;
  private Toolbar actionBar;

  public FormContainer(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    // The form fills its parent in both directions.
    setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // The built-in title bar, which is hidden whenever the action bar helper is enabled.
    this.titleBar = new LinearLayout(this.context);
    this.titleBar.setBackgroundColor(-7829368);
    this.titleBar.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.titleBar.setLayoutParams(localObject);
    this.titleBar.setId(titleLayoutId);
    this.titleText = new TextView(this.context);
    // Stays hidden until setTitle supplies a non-null title.
    this.titleText.setVisibility(View.GONE);
    this.titleText.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams localObject2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ((LinearLayout.LayoutParams)localObject2).topMargin = DrawableSource.dpToPx(5);
    ((LinearLayout.LayoutParams)localObject2).bottomMargin = DrawableSource.dpToPx(5);
    ((LinearLayout.LayoutParams)localObject2).weight = 1.0F;
    this.titleText.setLayoutParams((ViewGroup.LayoutParams)localObject2);
    this.titleText.setTextSize(2, 18.0F);
    this.titleText.setTypeface(Typeface.DEFAULT_BOLD);
    this.titleBar.addView(this.titleText);
    this.progressBar = new ProgressBar(this.context);
    // These are the spinner's params. The spinner itself is added to this layout only in
    // setPageType, after the content scroll view, so it draws above the content.
    localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ((RelativeLayout.LayoutParams)localObject).addRule(RelativeLayout.CENTER_IN_PARENT, scrollLayoutId);
    // Half-transparent rounded background drawn behind the spinner.
    this.progressBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
    this.progressBackground.setCornerRadius(6.0F);
    this.progressBar.setBackgroundDrawable(this.progressBackground);
    this.progressBar.setIndeterminate(true);
    this.progressBar.setMinimumWidth(DrawableSource.dpToPx(8));
    this.progressBar.setMinimumHeight(DrawableSource.dpToPx(8));
    this.progressBar.setVisibility(View.GONE);
    this.progressBar.setLayoutParams((ViewGroup.LayoutParams)localObject);
    this.footerLayout = new LinearLayout(this.context);
    this.footerLayout.setOrientation(LinearLayout.VERTICAL);
    // setFooterFixed's ABOVE rule refers to this id.
    this.footerLayout.setId(4);
    localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ((RelativeLayout.LayoutParams)localObject).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    this.footerLayout.setLayoutParams((ViewGroup.LayoutParams)localObject);
    this.footerLayout.setVisibility(View.GONE);
    // Full-size view that carries the form background; it is added first so every other child
    // draws on top of it.
    this.backgroundView = new View(this.context);
    localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    ((RelativeLayout.LayoutParams)localObject).addRule(RelativeLayout.ALIGN_PARENT_TOP);
    addView(this.backgroundView);
    addView(this.titleBar);
    this.headerLayout = new LinearLayout(this.context);
    // setHeaderFixed's BELOW rule refers to this id.
    this.headerLayout.setId(3);
    this.headerLayout.setOrientation(LinearLayout.VERTICAL);
    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // When the action bar helper is enabled, the activity's toolbar is moved into this form below
    // the title bar and the header goes below the toolbar. Otherwise the header goes directly
    // below the title bar.
    if ((KonyActionBar.isEnabled()) && (this.actionBarEnabled)) {
      KonyMain localKonyMain = KonyMain.getActivityContext();
      this.actionBar = localKonyMain.getToolbar();
      if (this.actionBar != null)
      {
        this.actionBar.setId(actionBarLayoutId);
        // A view can have only one parent, so the toolbar is detached from any previous form
        // before it is added here.
        if (this.actionBar.getParent() != null) {
          ((ViewGroup)this.actionBar.getParent()).removeView(this.actionBar);
        }
        localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KonyActionBar.getHeight());
        ((RelativeLayout.LayoutParams)localObject).addRule(RelativeLayout.BELOW, titleLayoutId);
        this.actionBar.setLayoutParams((ViewGroup.LayoutParams)localObject);
        addView(this.actionBar);
      }
      headerParams.addRule(RelativeLayout.BELOW, actionBarLayoutId);
    } else {
      headerParams.addRule(RelativeLayout.BELOW, titleLayoutId);
    }
    this.headerLayout.setLayoutParams(headerParams);
    // With the action bar helper on, the built-in title bar is hidden and the up arrow and toolbar
    // background are reset; setBackPressHandler or createDrawer can later turn the up arrow back
    // on.
    if (KonyActionBar.isEnabled())
    {
      setTitleBarVisible(false);
      KonyActionBar.setHomeAsUpEnabled(false);
      KonyActionBar.setBackground((Drawable)null);
    }
    // Swipe detection exists only on wear devices, and dispatchTouchEvent feeds the detector only
    // while swipeToOpen is set.
    if (KonyApplication.isWearDevice) {
      this.swipeDetector = new GestureDetector(new SwipeGestureListener());
    }
  }

  /**
   * Static pass-throughs to the action bar helper; they change shared state rather than this form.
   */
  public static void setFullScreenMode(boolean paramBoolean)
  {
    KonyActionBar.setFullScreenMode(paramBoolean);
  }

  public static void setBarOverlayMode(boolean enable)
  {
    KonyActionBar.setOverlayMode(enable);
  }

  public static void setLayoutTag(String paramString)
  {
    KonyActionBar.setLayoutTag(paramString);
  }

  /**
   * Returns null before setPageType, so the permanent-drawer branch of show relies on the page
   * type having been set.
   */
  private View getContentView()
  {
    return this.contentPage != null ? this.contentPage.getScrollView() : null;
  }

  /**
   * Detaches the view from any current parent and logs a line, so that the following addView does
   * not fail on a view that already has a parent.
   */
  private static void detachFromParent(View paramView) {
    ViewGroup localViewGroup = (ViewGroup)paramView.getParent();
    if (localViewGroup != null)
    {
      KonyApplication.getLogger().log(0, "KonyForm", "The child being added already has a parent so removing it");
      localViewGroup.removeView(paramView);
    }
  }

  /**
   * Looks the name up among the app's animation resources. An identifier of 0 means there is no
   * such resource and yields null, which playAnimation treats as nothing to play.
   */
  private Animation loadAnimationByName(String paramString)
  {
    int i = this.context.getResources().getIdentifier(paramString, "anim", this.context.getPackageName());
    return i > 0 ? AnimationUtils.loadAnimation(this.context, i) : null;
  }

  /**
   * Must run after setPageType, which creates contentLayoutParams. Only false adds a rule, placing
   * the content below the header (id 3). Passing true records the flag and removes no rule that
   * was already added; onSizeChanged also reads the flag.
   */
  public final void setHeaderFixed(boolean paramBoolean)
  {
    this.headerFixed = paramBoolean;
    if (!this.headerFixed)
      this.contentLayoutParams.addRule(RelativeLayout.BELOW, 3);
  }

  /**
   * Same pattern as setHeaderFixed: false anchors the content above the footer (id 4), and true
   * only records the flag, which onSizeChanged also reads.
   */
  public final void setFooterFixed(boolean paramBoolean)
  {
    this.footerFixed = paramBoolean;
    if (!this.footerFixed)
      this.contentLayoutParams.addRule(RelativeLayout.ABOVE, 4);
  }

  /**
   * Creates the content page for the given type and wires it into this form. Types 1 and 3 get a
   * paged, scrollable PageContainer that starts at page index 2 with overscroll off; 0 and every
   * other value get a plain page. Listeners set earlier are passed on here, which is why their
   * setters store them even before a page exists. The scroll view is added before the progress bar
   * so the bar draws above it, and the scroll view's padding at this point becomes basePadding.
   */
  public final void setPageType(int paramInt)
  {
    this.pageType = paramInt;

    switch (this.pageType) {
    default:
      this.contentPage = new PlainPageView(this.context);
      break;
    case 1:
    case 3:
      this.contentPage = new PageContainer(this.context);
      this.contentPage.setPaged(true);
      this.contentPage.setScrollable(true);
      this.contentPage.setPageIndex(2);
      this.contentPage.setPageType(paramInt);

      this.contentPage.setOverScroll(false);
      break;
    case 0:
      this.contentPage = new PlainPageView(this.context);
    }

    this.contentPage.setPageChangeListener(this.pageChangeListener);
    this.contentPage.setInputHandler(this.inputHandler);
    this.contentPage.setOrientation(1);
    this.pageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.contentPage.getContentLayout().setLayoutParams(this.pageLayoutParams);
    // The scroll view takes the id that the spinner's centring rule names.
    this.contentPage.getScrollView().setId(scrollLayoutId);
    this.contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.contentPage.getScrollView().setLayoutParams(this.contentLayoutParams);
    addView(this.contentPage.getScrollView());
    addView(this.progressBar);
    this.basePadding.left = this.contentPage.getScrollView().getPaddingLeft();
    this.basePadding.right = this.contentPage.getScrollView().getPaddingRight();
    this.basePadding.top = this.contentPage.getScrollView().getPaddingTop();
    this.basePadding.bottom = this.contentPage.getScrollView().getPaddingBottom();
  }

  /**
   * Delegating methods such as this one do nothing until setPageType has created the content page.
   */
  public final void setPageIndex(int paramInt)
  {
    if (this.contentPage != null)
      this.contentPage.setPageIndex(paramInt);
  }

  public final void scrollPageTo(long id, long xCor, boolean isHorizontal)
  {
    if (this.contentPage != null)
      this.contentPage.scrollPageTo(id, xCor, isHorizontal);
  }

  /**
   * Both stay set until cleanup. dispatchTouchEvent uses the rectangle, and getTouchTarget and
   * hasTouchTarget expose the view.
   */
  public final void setTouchBounds(Rect paramRect, View paramView)
  {
    this.touchBounds = paramRect;
    this.touchTarget = paramView;
  }

  /**
   * Detectors are grouped by paramInt. A group is created on first use and stored back after the
   * insert. Example: a group that holds keys 0, 1 and 3 receives the new detector under key 4.
   * Adding the same detector twice stores it twice, and it is then fed every event twice.
   */
  public final void addGestureDetector(GestureDetector paramGestureDetector, int paramInt)
  {
    SparseArray localSparseArray;
    if (this.gestureDetectors.indexOfKey(paramInt) < 0)
      localSparseArray = new SparseArray();
    else
      localSparseArray = (SparseArray)this.gestureDetectors.get(paramInt);
    // keys are sorted, so the next free key follows the last one
    int i = localSparseArray.size() == 0 ? 0 : localSparseArray.keyAt(localSparseArray.size() - 1) + 1;
    localSparseArray.put(i, paramGestureDetector);
    this.gestureDetectors.put(paramInt, localSparseArray);
  }

  /**
   * Uses the same grouping and key scheme as addGestureDetector, in a separate map, so scale
   * detectors are fed after all gesture detectors.
   */
  public final void addScaleGestureDetector(ScaleGestureDetector paramScaleGestureDetector, int paramInt)
  {
    SparseArray localSparseArray;
    if (this.scaleGestureDetectors.indexOfKey(paramInt) < 0)
      localSparseArray = new SparseArray();
    else
      localSparseArray = (SparseArray)this.scaleGestureDetectors.get(paramInt);
    // keys are sorted, so the next free key follows the last one
    int i = localSparseArray.size() == 0 ? 0 : localSparseArray.keyAt(localSparseArray.size() - 1) + 1;
    localSparseArray.put(i, paramScaleGestureDetector);
    this.scaleGestureDetectors.put(paramInt, localSparseArray);
  }

  /**
   * Requires setPageType first; unlike the delegating methods above, it does not check for a
   * missing content page.
   */
  public final void addPageView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    this.contentPage.addPageView(paramView, paramLayoutParams);
  }

  protected final void setDrawerCallback(FormDrawerCallback drawerCallback) {
    this.drawerCallback = drawerCallback;
  }

  /**
   * A non-null handler turns on the home-as-up arrow. Passing null clears the handler but leaves
   * the arrow as it was.
   */
  public final void setBackPressHandler(BackPressHandler enabled) {
    this.backPressHandler = enabled;
    if (this.backPressHandler != null)
      KonyActionBar.setHomeAsUpEnabled(true);
  }

  public final void setPageScrollListener(PullRefreshListener paramPullRefreshListener)
  {
    this.pullRefreshListener = paramPullRefreshListener;
  }

  public final void setHideListener(FormHideListener paramFormHideListener)
  {
    this.hideListener = paramFormHideListener;
  }

  public final void setShowListener(FormShowListener paramFormShowListener)
  {
    this.showListener = paramFormShowListener;
  }

  public final void setSwipeModeListener(SwipeModeListener swipeModeListener) {
    this.swipeModeListener = swipeModeListener;
  }

  public final void setPagingModeListener(PagingModeListener pagingModeListener) {
    this.pagingModeListener = pagingModeListener;
  }

  /**
   * Duplicates are kept; onMenuItemClick selects the first entry whose title matches.
   */
  public final void addMenuEntry(MenuEntry paramMenuEntry)
  {
    this.menuEntries.add(paramMenuEntry);
  }

  /**
   * Stored so that setPageType can pass the handler to a page created later, and forwarded at once
   * if a page already exists; setPageChangeListener follows the same pattern.
   */
  public final void setInputHandler(StateListener paramInputHandler) {
    this.inputHandler = paramInputHandler;
    if (this.contentPage != null)
      this.contentPage.setInputHandler(paramInputHandler);
  }

  /**
   * onSizeChanged calls this listener without a null check, so it must be set before the form is
   * laid out.
   */
  public final void setFormHeightListener(FormHeightListener paramBinaryContainer)
  {
    this.formHeightListener = paramBinaryContainer;
  }

  public final void setChildLayoutListener(PageContainer.ChildLayoutParams paramChildLayoutParams) {
    if (this.contentPage != null)
      this.contentPage.setChildLayoutListener(paramChildLayoutParams);
  }

  public final void setPageChangeListener(PageContainer.PageChangeListener pageChangeListener)
  {
    this.pageChangeListener = pageChangeListener;
    if (this.contentPage != null)
      this.contentPage.setPageChangeListener(pageChangeListener);
  }

  public final void setTouchDispatcher(AnimationEvent paramAnimationEvent)
  {
    this.touchDispatcher = paramAnimationEvent;
  }

  /**
   * pagingFlag is always recorded, but the listener is stored only for page types 1 and 3, the
   * types for which setPageType creates a PageContainer; for other types the previously stored
   * listener, initially null, is forwarded. The cast requires the content page to be a
   * PageContainer.
   */
  public final void setPageSelectListener(boolean paramBoolean, PageContainer.PageSelectListener pageSelectListener) {
    this.pagingFlag = paramBoolean;
    if ((this.pageType == 1) || (this.pageType == 3)) {
      this.pageSelectListener = pageSelectListener;
    }
    ((PageContainer)this.contentPage).setPageSelectListener(this.pagingFlag, this.pageSelectListener);
  }

  /**
   * Applied only above SDK level 3. A non-null label sets the content description and, from SDK
   * 16, sets accessibility importance 1. A null label clears the description to an empty string
   * below SDK 16; from SDK 16 it sets importance 2 instead and leaves the description as it was.
   */
  public final void setAccessibilityLabel(String paramString) {
    if (KonyMain.mSDKVersion > 3)
    {
      int imp;
      if (paramString != null) {
        setContentDescription(paramString);
        if (KonyMain.mSDKVersion < 16)
          return;
        imp = 1;
      }
      else {
        if (KonyMain.mSDKVersion < 16) {
          setContentDescription("");
          return;
        }
        imp = 2;
      }
      setImportantForAccessibility(imp);
    }
  }

  /**
   * The color takes effect only the next time setProgressVisible(true) runs.
   */
  public final void setProgressColor(int paramInt)
  {
    this.progressColor = paramInt;
    this.progressColorSet = true;
  }

  /**
   * Codes 1 to 5 use the platform's stock slide animations at 800 ms. Codes 6 to 10 load named
   * animation resources from the app package at 400 ms. Any other code, or a resource name that
   * does not resolve, plays nothing. The animation is attached with setAnimation rather than
   * started directly.
   */
  public final void playAnimation(int paramInt) {
    int i = 800;
    Object localObject;
    switch (paramInt)
    {
    default:
      return;
    case 1:
      localObject = AnimationUtils.makeInChildBottomAnimation(this.context);
      break;
    case 2:
      localObject = AnimationUtils.makeInAnimation(this.context, true);
      break;
    case 3:
      localObject = AnimationUtils.makeInAnimation(this.context, false);
      break;
    case 4:
      localObject = AnimationUtils.makeOutAnimation(this.context, true);
      break;
    case 5:
      localObject = AnimationUtils.makeOutAnimation(this.context, false);
      break;
    case 6:
      localObject = loadAnimationByName("grow_fade_from_center");
      i = 400;
      break;
    case 7:
      localObject = loadAnimationByName("grow_fade_from_topright");
      i = 400;
      break;
    case 8:
      localObject = loadAnimationByName("grow_fade_from_bottomleft");
      i = 400;
      break;
    case 9:
      localObject = loadAnimationByName("fancy_anim");
      i = 400;
      break;
    case 10:
      localObject = loadAnimationByName("slide_in_down");
      i = 400;
    }

    if (localObject == null) {
      return;
    }
    ((Animation)localObject).setDuration(i);
    setAnimation((Animation)localObject);
  }

  /**
   * A repeated value is ignored. The value is recorded for every page type, but the view tree is
   * rearranged only for page type 0. Values 5 to 10 take the scroll view out and put its content
   * layout at the same child index with contentLayoutParams, so the content no longer scrolls.
   * Value 0 moves the content layout back into the scroll view at its index. Other values change
   * nothing in the tree.
   */
  public final void setTransitionType(int paramInt)
  {
    if (this.transitionType == paramInt) {
      return;
    }
    this.transitionType = paramInt;

    if (this.pageType != 0)
    {
      return;
    }

    ViewGroup localGroup;
    if ((paramInt == 5) || (paramInt == 6) || (paramInt == 7) || (paramInt == 8) || (paramInt == 9) || (paramInt == 10))
    {
      localGroup = this.contentPage.getScrollView();
      int i = indexOfChild(localGroup);
      removeView(localGroup);
      // The params are set before the move so that the content layout fills the space the scroll
      // view held.
      this.contentPage.getContentLayout().setLayoutParams(this.contentLayoutParams);
      localGroup.removeView(this.contentPage.getContentLayout());
      addView(this.contentPage.getContentLayout(), i, this.contentLayoutParams);
    }
    else if (paramInt == 0) {
      int j = indexOfChild(this.contentPage.getContentLayout());
      removeView(this.contentPage.getContentLayout());
      // The content layout goes back into the scroll view before the scroll view is re-added at
      // the recorded index.
      this.contentPage.getScrollView().addView(this.contentPage.getContentLayout());
      addView(this.contentPage.getScrollView(), j);
    }
  }
  /**
   * Listeners receive true only for mode value 2 and false for every other value.
   */
  public final void dispatchSwipeMode(int paramInt) {
    if (this.swipeModeListener != null)
      this.swipeModeListener.onSwipeModeChanged(paramInt == 2);
  }
  public final void dispatchPagingMode(int paramInt) {
    if (this.pagingModeListener != null)
      this.pagingModeListener.onPagingModeChanged(paramInt == 2);
  }

  protected final void dispatchDrawerState(int state) {
    if (this.drawerCallback != null)
      this.drawerCallback.onDrawerStateChanged(state);
  }

  /**
   * Keeps the screen on while the spinner is visible. Each time the spinner is shown, its
   * indeterminate drawable is tinted with the stored color in multiply mode, or any tint is
   * cleared when no color has been set.
   */
  public final void setProgressVisible(boolean paramBoolean)
  {
    this.progressBar.setKeepScreenOn(paramBoolean);
    this.progressBar.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
    if (paramBoolean)
    {
      if (this.progressColorSet) {
        this.progressBar.getIndeterminateDrawable().setColorFilter(this.progressColor, PorterDuff.Mode.MULTIPLY);
      }
      else
        this.progressBar.getIndeterminateDrawable().clearColorFilter();
    }
  }

  /**
   * Only hides the bar; passing true leaves the current visibility unchanged.
   */
  public final void setTitleBarVisible(boolean paramBoolean) {
    if (!paramBoolean)
      this.titleBar.setVisibility(View.GONE);
  }

  /**
   * true reports a pull and returns the listener's answer. false reports a release and returns
   * true. Without a listener the result is false in both cases.
   */
  public final boolean handlePullRefresh(boolean paramBoolean)
  {
    boolean bool = false;
    if (this.pullRefreshListener != null) {
      if (paramBoolean) {
        bool = this.pullRefreshListener.onPull();
      } else {
        this.pullRefreshListener.onRelease();
        bool = true;
      }
    }
    return bool;
  }

  public final void setScrollEnabled(boolean paramBoolean)
  {
    this.scrollEnabled = paramBoolean;
  }

  public final void setSwipeToOpen(boolean enable) {
    this.swipeToOpen = enable;
  }

  /**
   * With false, the footer and header strips are added to this layout, footer first. With true,
   * this method adds neither strip.
   */
  public final void setHeaderAttached(boolean paramBoolean)
  {
    this.headerAttached = paramBoolean;
    if (!paramBoolean)
    {
      addView(this.footerLayout);
      addView(this.headerLayout);
    }
  }

  protected final void setActionBarEnabled(boolean paramBoolean)
  {
    this.actionBarEnabled = paramBoolean;
  }

  /**
   * Only sets the flag. show uses it to decide whether to build the drawer toggle, and show then
   * needs a drawerLayout created by setDrawerWidget or createDrawer.
   */
  public final void setDrawerEnabled(boolean paramBoolean)
  {
    this.drawerEnabled = paramBoolean;
  }

  /**
   * Finds the detector's sequence key in the group and removes it. The group is dropped once it is
   * empty, so dispatchTouchEvent stops visiting it. A group number that has no group is ignored.
   */
  public final void removeGestureDetector(GestureDetector paramGestureDetector, int paramInt)
  {
    SparseArray localSparseArray = (SparseArray)this.gestureDetectors.get(paramInt);
    if (localSparseArray != null)
    {
      int i = localSparseArray.keyAt(localSparseArray.indexOfValue(paramGestureDetector));
      localSparseArray.remove(i);
      if (localSparseArray.size() == 0)
        this.gestureDetectors.remove(paramInt);
    }
  }

  /**
   * Works the same way as removeGestureDetector, for scale detectors.
   */
  public final void removeScaleGestureDetector(ScaleGestureDetector paramScaleGestureDetector, int paramInt)
  {
    SparseArray localSparseArray = (SparseArray)this.scaleGestureDetectors.get(paramInt);
    if (localSparseArray != null)
    {
      int i = localSparseArray.keyAt(localSparseArray.indexOfValue(paramScaleGestureDetector));
      localSparseArray.remove(i);
      if (localSparseArray.size() == 0)
        this.scaleGestureDetectors.remove(paramInt);
    }
  }

  /**
   * Inserts a view at an index within the strip it belongs to. For header containers the index is
   * offset past the views added by addHeaderView and clamped to the header's child count; for
   * example, 2 such views, index 1 and 5 children give position 3. For footer containers the index
   * is clamped to the child count minus the views added by addFooterView; for example, 4 children
   * with 1 added view turn index 9 into 3. Every other view is clamped to the content layout's
   * child count and inserted through the content page.
   */
  public final void addChildView(View view, int scrolledPage)
  {
    detachFromParent(view);
    if ((view instanceof BaseContainer) || ((view instanceof HeaderWrapper)))
    {
      // A HeaderWrapper is unwrapped to its first child, which is cast to BaseContainer.
      BaseContainer container = (view instanceof BaseContainer) ? (BaseContainer)view : (BaseContainer)((HeaderWrapper)view).getChildAt(0);

      if (container.isHeader()) {
        scrolledPage += this.headerViewCount;
        int j = this.headerLayout.getChildCount();
        scrolledPage = scrolledPage > j ? j : scrolledPage;
        this.headerLayout.addView(view, scrolledPage);
        this.headerLayout.setVisibility(View.VISIBLE);
      } else if (container.isFooter()) {
        int k = this.footerLayout.getChildCount() - this.footerViewCount;
        scrolledPage = scrolledPage > k ? k : scrolledPage;
        this.footerLayout.addView(view, scrolledPage);
        this.footerLayout.setVisibility(View.VISIBLE);
      } else {
        int m = this.contentPage.getContentLayout().getChildCount();
        scrolledPage = scrolledPage > m ? m : scrolledPage;
        this.contentPage.insertView(view, scrolledPage);
      }
    } else {
      int k = this.contentPage.getContentLayout().getChildCount();
      scrolledPage = scrolledPage > k ? k : scrolledPage;
      this.contentPage.insertView(view, scrolledPage);
    }
  }

  /**
   * Requires setPageType first; there is no null check.
   */
  public final void addPageViewAt(View paramView, int paramInt, ViewGroup.LayoutParams paramLayoutParams)
  {
    this.contentPage.addPageViewAt(paramView, paramInt, paramLayoutParams);
  }

  /**
   * Walks the subtree depth first, so a PageContainer anywhere under the listed container types is
   * marked, including one nested inside another PageContainer.
   */
  public final void markNestedPages(ViewGroup paramViewGroup) {
    for (int i = 0; i < paramViewGroup.getChildCount(); i++) {
      View localView = paramViewGroup.getChildAt(i);
      // Nested PageContainers are marked and searched in turn. The container types listed (the
      // recycler views are segments and collection views) are searched without being marked.
      // Every other view is skipped.
      if ((localView instanceof PageContainer)) {
        ((PageContainer)localView).nestedState = 1;
      } else if (!(localView instanceof HeaderWrapper) && !(localView instanceof BaseContainer)
          && !(localView instanceof RecyclerView)) {
        continue;
      }
      markNestedPages((ViewGroup)localView);
    }
  }

  /**
   * Replaces the scroll view with an animation wrapper at the same child index and with the same
   * params, then moves the scroll view inside the wrapper and starts the helper's animation. The
   * scroll view must be removed from this form before attach, because a view can have only one
   * parent. Requires setPageType first.
   */
  public final void replaceContentWith(AnimationHelper paramAnimationHelper)
  {
    int i = indexOfChild(this.contentPage.getScrollView());
    removeView(this.contentPage.getScrollView());
    AnimatedFormView localAnimatedFormView = new AnimatedFormView(this.context, paramAnimationHelper.isFlagA(), paramAnimationHelper.isFlagB(), null);

    addView(localAnimatedFormView, i, this.contentLayoutParams);
    localAnimatedFormView.attach(this.contentPage.getScrollView());
    localAnimatedFormView.play(paramAnimationHelper);
  }

  public final void setFormId(String paramString) {
    this.formId = paramString;
  }

  /**
   * A non-null hint is announced immediately, and while a hint is set, setTitle skips announcing
   * the title.
   */
  public final void setAccessibilityHint(String paramString) {
    this.accessibilityHint = paramString;
    if (this.accessibilityHint != null)
      LuaWidget.announceAccessibilityHint(this.accessibilityHint, null);
  }

  /**
   * A value ending in % is a share of the screen width: "25%" on a 1080-pixel screen gives 270.
   * Any other value has its last two characters stripped, is rounded, scaled by the display
   * density and rounded half up: "120dp" at density 2.0 gives 240. drawerLayoutParams must already
   * exist, created by setDrawerAlign or createDrawer.
   */
  protected final void setDrawerWidth(String paramString)
  {
    if (paramString.endsWith("%")) {
      Double localDouble = (Double)CommonUtil.convertType(paramString.substring(0, paramString.length() - 1), 1);

      this.drawerWidth = ((int)(KonyMain.getActivityContext().getScreenWidth() * localDouble.doubleValue() / 100.0D));
    } else {
      Double localDouble1 = (double)Math.round(((Double)CommonUtil.convertType(paramString.substring(0, paramString.length() - 2), 1)).doubleValue());

      float f1 = getContext().getResources().getDisplayMetrics().density;
      this.drawerWidth = ((int)(localDouble1 * f1 + 0.5D));
    }
    this.drawerLayoutParams.width = this.drawerWidth;
  }

  /**
   * Matching is case-insensitive. drawerLayoutParams is created when missing, so this can run
   * before the drawer exists. Left and right set start or end gravity; any other value throws a
   * script error with code 101. The raw string is stored before it is checked, so after an invalid
   * value openDrawer, closeDrawer and isDrawerOpen match neither side.
   */
  protected final void setDrawerAlign(String paramString) { this.drawerAlign = paramString;
    if (this.drawerLayoutParams == null)
      this.drawerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    if (paramString.equalsIgnoreCase("left"))
      this.drawerLayoutParams.gravity = Gravity.START;
    else
      if (paramString.equalsIgnoreCase("right"))
        this.drawerLayoutParams.gravity = Gravity.END;
      else
        throw new LuaError(101, "Error", "Invalid 'drawerAlign' value passed: '" + paramString + "'. Valid values are 'left' or 'right'");
  }

  /**
   * Matching is case-insensitive: temporary, persistent and permanent map to 0, 1 and 2, and any
   * other value throws a script error before drawerType changes. Because the field is static the
   * type applies to all forms, and it must be set before createDrawer, which chooses the drawer
   * layout class from it.
   */
  protected final void setDrawerType(String paramString)
  {
    int i;
    if (paramString.equalsIgnoreCase("temporary"))
      i = 0;
    else if (paramString.equalsIgnoreCase("persistent"))
      i = 1;
    else if (paramString.equalsIgnoreCase("permanent"))
      i = 2;
    else
      throw new LuaError(101, "Error", "Invalid 'drawerType' value passed: '" + paramString + "'" + ". Valid types are 'Temporary', 'Persistent' or 'Permanent'");

    drawerType = (byte)i;
  }

  /**
   * Requires an existing drawer layout; Color.parseColor throws IllegalArgumentException for a
   * string it cannot parse.
   */
  protected final void setDrawerScrimColor(String color) {
    this.drawerLayout.setScrimColor(Color.parseColor(color));
  }

  protected final void setOpenDrawerTag(String tag) {
    this.openDrawerTag = tag;
  }

  protected final void setClosedDrawerTag(String tag) {
    this.closedDrawerTag = tag;
  }

  public final void setMenuListener(MenuListener paramMenuListener) {
    this.menuListener = paramMenuListener;
  }

  /**
   * The array order is left, top, right, bottom, and the array needs at least four elements. The
   * values take effect at the next applyContentPadding.
   */
  public final void setExtraPadding(int[] extra) {
    this.extraPadding.left = extra[0];
    this.extraPadding.top = extra[1];
    this.extraPadding.right = extra[2];
    this.extraPadding.bottom = extra[3];
  }

  /**
   * Clears the touch state and content views, and detaches drawable callbacks before releasing the
   * drawables so they no longer point back at views. It then removes every child of this form and
   * of the header and footer strips.
   */
  public final void cleanup()
  {
    this.touchTarget = null;
    this.touchBounds = null;
    this.contentPage.getContentLayout().removeAllViews();
    if (this.backgroundDrawable != null) {
      this.backgroundDrawable.setCallback(null);
    }
    DrawableSource.releaseDrawable(this.backgroundDrawable);
    if (this.titleBackground != null) {
      this.titleBackground.setCallback(null);
    }
    DrawableSource.releaseDrawable(this.titleBackground);
    this.backgroundView.setBackgroundDrawable(null);
    this.backgroundDrawable = null;
    this.titleBar.setBackgroundDrawable(null);
    removeAllViews();
    this.headerLayout.removeAllViews();
    this.footerLayout.removeAllViews();
    this.accessibilityHint = null;
  }

  protected final void dispatchDrawerSlide(float offset) {
    if (this.drawerCallback != null)
      this.drawerCallback.onSlide(offset);
  }

  public final void scrollContentTo(int x, int y) {
    if (this.contentPage != null)
      this.contentPage.scrollContentTo(x, y);
  }

  /**
   * Marks the title background as explicitly set, which stops setTitle and setTitleStyle from
   * replacing it with the style's background on the built-in title bar. When the action bar helper
   * is enabled, the drawable goes to the toolbar instead.
   */
  public final void setTitleBackground(Drawable paramDrawable)
  {
    this.titleBackgroundSet = true;
    if (!KonyActionBar.isEnabled())
      this.titleBar.setBackgroundDrawable(paramDrawable);
    else
      KonyActionBar.setBackground(paramDrawable);
  }

  /**
   * Installs the drawer's content view after detaching the widget view from any parent. If the
   * drawer already holds more than one child, the view at index 1 is replaced and the new view is
   * inserted there. Otherwise the view goes in at index 0, and the drawer is created on first use.
   * Each installed view gets a touch listener bound to this form.
   */
  protected final void setDrawerWidget(LuaWidget paramLuaWidget)
  {
    this.drawerEnabled = true;
    KonyActionBar.setHomeDescription(this.closedDrawerTag);
    paramLuaWidget.setFlexLayoutParams();
    View localView = paramLuaWidget.getWidget();
    ViewGroup localViewGroup = (ViewGroup)localView.getParent();
    if (localViewGroup != null) {
      localViewGroup.removeView(localView);
    }

    int i = 0;
    if ((this.drawerLayout != null) && (this.drawerLayout.getChildCount() > 1)) {
      this.drawerLayout.removeViewAt(1);
      i = 1;
    } else {
      i = 0;
    }
    // The drawer layout is created lazily on the first drawer widget, and createDrawer keeps any
    // drawerLayoutParams set earlier.
    if (this.drawerLayout == null) {
      createDrawer();
    }
    localView.setOnTouchListener(new DrawerTouchListener(this));
    this.drawerLayout.addView(localView, i, this.drawerLayoutParams);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    boolean consumeEvent = false;
    // Two key codes are never dispatched to children and always report not consumed; all other
    // keys go through normal dispatch.
    if ((paramKeyEvent.getKeyCode() != 4) && (paramKeyEvent.getKeyCode() != 82)) {
      consumeEvent = super.dispatchKeyEvent(paramKeyEvent);
    }
    return consumeEvent;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // Starts true, so a touch that throws a non-script exception still counts as consumed.
    boolean consumeEvent = true;
    try
    {
      // The event coordinates are shifted by this view's scroll offset before the bounds check.
      // Example: with bounds 0,0 to 100,100, x 50 and scrollX 80 give 130, which is outside, so
      // the event is consumed and neither the children nor the detectors see it.
      if (this.touchBounds != null)
      {
        int i = (int)paramMotionEvent.getX() + getScrollX();
        int j = (int)paramMotionEvent.getY() + getScrollY();
        if (!this.touchBounds.contains(i, j))
        {
          return true;
        }
      }
      consumeEvent = super.dispatchTouchEvent(paramMotionEvent);
    } catch (Exception localException) {
      KonyApplication.getLogger().log(0, "KonyForm", " onTouchEvent Exception -- " + localException);
      if ((localException instanceof LuaError))
        throw ((LuaError)localException);
    }
    // Runs after the children, even when a child consumed the event.
    if (this.touchDispatcher != null) {
      this.touchDispatcher.handleTouch(paramMotionEvent);
    }

    // Every detector in every group receives every event that passed the bounds check, in key
    // order.
    int i = this.gestureDetectors.size();

    for (int j = 0; j < i; j++)
    {
      SparseArray localSparseArray1 = (SparseArray)this.gestureDetectors.valueAt(j);
      int m = localSparseArray1.size();
      for (int n = 0; n < m; n++) {
        GestureDetector localGestureDetector = (GestureDetector)localSparseArray1.valueAt(n);
        localGestureDetector.onTouchEvent(paramMotionEvent);
      }
    }
    int j = this.scaleGestureDetectors.size();

    for (int k = 0; k < j; k++)
    {
      SparseArray localSparseArray2 = (SparseArray)this.scaleGestureDetectors.valueAt(k);
      int n = localSparseArray2.size();
      for (int i1 = 0; i1 < n; i1++) {
        ScaleGestureDetector localScaleGestureDetector = (ScaleGestureDetector)localSparseArray2.valueAt(i1);
        localScaleGestureDetector.onTouchEvent(paramMotionEvent);
      }
    }
    // Only the wear-device swipe detector is fed here, and only while swipeToOpen is set;
    // onInterceptTouchEvent feeds the same detector.
    if ((this.swipeToOpen) && (this.swipeDetector != null)) {
      this.swipeDetector.onTouchEvent(paramMotionEvent);
    }

    return consumeEvent;
  }

  /**
   * Appends a view to the end of the strip it belongs to. A container, or a HeaderWrapper whose
   * first child is a container, goes to the header or footer when it reports header or footer. A
   * wrapper without a container child, and every other view, is appended to the content page. A
   * strip is made visible when a view is added to it.
   */
  public final void addHeaderOrPage(View child)
  {
    detachFromParent(child);
    boolean isContainer = (child instanceof BaseContainer);
    BaseContainer baseContainer = null;
    if (isContainer || ((child instanceof HeaderWrapper))) {
      if (isContainer) {
        baseContainer = (BaseContainer)child;
      } else {
        View innerView = ((HeaderWrapper)child).getChildAt(0);
        if (innerView instanceof BaseContainer) {
          baseContainer = (BaseContainer)innerView;
        }
      }

      if (baseContainer == null) {
        this.contentPage.appendView(child);
        return;
      }

      if (baseContainer.isHeader())
      {
        this.headerLayout.addView(child);
        this.headerLayout.setVisibility(View.VISIBLE);
        return;
      }

      if (baseContainer.isFooter())
      {
        this.footerLayout.addView(child);
        this.footerLayout.setVisibility(View.VISIBLE);
        return;
      }
    }

    this.contentPage.appendView(child);
  }

  public final void selectPage(long paramLong)
  {
    if (this.contentPage != null)
      this.contentPage.selectPage(paramLong);
  }

  public final void removePageView(View paramView)
  {
    this.contentPage.removePageView(paramView);
  }

  /**
   * Reapplies the current style; with a null style the background view keeps its current drawable.
   */
  public final void applyBackground()
  {
    applyBackground(this.backgroundStyle);
  }

  public final void refreshPage() {
    if (this.contentPage != null)
      this.contentPage.refreshPage();
  }

  public final void requestContentLayout() {
    if (this.contentPage != null)
      this.contentPage.getContentLayout().requestLayout();
  }

  public final View getHeaderView() {
    return this.headerLayout;
  }

  public final int getSoftInputMode() {
    return this.softInputMode;
  }

  public final String getTitle() {
    return this.title;
  }

  public final int getDisplayOrientation() {
    return this.displayOrientation;
  }

  public final View getTouchTarget() {
    return this.touchTarget;
  }

  /**
   * Each side adds the scroll view's original padding, the values from setExtraPadding and the
   * background style's inset. Example: original top 0, extra top 10 and inset 4 give a top padding
   * of 14. Requires setPageType first.
   */
  public final void applyContentPadding()
  {
    int re = this.backgroundStyle != null ? this.backgroundStyle.getInset() : 0;

    int bottom = this.basePadding.bottom + this.extraPadding.bottom + re;
    int left = this.basePadding.left + this.extraPadding.left + re;
    int right = this.basePadding.right + this.extraPadding.right + re;
    int top = this.basePadding.top + this.extraPadding.top + re;
    this.contentPage.getScrollView().setPadding(left, top, right, bottom);
  }

  public final boolean isHeaderAttached() {
    return this.headerAttached;
  }

  public final View getFooterView() {
    return this.footerLayout;
  }

  /**
   * dispatchBackPress ignores the handler's boolean result.
   */
  public final void dispatchBackPress() {
    if (this.backPressHandler != null)
      this.backPressHandler.onBackPressed();
  }

  public final void clearAccessibilityHint()
  {
    this.accessibilityHint = null;
    setContentDescription(null);
  }

  public final int getContentScrollX() {
    return this.contentPage != null ? this.contentPage.getScrollView().getScrollX() : 0;
  }

  public final int getContentScrollY() {
    return this.contentPage != null ? this.contentPage.getScrollView().getScrollY() : 0;
  }

  /**
   * Casts the content page object itself; the result is null before setPageType.
   */
  public final ViewGroup getContentGroup() {
    return (ViewGroup)this.contentPage;
  }

  public final boolean isActionBarEnabled() {
    return this.actionBarEnabled;
  }

  /**
   * Turns on the up arrow and picks the drawer layout class from the static drawer type. Permanent
   * (2) gets a layout that never intercepts touches; any other value, including the unset -1, gets
   * the pass-through layout. The new layout has no children until setDrawerWidget adds one.
   */
  protected final void createDrawer() {
    KonyActionBar.setHomeAsUpEnabled(true);
    this.drawerLayout = (drawerType != 2 ? new PassThroughDrawerLayout(KonyMain.getActivityContext()) : new NonInterceptDrawerLayout(KonyMain.getActivityContext()));

    // Any width or gravity set earlier through setDrawerAlign or setDrawerWidth is kept.
    if (this.drawerLayoutParams == null)
      this.drawerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  public final DrawerLayout getDrawerLayout() {
    return this.drawerLayout;
  }

  public final boolean isDrawerEnabled() {
    return this.drawerEnabled;
  }

  protected final void notifyDrawerOpened() {
    if (this.drawerCallback != null)
      this.drawerCallback.onDrawerOpened();
  }

  protected final void notifyDrawerClosed() {
    if (this.drawerCallback != null)
      this.drawerCallback.onDrawerClosed();
  }

  /**
   * Opens the drawer on the side named by the stored alignment; a null alignment, or one other
   * than left or right, does nothing. Requires the drawer layout to exist.
   */
  public final void openDrawer()
  {
    if (this.drawerAlign != null)
      if (this.drawerAlign.equalsIgnoreCase("left"))
        this.drawerLayout.openDrawer(8388611);
      else if (this.drawerAlign.equalsIgnoreCase("right"))
        this.drawerLayout.openDrawer(8388613);
  }

  public final void closeDrawer()
  {
    if (this.drawerAlign != null)
      if (this.drawerAlign.equalsIgnoreCase("left"))
        this.drawerLayout.closeDrawer(8388611);
      else if (this.drawerAlign.equalsIgnoreCase("right"))
        this.drawerLayout.closeDrawer(8388613);
  }

  /**
   * Returns false when no alignment is stored or the alignment is neither left nor right.
   */
  public final boolean isDrawerOpen()
  {
    boolean open = false;
    if (this.drawerAlign != null) {
      if (this.drawerAlign.equalsIgnoreCase("left"))
        open = this.drawerLayout.isDrawerOpen(8388611);
      if (this.drawerAlign.equalsIgnoreCase("right"))
        open = this.drawerLayout.isDrawerOpen(8388613);
    }
    return open;
  }

  public final String getFormId() {
    return this.formId;
  }

  public final boolean hasSwipeModeListener() {
    return this.swipeModeListener != null;
  }

  public final boolean hasPagingModeListener() {
    return this.pagingModeListener != null;
  }

  public final PullRefreshListener getPullRefreshListener()
  {
    return this.pullRefreshListener;
  }

  public final void notifyShowListener() {
    if (this.showListener != null)
      this.showListener.onShow();
  }

  public final void notifyHideListener() {
    if (this.hideListener != null)
      this.hideListener.onHide();
  }

  public final boolean isScrollEnabled()
  {
    return this.scrollEnabled;
  }

  public final boolean hasTouchTarget()
  {
    return this.touchTarget != null;
  }

  /**
   * The form background comes from the style. A null style clears the stored drawable but not the
   * background view's current drawable.
   */
  public final void setBackgroundStyle(DrawableSource paramWidgetStyle) {
    this.backgroundStyle = paramWidgetStyle;
    this.backgroundDrawable = (paramWidgetStyle != null ? paramWidgetStyle.getFormBackground() : null);
  }

  /**
   * Unlike addChildView, this appends the view at the end of the header, counts it in
   * headerViewCount and flags it as a header. Passing the same view twice counts it twice.
   */
  public final void addHeaderView(View view)
  {
    ViewGroup localViewGroup = (ViewGroup)view.getParent();
    if (localViewGroup != null) {
      localViewGroup.removeView(view);
    }
    this.headerLayout.addView(view);
    this.headerLayout.setVisibility(View.VISIBLE);
    this.headerViewCount += 1;
    if ((view instanceof BaseContainer))
      ((BaseContainer)view).setHeader(true);
    else if ((view instanceof PageContainer))
      ((PageContainer)view).setHeader(true);
  }

  @Override
  public final void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    // Every context menu created through this listener gets the same single item, titled "Context
    // Menu".
    paramContextMenu.add("Context Menu");
  }

  /**
   * When the swipe detector exists, its return value alone decides interception and the default
   * decision is skipped.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
    boolean result = false;
    if (this.swipeDetector != null) {
      result = this.swipeDetector.onTouchEvent(paramMotionEvent);
    } else {
      result = super.onInterceptTouchEvent(paramMotionEvent);
    }
    return result;
  }

  /**
   * Compares the clicked item's title with each registered entry's title and reports the first
   * match. Returns false when there is no listener or no match.
   */
  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem) {
    boolean itemCliked = false;
    if (this.menuListener != null)
      for (int i = 0; i < this.menuEntries.size(); i++) {
        MenuEntry localMenu = (MenuEntry)this.menuEntries.elementAt(i);
        if (paramMenuItem.getTitle().toString().compareTo(localMenu.title) == 0) {
          this.menuListener.onMenuItemSelected(localMenu);
          return true;
        }
      }
    return itemCliked;
  }

  /**
   * Reports the form's usable height to the height listener. Nothing is reported when the parent
   * is more than a quarter shorter than the root view: a root of 2000 and a parent of 1400 differ
   * by 600, which is above 500, so the call is skipped. Below platform version 7000 the title,
   * header and footer heights are all subtracted. From 7000 the header and footer are subtracted
   * only when they are not fixed; for example, 1800 measured, a 100 title, a 200 header that is
   * not fixed and a 150 fixed footer give 1500.
   */
  @Override
  protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    View localView = (View)getParent();
    if ((localView != null) && (localView.getRootView() != null)) {
      int i = localView.getRootView().getHeight();
      int j = i - localView.getHeight();
      if (j > i / 4) {
        return;
      }

      if (KonyMain.platformVersion < 7000)
      {
        this.formHeightListener.onFormHeightChanged(
          getMeasuredHeight() - this.titleBar.getMeasuredHeight() - this.headerLayout.getMeasuredHeight() - this.footerLayout.getMeasuredHeight());
      } else
      {
        int k = getMeasuredHeight() - this.titleBar.getMeasuredHeight();
        if (!this.headerFixed) {
          k -= this.headerLayout.getMeasuredHeight();
        }
        if (!this.footerFixed) {
          k -= this.footerLayout.getMeasuredHeight();
        }
        this.formHeightListener.onFormHeightChanged(k);
      }
    }
  }

  /**
   * Mirrors addHeaderView for the footer strip; footerViewCount caps where addChildView may
   * insert.
   */
  public final void addFooterView(View paramView)
  {
    ViewGroup localViewGroup = (ViewGroup)paramView.getParent();
    if (localViewGroup != null) {
      localViewGroup.removeView(paramView);
    }
    this.footerLayout.addView(paramView);
    this.footerLayout.setVisibility(View.VISIBLE);
    this.footerViewCount += 1;
    if ((paramView instanceof BaseContainer))
      ((BaseContainer)paramView).setFooter(true);
    else if ((paramView instanceof PageContainer))
      ((PageContainer)paramView).setFooter(true);
  }

  /**
   * For page type 0, true sets transition type 0 unless it is already 0, and false sets transition
   * type 10 only when the current type is 0. Other page types delegate to the page.
   */
  public final void setContentScrollable(boolean paramBoolean)
  {
    if (this.pageType == 0) {
      if (paramBoolean) {
        if (this.transitionType != 0)
          setTransitionType(0);
      }
      else if (this.transitionType == 0)
        setTransitionType(10);
    }
    else if (this.contentPage != null)
      this.contentPage.setScrollable(paramBoolean);
  }

  public final void setContentEnabled(boolean paramBoolean)
  {
    if (this.contentPage != null)
      this.contentPage.setContentEnabled(paramBoolean);
  }

  public final void setContentClickable(boolean paramBoolean)
  {
    if (this.contentPage != null)
      this.contentPage.setContentClickable(paramBoolean);
  }

  /**
   * Requires setPageType first; there is no null check.
   */
  public final void scrollToTop()
  {
    this.contentPage.scrollToTop();
  }

  /**
   * Inputs 0 and 1 map to orientation values that differ below SDK 9. Input 2 is stored as it is,
   * and any other value leaves the stored orientation unchanged.
   */
  public final void setDisplayOrientation(int paramInt)
  {
    int orientation;
    switch (paramInt) {
    case 0:
      orientation = KonyMain.mSDKVersion < 9 ? 1 : 7;
      break;
    case 1:
      orientation = KonyMain.mSDKVersion < 9 ? 0 : 6;
      break;
    case 2:
      this.displayOrientation = 2;
      return;
    default:
      return;
    }
    this.displayOrientation = orientation;
  }

  public final void setPagingEnabled(boolean paramBoolean)
  {
    if (this.contentPage != null)
      this.contentPage.setPagingEnabled(paramBoolean);
  }

  public final void setSoftInputMode(int paramInt)
  {
    this.softInputMode = paramInt;
  }

  /**
   * The title is stored for show in both modes. Without the action bar helper, null hides the
   * title text. Otherwise the text is shown, the style's background goes on the title bar when a
   * style exists and no background was set explicitly, and the title is announced unless a hint is
   * set. With the helper, only the style's background is pushed to the toolbar, and the text is
   * sent in show.
   */
  public final void setTitle(String paramString)
  {
    this.title = paramString;
    if (!KonyActionBar.isEnabled()) {
      if (paramString == null) {
        this.titleText.setVisibility(View.GONE);
        return;
      }
      this.titleText.setText(paramString);
      this.titleText.setVisibility(View.VISIBLE);
      if ((this.titleStyle != null) && (!this.titleBackgroundSet) && (this.titleBackground != null))
        this.titleBar.setBackgroundDrawable(this.titleBackground);
      if (this.accessibilityHint == null)
        LuaWidget.announceAccessibilityHint(paramString, null);
    }
    else if (this.titleBackground != null) {
      KonyActionBar.setBackground(this.titleBackground);
    }
  }

  /**
   * The order matters: padding is applied first, then the menu entries, background, title and
   * drawer toggle, and only then is the form handed to the activity.
   */
  public final void show()
  {
    applyContentPadding();
    KonyMain.setMenuEntries(this.menuEntries);
    if (this.backgroundDrawable != null) {
      // When the title bar is visible, the background is inset from the top by the bar's measured
      // height so that it starts below the bar. measure(0, 0) passes unspecified specs, which
      // gives the bar's natural height; a 56-pixel bar gives a 56-pixel inset.
      if (this.titleBar.getVisibility() == View.VISIBLE) {
        this.titleBar.measure(0, 0);
        int i = this.titleBar.getMeasuredHeight();
        Object localObject = new InsetDrawable(this.backgroundDrawable, 0, i, 0, 0);
        this.backgroundView.setBackgroundDrawable((Drawable)localObject);
      }
      else {
        this.backgroundView.setBackgroundDrawable(this.backgroundDrawable);
      }
    }
    KonyActionBar.setTitle(this.title != null ? this.title : "", this.titleStyle);
    // Any toggle that another form left on the activity is removed from this drawer. A new toggle
    // is then built from the drawer icon and hint string resources and stored back on the
    // activity.
    if (this.drawerEnabled) {
      KonyMain localKonyMain = KonyMain.getActivityContext();
      ActionBarDrawerToggle localActionBarDrawerToggle = localKonyMain.drawerToggle;
      if (localActionBarDrawerToggle != null) {
        this.drawerLayout.removeDrawerListener(localActionBarDrawerToggle);
      }
      String str = this.context.getPackageName();
      Resources localResources = this.context.getResources();
      localActionBarDrawerToggle = new DrawerToggle(KonyMain.getActivityContext(), this.drawerLayout, KonyMain.getAppContext().getResources().getIdentifier(KonyMain.getDrawerIconName(), "drawable", KonyMain.getAppContext().getPackageName()), localResources.getIdentifier("open_drawer_hint", "string", str), localResources.getIdentifier("close_drawer_hint", "string", str));

      localKonyMain.drawerToggle = localActionBarDrawerToggle;
      this.drawerLayout.setDrawerListener(localActionBarDrawerToggle);
      // Temporary and persistent drawers show the toggle indicator. A permanent drawer is locked
      // and has no scrim, and the content is narrowed to the screen width minus the drawer width;
      // when the drawer is on the left, the content is also shifted right by that width. Example:
      // a 1080-pixel screen and a 270-pixel drawer give 810-pixel content starting at 270. The
      // permanent case requires drawerAlign to be set.
      switch (drawerType) {
      case 0:
      case 1:
        localActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        break;
      case 2:
        this.drawerLayout.setDrawerLockMode(2);
        this.drawerLayout.setScrimColor(0);
        if (this.drawerAlign.equalsIgnoreCase("left"))
          getContentView().setTranslationX(this.drawerWidth);
        getContentView().getLayoutParams().width = (KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels - this.drawerWidth);

        getContentView().requestLayout();
      }

    }

    KonyMain.getActivityContext().showForm(this);
  }

  /**
   * A null style changes nothing. Without the action bar helper, the title text takes the style's
   * color, size and typeface, and the style's background goes on the title bar unless one was set
   * explicitly. A style whose focus color is 0 gets its background color as the focus color, and a
   * focus text color made by adding a fixed constant to the background color. With the helper on,
   * only the background is pushed to the toolbar.
   */
  public final void setTitleStyle(DrawableSource paramWidgetStyle) {
    this.titleStyle = paramWidgetStyle;
    if (this.titleStyle != null) {
      this.titleBackground = this.titleStyle.getBackgroundDrawable();
      if (!KonyActionBar.isEnabled()) {
        this.titleText.setTextColor(this.titleStyle.getTextColor());
        this.titleText.setTextSize(this.titleStyle.getTextSize());
        this.titleText.setBackgroundColor(0);
        this.titleText.setTypeface(this.titleStyle.getTypeface(), this.titleStyle.getTypefaceStyle());
        if (this.titleStyle.getFocusColor() == 0) {
          this.titleStyle.setFocusColor(this.titleStyle.getBackgroundColor());
          this.titleStyle.setFocusTextColor(this.titleStyle.getBackgroundColor() + 16777215);
        }
        if ((!this.titleBackgroundSet) && (this.titleBackground != null))
          this.titleBar.setBackgroundDrawable(this.titleBackground);
      }
      else if (this.titleBackground != null) {
        KonyActionBar.setBackground(this.titleBackground);
      }
    }
  }

  /**
   * Stores the style and, when it supplies a drawable, applies the drawable at once without the
   * title bar inset that show uses.
   */
  public final void applyBackground(DrawableSource paramWidgetStyle) {
    setBackgroundStyle(paramWidgetStyle);
    if (this.backgroundDrawable != null)
      this.backgroundView.setBackgroundDrawable(this.backgroundDrawable);
  }

  /**
   * Overrides dispatchTouchEvent only to call the DrawerLayout implementation, so it behaves like
   * a plain DrawerLayout. createDrawer uses it for every drawer type except permanent.
   */
  public final class PassThroughDrawerLayout extends DrawerLayout {
    public PassThroughDrawerLayout(Context paramContext) {
      super(paramContext);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
      return super.dispatchTouchEvent(paramMotionEvent);
    }
  }

  /**
   * Fling listener for the wear-device swipe detector. It keeps a reference to the enclosing form
   * so it can read swipeToOpen and post work on the form.
   */
  final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private FormContainer parentForm;

    SwipeGestureListener() {
      parentForm = FormContainer.this;
    }

    @Override
    public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
      if ((paramMotionEvent1 != null) && (paramMotionEvent2 != null)) {
        KonyApplication.getLogger().log(0, "KonyForm", "SwipeGestureListner:OnFling is called");
        float f1 = paramMotionEvent1.getX();
        float f2 = paramMotionEvent1.getY();
        float f3 = paramMotionEvent2.getX();
        float f4 = paramMotionEvent2.getY();
        // Only a left-to-right fling whose horizontal travel exceeds its vertical travel counts.
        // With swipeToOpen set, the fling must also start in the leftmost tenth of the screen: on
        // a 720-pixel screen the start x must be at most 72. Without swipeToOpen, any such fling
        // qualifies.
        if ((Math.abs(f1 - f3) > Math.abs(f2 - f4)) && (f3 > f1)) {
          KonyApplication.getLogger().log(0, "KonyForm", "KonyForm onFling left to right swipe gesture is called ");
          if ((!this.parentForm.swipeToOpen) || (f1 <= KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels * 0.1F))
          {
            // The runnable is posted to the form's message queue rather than run inside touch
            // dispatch.
            this.parentForm.post(new SwipeRunnable(this));
          }
        }
      }
      // Always reports the fling as handled, even when it did not qualify.
      return true;
    }
  }

  /**
   * Returns false from onInterceptTouchEvent, so this DrawerLayout never takes a gesture away from
   * its children; createDrawer uses it for permanent drawers.
   */
  public final class NonInterceptDrawerLayout extends DrawerLayout {
    public NonInterceptDrawerLayout(Context paramContext) {
      super(paramContext);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
    {
      return false;
    }
  }

  /**
   * Action bar toggle that keeps the home button description in step with the drawer state and
   * forwards drawer events to the form's drawer callback.
   */
  public final class DrawerToggle extends ActionBarDrawerToggle {
    private DrawerLayout drawerLayout;
    private FormContainer parentForm;

    public DrawerToggle(KonyMain paramKonyMain, DrawerLayout layout, int i1, int i2, int i3) {
      super(paramKonyMain, layout, i1, i2, i3);
      this.parentForm = FormContainer.this;
      this.drawerLayout = layout;
      KonyActionBar.setHomeDescription(FormContainer.this.closedDrawerTag);
    }

    @Override
    public final void onDrawerClosed(View paramView) {
      super.onDrawerClosed(paramView);
      this.parentForm.notifyDrawerClosed();
      KonyActionBar.setHomeDescription(this.parentForm.closedDrawerTag);
    }

    @Override
    public final void onDrawerOpened(View paramView) {
      super.onDrawerOpened(paramView);
      // The opened drawer view is raised above its siblings before the form is notified.
      paramView.bringToFront();
      this.parentForm.notifyDrawerOpened();
      KonyActionBar.setHomeDescription(this.parentForm.openDrawerTag);
    }

    @Override
    public final void onDrawerSlide(View paramView, float paramFloat)
    {
      super.onDrawerSlide(paramView, paramFloat);
      // For persistent drawers the whole form slides with the drawer by the offset times the
      // drawer width, positive for a left drawer and negative for a right one. Example: a
      // 300-pixel drawer at offset 0.5 moves the form 150 pixels.
      if (FormContainer.drawerType == 1) {
        if (this.parentForm.drawerAlign.equalsIgnoreCase("left")) {
          this.parentForm.setTranslationX(paramView.getWidth() * paramFloat);
        }
        if (this.parentForm.drawerAlign.equalsIgnoreCase("right")) {
          this.parentForm.setTranslationX(-(paramView.getWidth() * paramFloat));
        }
        this.drawerLayout.requestLayout();
      }
      this.parentForm.dispatchDrawerSlide(paramFloat);
    }

    @Override
    public final void onDrawerStateChanged(int paramInt)
    {
      super.onDrawerStateChanged(paramInt);
      // For permanent drawers, every state change re-locks the drawer, hides the indicator and
      // resets the description to the closed tag.
      if (FormContainer.drawerType == 2) {
        this.parentForm.drawerLayout.setDrawerLockMode(2);
        setDrawerIndicatorEnabled(false);
        KonyActionBar.setHomeDescription(this.parentForm.closedDrawerTag);
        syncState();
      }
      // For state value 2 on non-permanent drawers, the description follows whether the drawer is
      // currently open.
      if (paramInt == 2) {
        if (FormContainer.drawerType != 2) {
          String str = this.parentForm.isDrawerOpen() ? this.parentForm.openDrawerTag : this.parentForm.closedDrawerTag;

          KonyActionBar.setHomeDescription(str);
        }
      }
      // The callback receives every state, after the description has been updated.
      this.parentForm.dispatchDrawerState(paramInt);
    }
  }

  /**
   * Used by handlePullRefresh: the result of onPull is returned to the caller, while a release
   * always counts as handled.
   */
  public static abstract interface PullRefreshListener
  {
    public abstract void onRelease();

    public abstract boolean onPull();
  }

  /**
   * dispatchBackPress ignores the returned value.
   */
  public static abstract interface BackPressHandler
  {
    public abstract boolean onBackPressed();
  }

  /**
   * Receives the drawer events forwarded by the toggle and the dispatch methods; the calls are
   * skipped while no callback is set.
   */
  public static abstract interface FormDrawerCallback
  {
    public abstract void onSlide(float paramFloat);

    public abstract void onDrawerClosed();

    public abstract void onDrawerOpened();

    public abstract void onDrawerStateChanged(int paramInt);
  }

  public static abstract interface FormShowListener
  {
    public abstract void onShow();
  }

  public static abstract interface FormHideListener
  {
    public abstract void onHide();
  }

  /**
   * Receives true only when the swipe mode value passed to dispatchSwipeMode is 2.
   */
  public static abstract interface SwipeModeListener
  {
    public abstract void onSwipeModeChanged(boolean paramBoolean);
  }

  /**
   * Receives true only when the paging mode value passed to dispatchPagingMode is 2.
   */
  public static abstract interface PagingModeListener {
    public abstract void onPagingModeChanged(boolean paramBoolean);
  }
}
