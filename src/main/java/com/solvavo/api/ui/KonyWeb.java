/*
 * Hosts web content inside an app screen: a WebView subclass that wraps itself in its own
 * LinearLayout container, configures its settings and reports page outcomes to callers through
 * listener interfaces. Callers set a URL, a GET or POST mode, query parameters and headers.
 * attachContainer or layoutOnce then runs loadUrlByMode, which either posts a form-encoded body or
 * builds the final URL, resolving relative paths to local files. The inner WebClient routes
 * navigations to external apps or a RequestHandler and turns WebView, HTTP and SSL failures into
 * LuaTable error objects for the PageCallback. The inner ChromeClient handles fullscreen video,
 * geolocation prompts and file choosing with optional camera capture. Safe-browsing hits and
 * JavaScript eval results wait in per-key tables until answered, and the touch overrides decide
 * when a scrolling parent may take over a gesture.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.segment.CommonUtil;
import app.segment.ConfigReader;
import app.segment.CookieManager2;
import app.segment.DefaultSizeProvider;
import app.segment.Localizer;
import app.segment.RuntimePermissions;
import app.segment.ScreenHelper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeState;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class KonyWeb extends WebView implements StateAware, DefaultSizeProvider {
  /**
   * setMode stores MODE_POST only when given exactly this value's partner MODE_POST; any other
   * number, including out-of-range ones, falls back to MODE_GET.
   */
  public static int MODE_GET = 1;
  public static int MODE_POST = 2;
  /**
   * Added element by element to the caller's margins in setMarginOffsets, in the same Left, Top,
   * Right, Bottom order as paddingOffsets; all zero, so margins pass through unchanged.
   */
  private int[] marginOffsets = {0, 0, 0, 0};
  private int[] paddingOffsets = {0, 0, 0, 0}; //Left, Top, Right, Bottom
  private int mode = MODE_GET;
  private boolean telLinksEnabled = true;
  boolean destroyed = false;
  
  /**
   * Last touch position, shared by onInterceptTouchEvent and onTouchEvent so that each MOVE event
   * is measured against the previous event rather than the start of the gesture.
   */
  private float lastTouchX;
  private float lastTouchY;
  private int touchSlop;
  /**
   * Set only by initTouchSlop; until then touchSlop stays 0 and onInterceptTouchEvent uses the
   * default behaviour unless a fixed height was set.
   */
  private boolean touchSlopReady = false;
  
  /**
   * Receives CAN_GO_FORWARD and CAN_GO_BACK updates after each history change, after each finished
   * page and immediately when it is set.
   */
  StateListener navigationListener = null;
  
  /**
   * Pending evalJsWithCallback listeners, keyed by the decimal text of callbackCounter; an entry
   * lives until the page calls setReturnValue with the same key.
   */
  Hashtable<String,BrowserSafetyHelper.JsResult> map = new Hashtable<String,BrowserSafetyHelper.JsResult>();
  private boolean showProgressOnStart = true;  
  
  /**
   * When false, onShowCustomView falls back to the default WebChromeClient behaviour and no
   * fullscreen container is created.
   */
  private boolean fullscreenVideoEnabled = false;
  
  /**
   * Fullscreen video state: the container added to the window's decor view, the callback to tell
   * the page the view was closed, and the single progress view reused for every video load.
   */
  private FrameLayout customViewContainer;
  private WebChromeClient.CustomViewCallback customViewCallback;
  private View videoLoadingView;
  
  /**
   * Read as a plain boolean by the load methods, so it must not be set to null.
   */
  private Boolean clearOnLoad = true;
  /**
   * When true, onTouchEvent hands a gesture back to the parent once this view cannot scroll
   * further in the dominant direction.
   */
  private Boolean interceptParentTouch = true;
  /**
   * Created on the first camera capture request and deleted recursively in cleanup, so each
   * capture of this instance shares one directory.
   */
  private File captureDir = null;
  
  /**
   * Content URI handed to the camera intent as its output target; replaced on every capture
   * request.
   */
  Uri captureUri = null;
  
  /**
   * False only after setVisibilityState(View.GONE); the load methods then leave the current
   * visibility alone instead of forcing VISIBLE.
   */
  private boolean showOnLoad = true;
  
  /**
   * Several safe-browsing hits for one URL can arrive before a decision, so each URL keeps a list
   * and respondToSafeBrowsing answers all of them at once.
   */
  private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
  
  /**
   * Values accepted as the response argument of respondToSafeBrowsing.
   */
  private int SAFE_BROWSING_INTERSTITIAL = 0;
  private int SAFE_BROWSING_PROCEED = 1;
  private int SAFE_BROWSING_BACK = 2;
  
  /**
   * Called with true and null when a page finishes without a recorded failure, and with false and
   * an error table on a failure.
   */
  interface PageCallback {
      public void onPageResult(boolean bSuccess,LuaTable errorObject);
  }
   
  /**
   * Exposed to page JavaScript as evalJsInterfaceCallback by addEvalJsInterface; the script built
   * in evalJsWithCallback calls back into it with the eval result.
   */
  class EvalJsInterfaceCallback {
	  private KonyWeb owner = KonyWeb.this;
	  
	  @JavascriptInterface
	  public void setReturnValue(String callbackCounterStr, String objectStr) {
		  if(objectStr != null && objectStr.equalsIgnoreCase("undefined"))
			  objectStr = null;
		  owner.map.get(callbackCounterStr).onResult(objectStr);  
		  owner.map.remove(callbackCounterStr);
	  }
  }
  
  /**
   * Guards attachContainer so this view is added to containerLayout and loaded only once; adding a
   * view that already has a parent would throw.
   */
  private boolean attached = false;
  
  /**
   * -1 means no fixed height; setHeight stores a value here, which turns on the custom
   * interception in onInterceptTouchEvent.
   */
  private int fixedHeight = -1;
  private boolean layoutDone = false;
  
  /**
   * Lets onPageFinished request a relayout only for the first finished page.
   */
  boolean pageLoaded = false;
  
  /**
   * "NO_URL" is a sentinel compared with equals. lastFailedUrl stops onPageFinished from reporting
   * success for a URL that just failed, lastFinishedUrl stops a second success report for the same
   * URL, and sslErrorUrl stops onUrlFinished for a URL cancelled by an SSL error.
   */
  private String lastFailedUrl = "NO_URL";
  private String sslErrorUrl = "NO_URL";
  private String lastFinishedUrl = "NO_URL";
  
  /**
   * Told of an HTTP authentication challenge with type 1; the answer comes back through
   * handleHttpAuthCredentials, which uses the stored httpAuthHandler.
   */
  interface AuthListener {      
      void onAuthRequest(int authType);
  }  
  
  private HttpAuthHandler httpAuthHandler;
  
  private PageCallback pageListener;
  
  private KonyCordovaWeb.ProgressListener progressListener;
  
  private KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener;
  
  private AuthListener authListener;

  private String url;
  private Hashtable<String, String> queryParams;
  private Hashtable<String, String> requestHeaders;
  private LinearLayout.LayoutParams containerParams;
  private LinearLayout.LayoutParams webParams;
  private LinearLayout containerLayout;
    
  /**
   * Incremented before each evalJsWithCallback call, so keys start at "1" and stay unique for the
   * life of this view.
   */
  private int callbackCounter;
  
  private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");
  
  private Context context; 
  
  /**
   * Layer type captured at construction so setHardwareLayer(false) can restore it.
   */
  private int defaultLayerType;
  
  /**
   * Created lazily by initActivityResultListener the first time a file chooser opens, then reused.
   */
  ActivityLauncher activityResultListener;
  ValueCallback<Uri[]> fileChooserCallback;
  ValueCallback<Uri> singleFileCallback;
  
  /**
   * Starts an activity for a result with the given request code.
   */
  public interface ActivityLauncher {
      void launch(Intent i, int reqCode);
  }
  
  /**
   * The androidhybrid bridge is added only when hybridId is non-zero and the app mode is not 1.
   * Storage settings are applied through reflection, and each failure is logged without stopping
   * construction.
   */
  KonyWeb(Context context, int hybridId) {
      super(context);
        
    this.context = context;
    containerLayout = new LinearLayout(context);
    
    containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    
    this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    this.getSettings().setBuiltInZoomControls(true);
    this.getSettings().setAllowFileAccess(true);
    // Starts with caching off; configureAppCache later switches to LOAD_DEFAULT.
    this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    if(KonyMain.getAppMode()!=1 && hybridId!=0){
      addJavascriptInterface(new KonyHybridJSInterface(hybridId), "androidhybrid");
    }
    this.setWebChromeClient(new ChromeClient());
    
    // Setup the local storage
    WebSettings webSettings = this.getSettings();
    
    // A failed reflective call only costs DOM storage; the exception is logged at level 2 and
    // setup continues.
    try {
      java.lang.reflect.Method setDomStorageEnabled = webSettings.getClass().getMethod("setDomStorageEnabled", Boolean.TYPE);
      setDomStorageEnabled.invoke(webSettings, true);
    }
    catch (Exception e) {
    	KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
    }
    
    WebSettings _ws = this.getSettings();

    try
    {
      // The web database is kept under the app's private "database" directory.
      String _databasePath = this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
      java.lang.reflect.Method databasePathMethod = _ws.getClass().getMethod("setDatabasePath",String.class);
      databasePathMethod.invoke(_ws, _databasePath);
      
      java.lang.reflect.Method databaseMethod = _ws.getClass().getMethod("setDatabaseEnabled",boolean.class);
      databaseMethod.invoke(_ws, true);
    }
    catch (Exception e)
    {
      KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
    }
    
    this.setWebViewClient(new WebClient());
    // The cookie sync manager is created before any page can load.
    CookieSyncManager.createInstance(this.context);
    
    // Disable zoom controls by default
    setZoomControls(false);
    
    // Read after construction so it reflects the platform default before any setHardwareLayer
    // call.
    defaultLayerType = getLayerType();
  }
  
  /**
   * Only on API 27 and above; on older devices the callback is never invoked.
   */
  public static void setSafeBrowsingListener(SafeBrowsingCallback callback) {
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
		  startSafeBrowsing(KonyMain.getAppContext(), new SafeBrowsingAdapter(callback));
	  }
  }
  
  /**
   * Only on API 27 and above; on older devices the whitelist is not applied and the callback is
   * never invoked.
   */
  public static void whitelistSafeBrowsingUrls(Vector urls, WhitelistCallback callback) {
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
		  setSafeBrowsingWhitelist(urls, new WhitelistAdapter(callback));
	  }
  }
  
  interface SafeBrowsingCallback {
	  public void onSafeBrowsingDecision(boolean safe);
  }
  
  interface WhitelistCallback {
	  public void onWhitelistResult(Boolean success);
  }
  
  final class ChromeClient extends WebChromeClient {
	  private AlertDialog geoDialog = null;
	  private Function activityBackCallback;
	  
	  public ChromeClient() {
        // Registered as the activity's back-key callback while a fullscreen custom view is
        // showing, and cleared in onHideCustomView and cleanup.
        activityBackCallback = new ActivityBackFunction(this);
	  }
	  
	  KonyWeb getWebView() {
		  return KonyWeb.this;
	  }
	  
	  @Override
	  public final View getVideoLoadingProgressView() {
	        
	        // One indeterminate large spinner is created on first use and returned for every later
	        // video load.
	        if (videoLoadingView == null) {
	        	videoLoadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	            ((ProgressBar) videoLoadingView).setIndeterminate(true);
	            videoLoadingView.setVisibility(View.VISIBLE);
	        }
	        return videoLoadingView;
	    }
	  
	  @Override
	  public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		  if(!fullscreenVideoEnabled) {
			  super.onShowCustomView(view, callback);
		  } else {
			  
			  // With no activity context or a null view nothing is shown and the callback is not
			  // stored.
			  if (view != null && KonyMain.getActivityContext()!=null) {
		            
		            // A custom view still open is reported hidden before the new one replaces it.
		            if (customViewCallback != null)
		                customViewCallback.onCustomViewHidden();
		            
		            KonyMain.getActivityContext().setBackKeyCallback(activityBackCallback);
		            customViewContainer = new FrameLayout(context);
		            customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		                    LayoutParams.MATCH_PARENT));
		            customViewContainer.setBackgroundColor(Color.BLACK);
		            customViewContainer.setClickable(true);
		            customViewContainer.addView(view);
		            customViewCallback = callback;
		            // The container uses the display height in pixels instead of MATCH_PARENT;
		            // adjustFullscreenHeight recomputes it when the display changes.
		            int appHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appHeight);
		            ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).addView(customViewContainer, frameParams);
		            
		        }
		  }
	  }
	  
	  @Override
	  public final void onHideCustomView() {
		  
		  // The back-key callback is cleared even when no custom view is open.
		  if(KonyMain.getActivityContext()!=null)
			  KonyMain.getActivityContext().setBackKeyCallback((Function) null);
		  
		  // Without a stored callback there is no container to remove, so only the default hiding
		  // runs.
		  if (customViewCallback != null) {
		        
		        ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).removeView(customViewContainer);
		        customViewCallback.onCustomViewHidden();
		        customViewCallback = null;
		        customViewContainer = null;
		    }
		  
		  super.onHideCustomView();
		 
	  }

	  @Override
	  public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		  // The default prompt runs first; with no activity context the method returns there
		  // without answering the callback.
		  super.onGeolocationPermissionsShowPrompt(origin, callback);
		  
		  if(KonyMain.getActivityContext()==null) {
			  return;
		  }
		  
		  GeoPermissionPrompt prompt = new GeoPermissionPrompt(origin, callback);
		  int theme = 0;
		  // The alert theme is looked up by name; getIdentifier returns 0 when it is absent, which
		  // selects the plain builder.
		  if(KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			  theme = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
		  }
		  AlertDialog.Builder builder = null;
		  if(theme != 0){
		     builder = new AlertDialog.Builder(context, theme);
		  }else{
		     builder = new AlertDialog.Builder(context);  
		  }
		  TextView title = new TextView(context);
		  int padding = DrawableSource.dpToPx(10);
		  title.setPadding(padding, padding, padding, padding);
		  title.setTypeface(title.getTypeface(), Typeface.BOLD);
		  title.setGravity(Gravity.CENTER);
		  if(Build.VERSION.SDK_INT < 23){
		    title.setTextAppearance(context, android.R.style.TextAppearance_Large);
		  }else{
		    title.setTextAppearance(android.R.style.TextAppearance_Large);  
		  }		  
		  // Every dialog string comes from the localizer and falls back to a built-in English text
		  // when it is null or empty.
		  String titleText = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.title"});
		  title.setText((titleText!=null && titleText.length()>0)?titleText.trim() :"Location");
		  builder.setCustomTitle(title);		  
		  
		  LinearLayout dialogLayout = null;		  
		  
		  // Without an activity context the layout stays null and the dialog shows only its title
		  // and buttons.
		  if(KonyMain.getActivityContext()!=null){
			  dialogLayout = new LinearLayout(KonyMain.getActivityContext());
			  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  dialogLayout.setOrientation(LinearLayout.VERTICAL);			  
			  dialogLayout.setLayoutParams(layoutParams);				  
			  
			  TextView description = new TextView(context);
			  int p1 = DrawableSource.dpToPx(10);
			  description.setPadding(p1, p1, p1, p1);
			  String desc = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.description"});			  
			  // The requesting origin is placed before the description text.
			  description.setText((desc!=null && desc.length()>0)?(origin+" "+desc.trim()):(origin+" wants to know your location"));
			  
			  CheckBox remember = new CheckBox(context);
			  String checkText = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.remember"});
			  remember.setText((checkText!=null && checkText.length()>0)?checkText.trim():" Remember Preference");
			  // The prompt records the checkbox state so the later button click can pass it as the
			  // remember flag.
			  remember.setOnCheckedChangeListener(prompt);
			  dialogLayout.addView(description);
			  dialogLayout.addView(remember);
		  }
			  
		  builder.setView(dialogLayout);
		  String positiveText = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.accept"});
		  builder.setPositiveButton((positiveText!=null && positiveText.length()>0)?positiveText.trim():"Show Location", prompt);
		  String negativeText = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.decline"});
		  builder.setNegativeButton((negativeText!=null && negativeText.length()>0)?negativeText.trim():"Decline", prompt);
		  // Dismissing the dialog without a button denies access and does not remember the choice.
		  builder.setOnCancelListener(prompt);
		  
		  geoDialog = builder.create();
		  
		  geoDialog.show();
	  }

	  @Override
	  public final void onGeolocationPermissionsHidePrompt() {
		  super.onGeolocationPermissionsHidePrompt();
		  
		  if(geoDialog!=null) {
			  geoDialog.cancel();
			  geoDialog = null;
		  }
	  }
	  
	  @Override
	  public final void onProgressChanged(WebView view, int newProgress) {
		  if(progressListener != null) {
			  progressListener.onProgressChanged(newProgress);
		  }
		  super.onProgressChanged(view, newProgress);
	  }
	  
	  @Override
	  public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
		  fileChooserCallback = filePathCallback;
		  Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		  i.addCategory(Intent.CATEGORY_OPENABLE);

		  String acceptTypes[] = fileChooserParams.getAcceptTypes();
		  String type = "";
		  ArrayList<String> mimeTypes = new ArrayList<String>();
		  for(int j=0; j<acceptTypes.length; j++){
			  if(acceptTypes[j]!=null && acceptTypes[j].length()!=0){
				  type += acceptTypes[j] + ";";
				  mimeTypes.add(acceptTypes[j]);
			  }
		  }

		  if(type.length()==0){
			  type = "*/*";
		  }

		  if(mimeTypes.size()==1){
			  i.setType(mimeTypes.get(0));
		  } else {
			  i.setType("*/*");
			  if(mimeTypes.size()>1){
				  i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
			  }
		  }

		  if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
			  i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);        
		  }      

		  Intent chooserIntent= Intent.createChooser(i, "Choose File");

		  if(activityResultListener == null){
			  initActivityResultListener();
		  }

		  // A camera option is added only when the accepted types mention "image" and capture is
		  // requested or a type contains "camera".
		  if(type.contains("image") && (fileChooserParams.isCaptureEnabled() || type.contains("camera"))) {
			  Context context = KonyMain.getAppContext();          

			  File filesDir = context.getFilesDir();
			  long timeMillis = System.currentTimeMillis();				  
			  // The capture directory sits under getFilesDir: with base dir "app" and time 1000 it
			  // is filesDir/app/1000, and with base dir "/" it is filesDir/1000.
			  if(captureDir == null) {
				  String baseDir = ConfigReader.getBaseDir();
				  if(baseDir.equals("/")) {
					  baseDir = Long.toString(timeMillis);
				  }
				  else {
					  baseDir += File.separator + timeMillis;
				  }

				  captureDir = new File(filesDir + File.separator + baseDir);
				  captureDir.mkdirs();
			  }

			  // Each capture gets its own file named IMG_ followed by the current milliseconds and
			  // .jpg.
			  File imagePath = new File(captureDir + File.separator + "IMG_" + timeMillis + ".jpg");
			  KonyApplication.getLogger().log(0, "KonyWeb", "file path ::  "+imagePath.toString());				  
			  // The FileProvider authority is the package name, so a provider with that authority
			  // must be declared or getUriForFile throws.
			  captureUri = FileProvider.getUriForFile(KonyMain.getAppContext(),KonyMain.getAppContext().getPackageName(), imagePath);
			  Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				

			  captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

			  // When checkPermissionStatus(4) returns anything but 50002, the permission is
			  // requested and CameraPermissionCallback receives both intents; the chooser is not
			  // launched here.
			  if(RuntimePermissions.checkPermissionStatus(4) != 50002) {
				  RuntimePermissions.requestPermission(4,
				  new CameraPermissionCallback(this, chooserIntent, captureIntent));
				  return true;
			  }
			  else {
				  // The camera intent joins the chooser as an extra initial option next to the
				  // document picker.
				  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
			  }
		  }

		  KonyMain.launchActivity(chooserIntent, activityResultListener);            
		  return true;
	  }
	  
	  @Override
	  public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		  super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		  quotaUpdater.updateQuota(estimatedDatabaseSize);
	  }

	  final class GeoPermissionPrompt implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
		  private String origin;
		  private GeolocationPermissions.Callback geoCallback;
		  private boolean rememberChoice = false;

		  public GeoPermissionPrompt(String origin, GeolocationPermissions.Callback callback) {
			  this.origin = origin;
			  geoCallback = callback;
		  }

		  @Override
		  public final void onCancel(DialogInterface dialog) {
			  geoCallback.invoke(origin, false, false);
		  }

		  @Override
		  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			  rememberChoice = isChecked;
		  }

		  @Override
		  public final void onClick(DialogInterface dialog, int which) {
			  // Only the positive button grants access; the remember flag is whatever the checkbox
			  // held at the time.
			  geoCallback.invoke(origin, (which == DialogInterface.BUTTON_POSITIVE), rememberChoice);
		  }
	  }
  }

  final class WebClient extends WebViewClient {
	  private KonyWeb owner;
	  
	  WebClient() {
		  owner = KonyWeb.this;
	  }

	  @Override
	  public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		  super.doUpdateVisitedHistory(view, url, isReload);

		  if (owner.navigationListener != null) {
			  owner.navigationListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, owner.canGoForward());
			  owner.navigationListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, owner.canGoBack());
		  }
	  }
	  
	  /**
	   * Returns true whenever no ActivityNotFoundException occurs, even when there is no activity
	   * context and nothing is started; true tells the WebView not to load the URL itself.
	   */
	  private static boolean openExternalUrl(String url) {
          try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if(KonyMain.getActivityContext()!=null)
            	KonyMain.getActivityContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
        	KonyApplication.getLogger().log(0, "KonyWeb", ""+e.getMessage());
        	KonyApplication.getLogger().log(0, "KonyWeb", "Activity not found to handle "+url);
            return false;
        } 
      }

	  @Override
	  @SuppressWarnings("deprecation")
	  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		  // The checks run in order and the first match decides, so tel and mailto links ending in
		  // mp4 or 3gp would go to the video branch. A URL that java.net.URI cannot parse leaves
		  // path null and skips that branch.
		  KonyApplication.getLogger().log(0, "KonyWeb", "shouldOverrideUrlLoading "+url);
		  String path = null;
		  try {
			  path = new java.net.URI(url).getPath();
			  KonyApplication.getLogger().log(0, "KonyWeb", "URL Path "+path);
		  } catch (URISyntaxException e) {
			  KonyApplication.getLogger().log(0, "KonyWeb", ""+e);
		  }
	      // Navigation to about:blank is consumed and nothing loads.
	      if (url.equals("about:blank")) {
	        return true;
	      }
	      
	      // Open these URIs outside the web view
	      if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
	        return openExternalUrl(url);
	      } 
	      
	      // Handle the potential video streaming URls [ "mp4" and "3gp" ]
	      if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
			return openExternalUrl(url);
		  }

		  // Allow phone dialing
	      else if (url.startsWith("tel:"))
	      {
	        // With tel links disabled, returning false lets the WebView try to load the URL
	        // itself.
	        if (owner.telLinksEnabled)
	        {
	          return openExternalUrl(url);
	        }
	        else
	        {
	          return false;
	        }
	      }
	      else if (url.startsWith("mailto:"))
		  {
			  // Recipients, subject, cc, body and a bcc header are copied into an ACTION_SEND
			  // intent; each address field is passed as a one-element array.
			  MailTo mailTo = MailTo.parse(url);
			  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			  intent.setType("text/plain");
			  String to = mailTo.getTo();
			  if (to != null)
				  intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
			  
			  String subject = mailTo.getSubject();
			  if (subject != null)
				  intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			  String cc = mailTo.getCc();
			  if (cc != null)
				  intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });

			  String body = mailTo.getBody();
			  if (body != null)
				  intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			  
			  String bcc = mailTo.getHeaders().get("bcc");
			  if (bcc != null)
				  intent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { bcc });
			  
			  // Returns true even without an activity context, so the link is consumed either way.
			  if(KonyMain.getActivityContext()!=null)
				  KonyMain.getActivityContext().startActivity(intent);
			  
			  return true;
		   }
	      
	      // Let the handler handle this URL
	      else if (url.contains("KonyCall") || url.contains("khparams"))
	      {
	        // URLs containing these markers go to the handler; without one the WebView decides.
	        if (owner.requestHandler != null) {
	          return owner.requestHandler.handleUrl(url);
	        } else {
	          return super.shouldOverrideUrlLoading(view, url);
	        }
	      }
	      
	      // Handle all other requests
	      else if (owner.requestHandler != null) {
	        // A RequestHandler, when set, decides every remaining URL, so the scheme checks below
	        // apply only without one.
	        return owner.requestHandler.handleUrl(url); 
	      } else if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///")){
	    	  return super.shouldOverrideUrlLoading(view, url);
	      }else {
		        return openExternalUrl(url);
		      }
	  }

	  @Override
	  public final void onLoadResource(WebView view, String url) {
		  super.onLoadResource(view, url);
		  KonyApplication.getLogger().log(0, "KonyWeb", "onLoadResource "+url);
	  }

	  @Override
	  public final void onPageFinished(WebView view, String url) {
		  KonyApplication.getLogger().log(0, "KonyWeb", "onPageFinished "+url);
		  
		  if(KonyMain.getActivityContext()!=null)
			  KonyMain.getActivityContext().dismissLoadingScreen();
		  
		  if(owner.pageListener != null && !owner.lastFailedUrl.equals(url) && !owner.lastFinishedUrl.equals(url)) {		  
			  owner.pageListener.onPageResult(true,null);
			  // A fresh success clears the failure mark so a later failure of another URL is
			  // recorded cleanly.
			  owner.lastFailedUrl = "NO_URL";
			  owner.lastFinishedUrl = url;
		  }
		  
	      super.onPageFinished(view, url);
	      // The first finished page triggers one relayout so the view can take the size of its
	      // content.
	      if (!owner.pageLoaded) {
	        owner.requestLayout();
	        owner.pageLoaded = true;
	      }
	      if(owner.navigationListener!=null) {
	    	  owner.navigationListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, owner.canGoForward());
	    	  owner.navigationListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, owner.canGoBack());
	      }
	      
	      // The handler is not told a URL finished when that URL was cancelled by an SSL error;
	      // the mark is cleared only when a different URL finishes.
	      if(owner.requestHandler!=null && !owner.sslErrorUrl.equals(url)) {
	    	  owner.requestHandler.onUrlFinished(url);
	    	  owner.sslErrorUrl = "NO_URL";
	      }
	      
	  }

	  @Override
	  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		  owner.lastFailedUrl = "NO_URL";	
		  owner.lastFinishedUrl = "NO_URL";
		  
		  KonyApplication.getLogger().log(0, "KonyWeb", "onPageStarted "+url);
	      if (owner.showProgressOnStart && KonyMain.getActivityContext() != null) {
	    	  KonyMain.getActivityContext().showLoadingScreen();
	      }
	      super.onPageStarted(view, url, favicon);
	      
	      if(owner.requestHandler!=null) {
	    	  owner.requestHandler.onPageStarted(url);
	      }
	  }
	  
	  /**
	   * Maps WebViewClient ERROR_* codes and SslError primary codes into one table. The two sets
	   * never share a value, since a switch cannot repeat a case label. For example,
	   * ERROR_HOST_LOOKUP gives 1001 with "Cannot connect to host", and an unlisted code 42 gives
	   * 1000 with details "ERROR_UNKNOWN 42".
	   */
	  private static LuaTable buildErrorTable(int errorCode) {
		  LuaTable errorObject = new LuaTable();

		  final String errKey = "errorCode";
		  final String errMessageKey = "errorMessage";
		  final String errDetailsKey = "errorDetails";

		  switch (errorCode) {
		  case ERROR_AUTHENTICATION:
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  errorObject.setTable(errDetailsKey, "ERROR_AUTHENTICATION");
			  break;
		  case ERROR_BAD_URL:
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invalid input url");
			  errorObject.setTable(errDetailsKey, "ERROR_BAD_URL");
			  break;
		  case ERROR_CONNECT:
			  errorObject.setTable(errKey, 1001);
			  errorObject.setTable(errMessageKey, "Cannot connect to host");
			  errorObject.setTable(errDetailsKey, "ERROR_CONNECT");
			  break;
		  case ERROR_FAILED_SSL_HANDSHAKE:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "ERROR_FAILED_SSL_HANDSHAKE");
			  break;
		  case ERROR_FILE:
			  errorObject.setTable(errKey, 1006);
			  errorObject.setTable(errMessageKey, "File Errors");
			  errorObject.setTable(errDetailsKey, "ERROR_FILE");
			  break;
		  case ERROR_FILE_NOT_FOUND:
			  errorObject.setTable(errKey, 1006);
			  errorObject.setTable(errMessageKey, "File Errors");
			  errorObject.setTable(errDetailsKey, "ERROR_FILE_NOT_FOUND");
			  break;
		  case ERROR_HOST_LOOKUP:
			  errorObject.setTable(errKey, 1001);
			  errorObject.setTable(errMessageKey, "Cannot connect to host");
			  errorObject.setTable(errDetailsKey, "ERROR_HOST_LOOKUP");
			  break;
		  case ERROR_IO:
			  errorObject.setTable(errKey, 1002);
			  errorObject.setTable(errMessageKey, "Input Stream Related Errors");
			  errorObject.setTable(errDetailsKey, "ERROR_IO");
			  break;
		  case ERROR_PROXY_AUTHENTICATION:
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  errorObject.setTable(errDetailsKey, "ERROR_PROXY_AUTHENTICATION");
			  break;
		  case ERROR_REDIRECT_LOOP:
			  errorObject.setTable(errKey, 1012);
			  errorObject.setTable(errMessageKey, "Redirection related Errors");
			  errorObject.setTable(errDetailsKey, "ERROR_REDIRECT_LOOP");
			  break;
		  case ERROR_TIMEOUT:
			  errorObject.setTable(errKey, 1010);
			  errorObject.setTable(errMessageKey, "Request timed out");
			  errorObject.setTable(errDetailsKey, "ERROR_TIMEOUT");
			  break;
		  case ERROR_TOO_MANY_REQUESTS:
			  errorObject.setTable(errKey, 1013);
			  errorObject.setTable(errMessageKey, "Too many requests during this load");
			  errorObject.setTable(errDetailsKey, "ERROR_TOO_MANY_REQUESTS");
			  break;
		  case ERROR_UNKNOWN:
			  errorObject.setTable(errKey, 1000);
			  errorObject.setTable(errMessageKey, "Unknown error while connecting");
			  errorObject.setTable(errDetailsKey, "ERROR_UNKNOWN");
			  break;
		  case ERROR_UNSUPPORTED_AUTH_SCHEME:
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  errorObject.setTable(errDetailsKey, "ERROR_UNSUPPORTED_AUTH_SCHEME");
			  break;
		  case ERROR_UNSUPPORTED_SCHEME:
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invalid input url");
			  errorObject.setTable(errDetailsKey, "ERROR_UNSUPPORTED_SCHEME");
			  break;

			  // SslError primary error codes

		  case SslError.SSL_NOTYETVALID:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_NOTYETVALID");
			  break;
		  case SslError.SSL_EXPIRED:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_EXPIRED");
			  break;
		  case SslError.SSL_IDMISMATCH:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_IDMISMATCH");
			  break;
		  case SslError.SSL_UNTRUSTED:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_UNTRUSTED");
			  break;
		  case SslError.SSL_DATE_INVALID:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_DATE_INVALID");
			  break;
		  case SslError.SSL_INVALID:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_INVALID");
			  break;
		  case SslError.SSL_MAX_ERROR:
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");
			  errorObject.setTable(errDetailsKey, "SSL_MAX_ERROR");
			  break;
		  default:
			  errorObject.setTable(errKey, 1000);
			  errorObject.setTable(errMessageKey, "Unknown error while connecting");
			  errorObject.setTable(errDetailsKey, "ERROR_UNKNOWN " + errorCode);
		  }

		  // These errors carry no HTTP response, so the status is -1.
		  errorObject.setTable("httpStatusCode", -1);

		  return errorObject;
	  }
	  @Override
	  public final void onSafeBrowsingHit(WebView view, WebResourceRequest request,int threatType, SafeBrowsingResponse callback) {
		  
		  if(KonyMain.getActivityContext() != null)
			  KonyMain.getActivityContext().dismissLoadingScreen();
		  
		  synchronized(owner) {
			  if(owner.safeBrowsingListener != null) {
				  String url = request.getUrl().toString();
				  synchronized(owner.safeBrowsingResponses) {
					  ArrayList<SafeBrowsingResponse> responseCallbacks = owner.safeBrowsingResponses.get(url);
					  if (responseCallbacks == null) {
						  responseCallbacks = new ArrayList<SafeBrowsingResponse>();
						  responseCallbacks.add(callback);
						  owner.safeBrowsingResponses.put(url, responseCallbacks);						  
					  }
					  else {
						  responseCallbacks.add(callback);
					  }	  
				  }
				  owner.safeBrowsingListener.onSafeBrowsingHit(url, threatType);
			  }
			  else {
				  super.onSafeBrowsingHit(view, request, threatType, callback);
			  }
		  }
	  }
	  
	  @Override
	  public final void onReceivedError(WebView webview,WebResourceRequest request, WebResourceError error) {						
		  // Subframe and subresource failures are ignored; only the main document is recorded and
		  // reported.
		  if(!request.isForMainFrame())
			  return;

		  int errorCode = error.getErrorCode();
		  String failUrl = request.getUrl().toString();
		  
		  owner.lastFailedUrl = failUrl;
		  
		  LuaTable errorObject = buildErrorTable(errorCode);
		  KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL "+failUrl+"\n\tErrorCode : "+errorCode);		

		  if(owner.pageListener != null) {
			  PageCallback listener = owner.pageListener;
			  error.getDescription().toString();
			  listener.onPageResult(false,errorObject);
		  }
	  }
	  
	  @Override
	  public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		  
		  int statusCode = errorResponse.getStatusCode();
		  
		  LuaTable errorObject = new LuaTable();
		  
		  final String errKey = "errorCode";
		  final String errMessageKey = "errorMessage";
		  final String errDetailsKey = "errorDetails";
		  
		  String statusInfo;
		  
		  switch (statusCode) {
		  
		  case 400:
			  statusInfo = "Bad Request";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 401:
			  statusInfo = "Unauthorized";
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  break;	
		  case 402:
			  statusInfo = "Payment Required";
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  break;
		  case 403:
			  statusInfo = "Forbidden";
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  break;
		  case 404:
			  statusInfo = "Not Found";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;	
		  case 405:
			  statusInfo = "Method Not Allowed";
			  errorObject.setTable(errKey, 1005);
			  errorObject.setTable(errMessageKey, "Invalid method provided");
			  break;
		  case 406:
			  statusInfo = "Not Acceptable";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 407:
			  statusInfo = "Proxy Authentication";
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");
			  break;
		  case 408:
			  statusInfo = "Request Timed Out";
			  errorObject.setTable(errKey, 1010);
			  errorObject.setTable(errMessageKey, "Request timed out");
			  break;
		  case 409:
			  statusInfo = "Conflict";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 410:
			  statusInfo = "Gone";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 411:
			  statusInfo = "Length Required";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 412:
			  statusInfo = "Precondition Failed";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 413:
			  statusInfo = "Payload Too Large";
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invalid input url");
			  break;
		  case 414:
			  statusInfo = "Uri Too Long";
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invalid input url");
			  break;
		  case 415:
			  statusInfo = "Unsupported Media Type";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 416:
			  statusInfo = "Payment Required";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 417:
			  statusInfo = "Expectation Failed";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 421:
			  statusInfo = "Misdirected Request";
			  errorObject.setTable(errKey, 1012);
			  errorObject.setTable(errMessageKey, "Redirection related Errors");
			  break;
		  case 422:
			  statusInfo = "Unprocessable Entity";
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invlaid input url");
			  break;
		  case 423:
			  statusInfo = "Locked";
			  errorObject.setTable(errKey, 1016);
			  errorObject.setTable(errMessageKey, "Resource related Errors");
			  break;
		  case 424:
			  statusInfo = "Failed Dependency";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 426:
			  statusInfo = "Upgrade Required";
			  errorObject.setTable(errKey, 1018);
			  errorObject.setTable(errMessageKey, "SSL related error");			  
			  break;
		  case 428:
			  statusInfo = "Precondition Required";
			  errorObject.setTable(errKey, 1008);
			  errorObject.setTable(errMessageKey, "Request failed");
			  break;
		  case 429:
			  statusInfo = "Too Many Requests";
			  errorObject.setTable(errKey, 1013);
			  errorObject.setTable(errMessageKey, "Too many rrequests during this load");
			  break;
		  case 431:
			  statusInfo = "Request Header Fields Too Large";
			  errorObject.setTable(errKey, 1004);
			  errorObject.setTable(errMessageKey, "Invalid input url");			  
			  break;
		  case 500:
			  statusInfo = "Internal Server Error";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;
		  case 501:
			  statusInfo = "Not Implemented";
			  errorObject.setTable(errKey, 1005);
			  errorObject.setTable(errMessageKey, "Invalid method provided");
			  break;
		  case 502:
			  statusInfo = "Bad Gateway";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;
		  case 503:
			  statusInfo = "Service Unavailable";
			  errorObject.setTable(errKey, 1001);
			  errorObject.setTable(errMessageKey, "Cannot connect to host");
			  break;
		  case 504:
			  statusInfo = "Gateway Time-out";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;
		  case 505:
			  statusInfo = "HTTP Version Not Supported";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;
		  case 506:
			  statusInfo = "Variant Also Negotiates";
			  errorObject.setTable(errKey, 1012);
			  errorObject.setTable(errMessageKey, "Redirection related Errors");
			  break;
		  case 507:
			  statusInfo = "Insufficient Storage";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;						
		  case 508:
			  statusInfo = "Loop Detected";
			  errorObject.setTable(errKey, 1012);
			  errorObject.setTable(errMessageKey, "Redirection related Errors");
			  break;
		  case 510:
			  statusInfo = "Not Extended";
			  errorObject.setTable(errKey, 1017);
			  errorObject.setTable(errMessageKey, "Server Side Errors");
			  break;
		  case 511:
			  statusInfo = "Network Authentication Required";
			  errorObject.setTable(errKey, 1003);
			  errorObject.setTable(errMessageKey, "Permission Related");			  
			  break;
		  default:
			  statusInfo = "ERROR_UNKNOWN";					
			  errorObject.setTable(errKey, 1000);
			  errorObject.setTable(errMessageKey, "Unknown error while connecting");
			  break;

		  }
		  
		  // Details are set once after the switch, from whichever status text it picked.
		  errorObject.setTable(errDetailsKey, statusInfo);

		  errorObject.setTable("httpStatusCode", statusCode);	
		  
		  if(!request.isForMainFrame())
			  return;
		  Uri failUri = request.getUrl();
		  String failUrl = failUri.toString();
		  
		  owner.lastFailedUrl = failUrl;
		  
		  KonyApplication.getLogger().log(0, "KonyWeb", "XXX Failed to load URL "+failUrl+"\n\tErrorObject : "+errorObject);

		  if(owner.pageListener != null)
			  owner.pageListener.onPageResult(false,errorObject);		  
	  }
	  
	  @Override
	  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		  owner.lastFailedUrl = failingUrl;

		  LuaTable errorObject = buildErrorTable(errorCode);
		  KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL "+failingUrl+"\n\tReason : "+description+"\n\tErrorCode : "+errorCode);

		  if(owner.pageListener != null)
			  owner.pageListener.onPageResult(false,errorObject);
		  super.onReceivedError(view, errorCode, description, failingUrl);
	  }

	  @Override
	  final public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		  LuaTable errorObject = buildErrorTable(error.getPrimaryError());
		  String sslFailUrl = error.getUrl();

		  owner.sslErrorUrl = sslFailUrl;
		  owner.lastFailedUrl = sslFailUrl;
		  handler.cancel();

		  KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL "+ sslFailUrl+"\n\tErrorObject : "+errorObject);

		  if(owner.pageListener != null)
			  owner.pageListener.onPageResult(false,errorObject);
	  }
	  
	  @Override
	  public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {		  
		  owner.httpAuthHandler = handler;
		  if(owner.authListener != null) {
			  owner.authListener.onAuthRequest(1);
		  }
		  else {
			  super.onReceivedHttpAuthRequest(view, handler, host, realm);
		  }
	  }

  }
  
  /**
   * Acts only when cbArgs[1] is 1, the type sent to onAuthRequest, and cbArgs[2] is a table. A
   * String username and password proceed; anything else cancels. If those conditions fail, the
   * pending handler is left unanswered.
   */
  public final void handleHttpAuthCredentials(Object[] cbArgs) {
	  if(cbArgs.length > 1 && cbArgs[1] instanceof Integer && (Integer)cbArgs[1] == 1) {
		  if(httpAuthHandler != null && cbArgs.length > 2 && cbArgs[2] instanceof LuaTable) {
        	  LuaTable response = (LuaTable)cbArgs[2];
        	  Object userName = response.getTable("username");
        	  Object password = response.getTable("password");
        	  if(userName instanceof String && password instanceof String) {
        		  httpAuthHandler.proceed(userName.toString(), password.toString());
        	  }
        	  else {
        		  httpAuthHandler.cancel();
        	  }
          }
	  }
  }
  
  /**
   * Returns null below API 27 or when the platform gives no URL.
   */
  public static String getPrivacyPolicyUrl() {
	  String url = null;
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
          android.net.Uri uri = WebView.getSafeBrowsingPrivacyPolicyUrl();
          if(uri!=null) {
        	  url = uri.toString();
          }
	  }
	  return url;
  }
  
  /**
   * Sets both the built-in controls and zoom support, so false turns off pinch zoom as well.
   */
  final void setZoomControls(boolean zoomControls) {  
	    getSettings().setBuiltInZoomControls(zoomControls);
	    getSettings().setSupportZoom(zoomControls);
  }
    
  final void setTelLinksEnabled(boolean telLinksEnabled) {  
    this.telLinksEnabled = telLinksEnabled;
  }
  
  final void setShowProgressOnStart(boolean showProgressOnStart) {  
    this.showProgressOnStart = showProgressOnStart;
  }
  
  final void setPageListener(PageCallback pageListener) {
      this.pageListener = pageListener;
      
  }  
  
  public final void setAuthListener(AuthListener authListener) {
      this.authListener = authListener;      
  }
  
  /**
   * handleUrl returns true to consume a navigation; onPageStarted and onUrlFinished mirror the
   * page lifecycle, except that onUrlFinished is skipped after an SSL cancel.
   */
  interface RequestHandler {
      boolean handleUrl(String url);
      void onUrlFinished(String url);
      void onPageStarted(String url);
  }
  
  private RequestHandler requestHandler;
  
  final void setRequestHandler(RequestHandler requestHandler) {  
    this.requestHandler = requestHandler;    
  }
  
  @Override
  public final void setStateListener(StateListener naviListener) {
	  navigationListener = naviListener;
	  if(navigationListener!=null) {
		  navigationListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, canGoForward());
		  navigationListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, canGoBack());
	  }
  }
  
  /**
   * Every queued response for the URL gets the same decision and report flag, then the list is
   * removed. A response value other than the three constants calls nothing but still removes the
   * list, and nothing happens below API 27.
   */
  public final void respondToSafeBrowsing(String url, int response, boolean report) {
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
		  synchronized (safeBrowsingResponses) {
			  ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
			  if(responses != null && responses.size() > 0) {
				  for(SafeBrowsingResponse response1: responses) {
					  if(response == SAFE_BROWSING_INTERSTITIAL)
						  response1.showInterstitial(report);
					  else if(response == SAFE_BROWSING_PROCEED) 
						  response1.proceed(report);
					  else if(response == SAFE_BROWSING_BACK) 
						  response1.backToSafety(report);
				  }
				  safeBrowsingResponses.remove(url);
			  }
		  }
	  }
  }
  
  /**
   * Requires addEvalJsInterface. With counter 3 and content 1+1 the page runs
   * window.evalJsInterfaceCallback.setReturnValue(3, eval("1+1")). JSONObject.quote turns the
   * script into an escaped string literal for eval.
   */
  final void evalJsWithCallback(String jsContent, BrowserSafetyHelper.JsResult resultListener) {
	  
	  callbackCounter++;
	  map.put(String.valueOf(callbackCounter), resultListener);
	  
	  loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackCounter) + ", eval(" + JSONObject.quote(jsContent) + "))");
  }
  
  final void setMode(int mode) {  
    if (mode == MODE_POST) {
      this.mode = MODE_POST;
    }
    else {
      this.mode = MODE_GET;
    }
  }
  
  /**
   * 0, 1 and 2 select FAR, MEDIUM and CLOSE; other values are ignored, and nothing happens below
   * SDK 7.
   */
  final void setZoomDensity(int zoomDensity) {
    if (KonyMain.mSDKVersion < 7)
    {
      return;
    }
    
    WebSettings webSettings = this.getSettings();
    
    switch (zoomDensity)
    {
      case 0:
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        break;
        
      case 1:
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        break;

      case 2:
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        break;
    }
    
  }
  
  /**
   * A null URL hides the view instead of loading. Otherwise a UrlLoader for the URL is posted 10
   * ms later, so the load runs after the current layout pass.
   */
  final void loadUrlAfterLayout(final String finalUrl) {
    if (finalUrl == null)
    {
      setVisibility(INVISIBLE);
      return;
    }
    if(clearOnLoad)
    	clearView();
    
    postDelayed(new UrlLoader(this,finalUrl), 10);
    
    if(showOnLoad) {
    	setVisibility(VISIBLE);
    }
    
  }
  
  /**
   * Query parameters are applied only to absolute URLs; relative ones are resolved against local
   * files. The headers variant of loadUrl is used only when headers are present.
   */
  private void loadPendingUrl() {
	  if(clearOnLoad)
	    clearView();
	  
    if (KonyWeb.this.url != null) {
      StringBuffer u = new StringBuffer();
      URI uri = null;
      boolean matchesPattern = false;
      // When URI parsing fails, the scheme regex alone decides whether the URL is absolute.
      try {
         uri = new java.net.URI(url);     
      } catch (URISyntaxException e) {
    	  KonyApplication.getLogger().log(0, "KonyWeb", "URISyntaxException: "+e.getMessage());
          
          matchesPattern = URL_SCHEME_PATTERN.matcher(url).matches();
          
      }
      
      // handle absolute URLs here
      if ((uri != null && uri.getScheme() != null && uri.getHost() != null) || matchesPattern) {
        u.append(url);
        if (queryParams != null && queryParams.size() > 0)
        {
          u.append(url.indexOf('?') >= 0 ? '&' : '?'); 
          
          Iterator<String> keys = queryParams.keySet().iterator();
          
          while (keys.hasNext())
          {
            String key = keys.next();
            
            // append the key and value to the buffer
            u.append(key+"=");
            u.append(Uri.encode(queryParams.get(key)));
            
            if (keys.hasNext())
            {
              u.append('&');
            }
          }
        }
      } else {
        // resolve relative URLs against the local files directory
        String baseUrl;
        if (KonyMain.getAppType() == 3)
        {
          baseUrl = "file:///" + RuntimeState.getInstance().getRootDirectory() + "/localfiles/"; 
          u.append(baseUrl);
        }
        else if (!url.startsWith("file:///")){
          baseUrl = "file:///android_asset/web/localfiles/";
          u.append(baseUrl);
        }
        
        u.append(url);
      }
      if(requestHeaders != null && requestHeaders.size() > 0) {
        loadUrl(u.toString(), requestHeaders);
      }
      else {
        loadUrl(u.toString());
      }	  
      
      if(showOnLoad) {
      	setVisibility(VISIBLE);
      }
      
    }
  }
  
  /**
   * Only GONE turns off showOnLoad; INVISIBLE hides the view now, but the next load makes it
   * visible again.
   */
  final void setVisibilityState(int visibility) {  
	  showOnLoad = (visibility == View.GONE) ? false : true;  
	  setVisibility(visibility);  
	  containerLayout.setVisibility(visibility);
  }
  
  final void setFullscreenVideoEnabled(boolean fullscreen) {  
	  fullscreenVideoEnabled = fullscreen;
  }
  
  final void setWideViewPort(boolean widePort) {  
	  getSettings().setUseWideViewPort(widePort);
  }
  
  final void setOverviewMode(boolean overviewMode) {  
	  if(KonyMain.mSDKVersion<7) {
	      return;
	  }
	  getSettings().setLoadWithOverviewMode(overviewMode);
  }

  /**
   * Switches the cache mode to LOAD_DEFAULT even when cacheEnabled is false; without an activity
   * context nothing changes.
   */
  final void configureAppCache(boolean cacheEnabled) {
	  if(KonyMain.getActivityContext()!=null) {
		  getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		  getSettings().setAppCacheEnabled(cacheEnabled);
		  getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
	  }
  }
  
  final void setProgressListener(KonyCordovaWeb.ProgressListener progressListener) {
	 this.progressListener = progressListener;
  }
  
  /**
   * Synchronized on this view, the lock also taken by onSafeBrowsingHit.
   */
  public synchronized final void setSafeBrowsingHitListener(KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener) {
	 this.safeBrowsingListener = safeBrowsingListener;
  }
  
  final void setClearOnLoad(Boolean clearOnLoad) {
	  this.clearOnLoad = clearOnLoad;
  }
  
  /**
   * Adds the offsets into the caller's own array, which needs at least four entries, and applies
   * the result to the container.
   */
  final void setMarginOffsets(int[] margins) {    
    for (int i = 0; i < 4; i++)
    {
      margins[i] = margins[i] + marginOffsets[i];
    }
    LayoutUtils.applyMargins(margins, containerLayout, containerParams);
  }
  
  public final void setInterceptParentTouch(boolean interceptTouch) {
	  interceptParentTouch = interceptTouch;
  }
  
  /**
   * Adds the offsets into the caller's array in Left, Top, Right, Bottom order and applies them as
   * this view's padding.
   */
  final void setPaddingOffsets(int[] padding) {    
    for (int i = 0; i < 4; i++)
    {
      padding[i] = padding[i] + paddingOffsets[i];
    }
    
    setPadding(padding[0],padding[1],padding[2],padding[3]);
  }
  
  /**
   * Queued safe-browsing responses are dropped without an answer, and the listener is detached
   * first. The CleanupRunnable is posted through a new Handler, so this must run on a thread with
   * a Looper, and it executes after this method returns.
   */
  final void cleanup() {
	safeBrowsingResponses.clear();
	setSafeBrowsingHitListener(null);
    destroyed = true;
    (new Handler()).postDelayed(new CleanupRunnable(this), 0);
    pageLoaded = false;
    progressListener = null;
    if(KonyMain.getActivityContext()!=null)
        KonyMain.getActivityContext().setBackKeyCallback((Function) null);
    if(captureDir != null) {
    	CommonUtil.deleteRecursive(captureDir);
    }
  }
  
  /**
   * Passes straight to the platform implementation.
   */
  @Override
  public void evaluateJavascript(String script, ValueCallback<String> resultCallback){
	  super.evaluateJavascript(script, resultCallback);
  }
  
  /**
   * Must not be given null; false restores the layer type captured at construction, and nothing
   * happens below SDK 16.
   */
  final void setHardwareLayer(Boolean hardwareLayer) {
    if (KonyMain.mSDKVersion < 16)
    {
      return;
    }
    setLayerType(hardwareLayer ? View.LAYER_TYPE_HARDWARE : defaultLayerType, null);
  }

    /**
     * The container must get its parameters before this view is added; the first call also starts
     * the load.
     */
    final void attachContainer() {
        if (attached)
            return;
        containerLayout.setLayoutParams(containerParams);
        containerLayout.addView(this, webParams);
        loadUrlByMode();
        attached = true;
    }

    final View getContainerLayout() {
        return containerLayout;
    }

  /**
   * Nothing happens below SDK 21.
   */
  final void setThirdPartyCookiesEnabled(Boolean cookieEnabled) {
    if (KonyMain.mSDKVersion < 21)
    {
      return;
    }
    CookieManager.getInstance().setAcceptThirdPartyCookies(this, cookieEnabled);
  }
  
  final void setQueryParams(Hashtable queryParams) {  
    this.queryParams = queryParams;
  }
  
  @Override
  public final long getDefaultWidth() {
    return ConfigReader.getLong("BrowserWidth");
  }
  
  @Override
  public final long getDefaultHeight() {
    return ConfigReader.getLong("BrowserHeight");
  }

  /**
   * Without a RequestHandler every URL is reported as not handled.
   */
  boolean handleRequest(String url) {
    KonyApplication.getLogger().log(0, "KonyWeb", "handleRequest "+url);
    if (requestHandler != null)
    {
      return requestHandler.handleUrl(url);
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Must run before evalJsWithCallback; the bridge object becomes visible to page scripts after
   * the next page load.
   */
  final void addEvalJsInterface() {
	  addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
  }
  
  /**
   * Makes both the container and this view fill the parent's height and turns on touch-slop-based
   * interception.
   */
  final void setMatchParentHeight(){
    containerParams.height = LayoutParams.MATCH_PARENT;
    webParams.height = LayoutParams.MATCH_PARENT;
    initTouchSlop();
    
  }

  /**
   * Stores the URL for the next load and calls one of two update hooks depending on
   * JsApiConfig.jsMode.
   */
  final void setURL(String url){
      this.url = url;
      if(com.solvavo.js.api.JsApiConfig.jsMode) {
    	  ScreenHelper.update();
      }
      else {
    	  CookieManager2.update();
      }
  }
  /**
   * Lets layout trigger the first load exactly once.
   */
  final void layoutOnce(){
    if(layoutDone){
      return;
    }
    loadUrlByMode();
    layoutDone = true;
  }
  
  /**
   * In POST mode the parameters become a body like "a=1&b=x%20y", sent as UTF-8 to the URL as set
   * without local-file resolution. If postUrl cannot be invoked, or the SDK is 4 or lower, the
   * method falls back to a GET load that appends the same parameters.
   */
  final void loadUrlByMode() {
	  if (mode == MODE_POST) {
		  StringBuilder requestBody = new StringBuilder();
		  Enumeration e = null;
		  if (queryParams != null && queryParams.size() > 0) {
			  e = queryParams.keys();
			  while (e.hasMoreElements()) {
				  Object key = e.nextElement();
				  String value = queryParams.get(key).toString();
				  requestBody.append(key.toString() + '=' + Uri.encode(value));
				  if (e.hasMoreElements()) {
					  requestBody.append('&');
				  }
			  }
		  }
		  byte[] postData = EncodingUtils.getBytes(requestBody.toString(), "UTF-8");

		  if (KonyMain.mSDKVersion > 4) {
			  try {
				  Method m = this.getClass().getMethod("postUrl",new Class[] { String.class, byte[].class });
				  m.invoke(this, this.url, postData);
			  } catch (Exception nsme) {
				  loadPendingUrl();
			  }
		  } else {
			  loadPendingUrl();
		  }
	  } else {
		  loadPendingUrl();
	  }
  }
  
  /**
   * The platform touch slop is a device-scaled distance a finger must move before a drag counts.
   */
  final void initTouchSlop() {
	  touchSlopReady = true;
	  touchSlop =   ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }
  
  /**
   * Call after a display change; it does nothing unless a fullscreen custom view is showing.
   */
  public final void adjustFullscreenHeight() {
	  if(fullscreenVideoEnabled && customViewContainer!=null) {
	    ViewGroup.LayoutParams customParams = customViewContainer.getLayoutParams();
	    int appHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
	    customParams.height = appHeight;
	    customViewContainer.setLayoutParams(customParams);
	  }
  }
  
  final void setRequestHeaders(Hashtable headers) {  
    this.requestHeaders = headers;
  }
  
  /**
   * ActivityResultHandler receives the chooser result for this view.
   */
  public final void initActivityResultListener() {
      activityResultListener = new ActivityResultHandler(this);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
	  
	  if(fixedHeight < 0 && !touchSlopReady) {
		  return super.onInterceptTouchEvent(event);
	  }
	  
	  float newY = event.getY();
	  float newX = event.getX();
	  
	  switch(event.getAction()) {
	  	case MotionEvent.ACTION_DOWN:
	  		lastTouchX = newX;
	  		lastTouchY = newY;
	  		((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
	  	break;
	  	case MotionEvent.ACTION_MOVE:
	  		int yDiff = (int)Math.abs(newY - lastTouchY);
	  		int xDiff = (int)Math.abs(newX - lastTouchX);
	  		
	  		lastTouchX = newX;
	  		lastTouchY = newY;
	  		if(xDiff > yDiff && xDiff > touchSlop && canScrollHorizontallyBy(xDiff))
	  			return true;
	  		if(yDiff > touchSlop && canScrollVerticallyBy(yDiff))
	  			return true;
	  		getParent().requestDisallowInterceptTouchEvent(false);
	  		return false;
	  }
	  return super.onInterceptTouchEvent(event);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent e) {
	  
	  if(e.getAction()==MotionEvent.ACTION_DOWN) {
		  lastTouchX = e.getX();
		  lastTouchY = e.getY();
	  }
	  else if(e.getAction()==MotionEvent.ACTION_MOVE && getParent()!=null) {
       
	      int yDiff = (int) (e.getY() - lastTouchY);
	      int xDiff = (int) (e.getX() - lastTouchX);
      
	      lastTouchX = e.getX();
	      lastTouchY = e.getY();
      
	      if((interceptParentTouch) &&  (Math.abs(yDiff)>Math.abs(xDiff)) && !canScrollVerticallyBy(yDiff)) {
		      getParent().requestDisallowInterceptTouchEvent(false);
		      return false;
	      }
      
	      if((interceptParentTouch) &&  (Math.abs(xDiff)>Math.abs(yDiff)) && !canScrollHorizontallyBy(xDiff)) {
		      getParent().requestDisallowInterceptTouchEvent(false);
		      return false;
	      }
      
	  }
  
	  boolean returnVal = super.onTouchEvent(e);
	  // Focus is requested after every event so keyboard input follows touches into the page.
	  requestFocus();
	  return returnVal;
  
  }
  
  /**
   * A positive yDiff means the finger moved down, so the content would move toward its top.
   * Scrolling is refused at the top for down moves and when the bottom edge exactly equals the
   * scroll range for up moves; for example, scrollY 0 with yDiff 12 returns false.
   */
  private boolean canScrollVerticallyBy(int yDiff) {
	  if(yDiff < 0 && getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) {
		  return false;
	  }
	  else {
		  if(yDiff > 0 && getScrollY() == 0) {
			  return false;
		  }
		  return true;
	  }
  }
  
  /**
   * Horizontal twin of canScrollVerticallyBy: refused at the left edge for rightward moves and at
   * the right edge for leftward ones.
   */
  private boolean canScrollHorizontallyBy(int xDiff) {
	  if(xDiff < 0 && getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) {
		  return false;
	  }
	  else {
		  if(xDiff > 0 && getScrollX() == 0) {
			  return false;
		  }
		  return true;
	  }
  }
  
  /**
   * The fixed height also turns on custom touch interception; a ResizeRunnable is posted so
   * resizing happens on the view's message queue.
   */
  final void setHeight(int height){
    fixedHeight = height;
    containerParams.height = height;
    post(new ResizeRunnable(this));
  }
  
  /**
   * Nothing happens below API 26.
   */
  public final void setSafeBrowsingEnabled(boolean enabled) {
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		  getSettings().setSafeBrowsingEnabled(enabled);
	  }
  }
  
  /**
   * Width 0 lets the parent LinearLayout divide space by weight alone.
   */
  final void setWeight(float weight){
    containerParams.width = 0;
    containerParams.weight = weight;
  }
  
  final void setWidth(int width){
    containerParams.width = width;
  }
  
}
