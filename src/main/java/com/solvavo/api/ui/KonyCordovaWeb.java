/*
 * Hosts web content in a Cordova-backed Android WebView that sits inside a LinearLayout wrapper,
 * and reports page events to the host through small listener interfaces. The constructor
 * configures settings, installs the web and chrome clients, and initialises Cordova plugins from
 * the parsed Cordova configuration. Callers then set the URL, parameters and load mode before
 * attachToLayout or initializeOnce triggers loadUrlByMode. The web client decides which
 * navigations stay in the view and which go to external activities. The chrome client handles
 * geolocation prompts, database quota and fullscreen HTML5 video over the window's decor view.
 * Safe-browsing hits are held per URL until handleSafeBrowsingResponse settles them, and
 * evaluateScript pairs numbered JavaScript results with their waiting callbacks.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeState;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.js.api.JsApiConfig;
import com.solvavo.vm.Function;

import app.segment.ConfigReader;
import app.segment.CookieManager2;
import app.segment.DefaultSizeProvider;
import app.segment.ScreenHelper;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class KonyCordovaWeb extends SystemWebView implements StateAware, DefaultSizeProvider {
    /**
     * Load modes read by loadUrlByMode. With MODE_POST, urlParams are sent as a form body through
     * postUrl. Any other mode loads a GET URL built by loadConfiguredUrl.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_POST = 2;

    /**
     * Non-null only while a fullscreen custom view is showing. It is added to the activity's decor
     * view, and onHideCustomView sets it back to null.
     */
    private FrameLayout customViewContainer;   // Custom View Container for HTML5 Video
    private WebChromeClient.CustomViewCallback customViewCallback;   // Custom View Container for HTML5 Video
    private View videoLoadingView; // Custom View Loading for HTML5 Video

    /**
     * A value of -1 means no fixed height. setHeight stores a value, and any value of zero or more
     * turns on the custom touch interception in onInterceptTouchEvent.
     */
    private int fixedHeight = -1;
    /**
     * Per-side offsets, ordered left, top, right, bottom to match setPadding. applyMargins and
     * applyPadding add them to the caller's insets.
     */
    private int[] marginOffsets = new int[]{0, 0, 0, 0};
    private int[] paddingOffsets = new int[]{0, 0, 0, 0};

    /**
     * wrapperParams place the wrapper inside its parent and are changed by setHeight, setWidth and
     * setWeight. webParams place this view inside the wrapper, and only setMatchParent changes
     * them.
     */
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams webParams;

    private String url;
    /**
     * Key/value pairs sent as a query string for absolute GET URLs, or as the form body in POST
     * mode.
     */
    private Hashtable<String, String> urlParams;

    private LinearLayout wrapperLayout;

    private int loadMode = MODE_DEFAULT;
    private boolean telephoneEnabled = true;

    /**
     * Guards attachToLayout so the view is added to the wrapper and loaded only once.
     */
    private boolean attached = false;
    boolean cleanedUp = false;

    /**
     * touchInterceptEnabled is switched on by initTouchSlop. The touchDown coordinates are
     * recorded on ACTION_DOWN and compared against later moves.
     */
    private boolean touchInterceptEnabled = false;
    private float touchDownY;
    private float touchDownX;
    private int touchSlop;
    boolean layoutDone = false; // Set once a layout pass has been requested after the first finished page load
    StateListener stateListener = null;

    private Context context;

    /**
     * Callbacks still waiting on evaluateScript, keyed by the decimal string of their callbackId.
     * The bridge removes each entry when the page reports its value.
     */
    private Hashtable<String, BrowserSafetyHelper.JsResult> map = new Hashtable<>();
    /**
     * Incremented before each use, so the first script gets id 1, the next gets 2, and so on.
     */
    private int callbackId = 0;

    /**
     * Exposed to page script as window.evalJsInterfaceCallback by registerEvalCallbackBridge.
     * evaluateScript relies on this name, so registration must come first. JavascriptInterface
     * methods run on a WebView background thread, not the UI thread, so the map is shared across
     * threads through Hashtable's synchronized methods.
     */
    final class EvalCallbackBridge {
        @JavascriptInterface
        public void setReturnValue(String id, String value) {
            // Removing the entry resolves each id exactly once. A value equal to "undefined" in
            // any letter case is delivered to the callback as null.
            map.remove(id).onResult("undefined".equalsIgnoreCase(value) ? null : value);
        }
    }

    private boolean progressEnabled = true;
    private boolean customViewFullscreen = false;
    private Boolean clearOnLoad = true;

    /**
     * Safe Browsing responses waiting for a decision, grouped by request URL. onSafeBrowsingHit
     * fills it only when a listener is set, and it is emptied by handleSafeBrowsingResponse or
     * cleanup.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<>();

    /**
     * Action codes accepted by handleSafeBrowsingResponse: 0 shows the interstitial, 1 proceeds, 2
     * goes back to safety.
     */
    private int SAFE_BROWSING_SHOW_INTERSTITIAL = 0;
    private int SAFE_BROWSING_PROCEED = 1;
    private int SAFE_BROWSING_BACK_TO_SAFETY = 2;

    /**
     * Applies one action, with the same report flag, to every response queued for the URL. It then
     * drops that URL's list, so each stored response is answered at most once. A URL with nothing
     * queued is ignored.
     */
    public final void handleSafeBrowsingResponse(String url, int action, boolean report) {
        // The SafeBrowsingResponse methods used below need API 27. On older devices the call
        // returns and leaves the queue untouched.
        if (Build.VERSION.SDK_INT < 27) {
            return;
        }

        // Locks the same table that onSafeBrowsingHit locks. A hit that arrives mid-loop therefore
        // cannot add to the list being iterated.
        synchronized (safeBrowsingResponses) {
            ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
            if (responses != null && responses.size() > 0) {
                for (SafeBrowsingResponse response : responses) {
                    if (action == SAFE_BROWSING_SHOW_INTERSTITIAL) {
                        response.showInterstitial(report);
                    } else if (action == SAFE_BROWSING_PROCEED) {
                        response.proceed(report);
                    } else if (action == SAFE_BROWSING_BACK_TO_SAFETY) {
                        response.backToSafety(report);
                    }
                }

                // Removing the entry lets a later hit on the same URL start a fresh list.
                safeBrowsingResponses.remove(url);
            }
        }
    }

    public final void setSafeBrowsingEnabled(boolean enabled) {
        // WebSettings.setSafeBrowsingEnabled exists only from API 26. Below that, the flag is
        // silently not applied.
        if (Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(enabled);
        }
    }

    private SafeBrowsingListener safeBrowsingListener;
    private PageLoadListener pageLoadListener;
    private RequestInterceptor requestInterceptor;
    private ProgressListener progressListener;

    /**
     * Registers the callback under a new id, then runs the script through a javascript: URL that
     * hands eval's result back to the bridge. JSONObject.quote turns the script into a JavaScript
     * string literal, so quotes or newlines in it cannot break the wrapper. For example, the first
     * call with str a+1 stores the callback under "1" and loads
     * window.evalJsInterfaceCallback.setReturnValue(1, eval("a+1")).
     */
    final void evaluateScript(String str, BrowserSafetyHelper.JsResult result) {
        callbackId++;

        map.put(String.valueOf(callbackId), result);
        loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackId) + ", eval(" + JSONObject.quote(str) + "))");
    }

    final void setLoadMode(int mode) {
        // Any value other than MODE_POST normalises to MODE_DEFAULT. For example, 0 or 5 both
        // become 1.
        this.loadMode = (mode == MODE_POST) ? MODE_POST : MODE_DEFAULT;
    }

    /**
     * Acts only when an activity context exists, because the cache path comes from its cache
     * directory. It also resets the cache mode to LOAD_DEFAULT, replacing the LOAD_NO_CACHE set in
     * the constructor.
     */
    final void setAppCacheEnabled2(boolean enabled) {
        if (KonyMain.getActivityContext() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            getSettings().setAppCacheEnabled(enabled);
            getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Extends Cordova's client and calls super in each override, so the engine's own handling
     * still runs. owner is the enclosing view, whose listeners and flags steer each callback.
     */
    final class CordovaWebClient extends SystemWebViewClient {
        private KonyCordovaWeb owner;

        public CordovaWebClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
            owner = KonyCordovaWeb.this;
        }

        /**
         * Returns false only when no activity can handle the URL. It returns true after starting
         * the activity, and also when there is no activity context, although nothing is started
         * then. shouldOverrideUrlLoading passes this result on, so true keeps the WebView from
         * loading the URL.
         */
        private static boolean openExternal(String url) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().startActivity(i);
                }
            } catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e.getMessage());
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Activity not found to handle " + url);

                return false;
            }

            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (owner.stateListener != null) {
                owner.stateListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, owner.canGoForward());
                owner.stateListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, owner.canGoBack());
            }
        }

        /**
         * Notify the host application that a resource is being loaded
         *
         * @param view WebView
         * @param url  String
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onLoadResource " + url);
        }


        /**
         * On page finished
         *
         * @param view WebView
         * @param url  String
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            // The loading screen is dismissed here even when progressEnabled kept onPageStarted
            // from showing it. The page-load listener hears false before Cordova's own handling
            // runs.
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageFinished " + url);

            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().dismissLoadingScreen();
            }

            if (owner.pageLoadListener != null) {
                owner.pageLoadListener.onPageLoadResult(false);
            }

            super.onPageFinished(view, url);

            // Requests a layout only after the first finished load, so the view can size itself to
            // its content. cleanup resets the flag so the next lifecycle repeats this.
            if (!owner.layoutDone) {
                owner.requestLayout();
                owner.layoutDone = true;
            }

            if (owner.stateListener != null) {
                owner.stateListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, owner.canGoForward());
                owner.stateListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, owner.canGoBack());
            }
        }

        /**
         * On page started
         *
         * @param view WebView
         * @param url  String
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageStarted " + url);

            // With progressEnabled false, no loading screen is shown, but the listener is still
            // told that loading began.
            if (owner.progressEnabled) {
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().showLoadingScreen();
                }
            }

            super.onPageStarted(view, url, favicon);

            if (owner.pageLoadListener != null) {
                owner.pageLoadListener.onPageLoadResult(true);
            }
        }


        /**
         * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is unavailable).
         * The errorCode parameter corresponds to one of the ERROR_* constants.
         *
         * @param view        WebView
         * @param errorCode   int
         * @param description String
         * @param failingUrl  String
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports false to the page-load listener, so a waiting indicator ends even when the
            // load fails rather than finishes.
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);
            if (owner.pageLoadListener != null) {
                owner.pageLoadListener.onPageLoadResult(false);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, final int threatType, SafeBrowsingResponse response) {
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().dismissLoadingScreen();
            }

            synchronized (owner) {
                if (owner.safeBrowsingListener != null) {
                    String url = request.getUrl().toString();

                    synchronized (safeBrowsingResponses) {
                        ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
                        if (responses == null) {
                            responses = new ArrayList<>();
                            responses.add(response);
                            safeBrowsingResponses.put(url, responses);
                        } else {
                            responses.add(response);
                        }
                    }

                    owner.safeBrowsingListener.onSafeBrowsingHit(url, threatType);
                } else {
                    super.onSafeBrowsingHit(view, request, threatType, response);
                }
            }
        }

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         *
         * @param view WebView
         * @param url  String
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "shouldOverrideUrlLoading " + url);

            // urlPath stays null when the URL cannot be parsed, which skips the video check but
            // leaves the scheme checks working.
            String urlPath = null;
            try {
                URI uri = new URI(url);
                urlPath = uri.getPath();

                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URL Path " + urlPath);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e);
            }

            if (url.equals("about:blank")) {
                return true;
            } else if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
                return openExternal(url);
            } else if (urlPath != null && (urlPath.endsWith("mp4") || urlPath.endsWith("3gp"))) {
                return openExternal(url);
            } else if (url.startsWith("tel:")) {
                if (telephoneEnabled) {
                    return openExternal(url);
                }

                return false;
            } else if (url.startsWith("mailto:")) {
                // Each field present in the mailto URL is copied into an ACTION_SEND text/plain
                // intent, and bcc is read from the header map. The method returns true even if no
                // activity context exists to send the intent.
                MailTo mTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String to = mTo.getTo();

                if (to != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                }

                String subject = mTo.getSubject();

                if (subject != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                }

                String cc = mTo.getCc();

                if (cc != null) {
                    i.putExtra(Intent.EXTRA_CC, new String[]{cc});
                }

                String body = mTo.getBody();

                if (body != null) {
                    i.putExtra(Intent.EXTRA_TEXT, body);
                }

                String bcc = mTo.getHeaders().get("bcc");

                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
                }

                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().startActivity(i);
                }

                return true;
            } else if (url.contains("KonyCall") || url.contains("khparams")) {
                if (owner.requestInterceptor != null) {
                    return owner.requestInterceptor.handleRequest(url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else if (owner.requestInterceptor != null) {
                return owner.requestInterceptor.handleRequest(url);
            } else if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return openExternal(url);
            }
        }
    }

    /**
     * Receives the URL and threat type of a Safe Browsing hit. It is expected to answer later
     * through handleSafeBrowsingResponse.
     */
    interface SafeBrowsingListener {
        void onSafeBrowsingHit(String url, int threatType);
    }

    /**
     * Chrome client that adds the geolocation prompt, database quota growth, progress forwarding
     * and optional fullscreen video on top of Cordova's client.
     */
    final class CordovaChromeClient extends SystemWebChromeClient {
        private KonyCordovaWeb owner;

        private AlertDialog permissionDialog = null;
        /**
         * Set as the activity's back-key callback while a fullscreen custom view is up, and
         * cleared again in onHideCustomView.
         */
        private Function customViewHideAction = new HideCustomViewFunction(this);

        public CordovaChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
            owner = KonyCordovaWeb.this;
        }

        /**
         * Gets the 'Loading' progress that is shown when playing a video in HTML5
         *
         * @return View Returns a Progress Spinner
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getVideoLoadingProgressView() {
            // Created lazily on first request and kept on the owner, so every video reuses one
            // indeterminate large spinner.
            if (owner.videoLoadingView == null) {
                owner.videoLoadingView = new ProgressBar(owner.context, null, android.R.attr.progressBarStyleLarge);
                ((ProgressBar) owner.videoLoadingView).setIndeterminate(true);
                owner.videoLoadingView.setVisibility(View.VISIBLE);
            }

            return owner.videoLoadingView;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater updater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, updater);

            // Grants the full estimated size, so a database grows as far as the page estimates it
            // needs.
            updater.updateQuota(estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();

            // Cancels the prompt if it is still open, then forgets it so a stale dialog is not
            // cancelled twice.
            if (permissionDialog != null) {
                permissionDialog.cancel();
                permissionDialog = null;
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) {
                return;
            }

            final GeolocationPromptHandler handler = new GeolocationPromptHandler(origin, callback);

            AlertDialog.Builder alertDialog;
            int alertDialogDark;
            // The themed dialog is used only when both the target SDK and the device are API 22 or
            // higher. getIdentifier returns 0 when the style is missing, which falls back to the
            // plain builder.
            if (KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                alertDialogDark = owner.context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", owner.context.getPackageName());
            } else {
                alertDialogDark = 0;
            }

            if (alertDialogDark != 0) {
                alertDialog = new AlertDialog.Builder(owner.context, alertDialogDark);
            } else {
                alertDialog = new AlertDialog.Builder(owner.context);
            }

            alertDialog.setTitle("Location");

            LinearLayout layout;
            if (KonyMain.getActivityContext() == null) {
                layout = null;
            } else {
                layout = new LinearLayout(KonyMain.getActivityContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(layoutParams);

                TextView tvLocation = new TextView(owner.context);
                tvLocation.setText(origin + " wants to know your location");

                CheckBox cbRemember = new CheckBox(KonyMain.getActivityContext());
                cbRemember.setText(" Remember Preference");
                cbRemember.setOnCheckedChangeListener(handler);

                layout.addView(tvLocation);
                layout.addView(cbRemember);
            }

            alertDialog.setView(layout);
            alertDialog.setPositiveButton("Show Location", handler);
            alertDialog.setNegativeButton("Decline", handler);
            alertDialog.setOnCancelListener(handler);

            // The dialog is kept so onGeolocationPermissionsHidePrompt can cancel it.
            permissionDialog = alertDialog.create();
            permissionDialog.show();
        }

        @Override
        public void onHideCustomView() {
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().setBackKeyCallback((Function) null);
            }

            if (owner.customViewCallback != null) {
                FrameLayout decor = ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView());
                decor.removeView(owner.customViewContainer);
                owner.customViewCallback.onCustomViewHidden();
                owner.customViewCallback = null;
                owner.customViewContainer = null;
            }

            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Forwards the 0 to 100 percentage to the progress listener before Cordova's handling.
            if (owner.progressListener != null) {
                owner.progressListener.onProgressChanged(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (!owner.customViewFullscreen) {
                super.onShowCustomView(view, callback);
            } else if (view != null && KonyMain.getActivityContext() != null) {
                if (owner.customViewCallback != null) {
                    ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).removeView(owner.customViewContainer);
                    owner.customViewCallback.onCustomViewHidden();
                }

                KonyMain.getActivityContext().setBackKeyCallback(customViewHideAction);
                owner.customViewContainer = new FrameLayout(owner.context);
                owner.customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                owner.customViewContainer.setBackgroundColor(Color.BLACK);
                owner.customViewContainer.setClickable(true);
                owner.customViewContainer.addView(view);
                owner.customViewCallback = callback;
                // Height is fixed to the display height in pixels when shown. resizeCustomView
                // reapplies it later, for example after the display changes.
                int height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;

                FrameLayout.LayoutParams fullView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                FrameLayout decor = ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView());
                decor.addView(owner.customViewContainer, fullView);
            }
        }

        /**
         * One handler is created per prompt. It remembers the checkbox state so the button answer
         * can carry it.
         */
        final class GeolocationPromptHandler implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
            private GeolocationPermissions.Callback permissionCallback;
            private String origin;
            private boolean rememberChoice = false;

            public GeolocationPromptHandler(String origin, GeolocationPermissions.Callback permissionCallback) {
                this.origin = origin;
                this.permissionCallback = permissionCallback;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                this.rememberChoice = isChecked;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling denies without remembering, whatever the checkbox shows.
                this.permissionCallback.invoke(this.origin, false, false);
            }

            @Override
            public void onClick(DialogInterface dialog, int button) {
                // The positive button grants access. Any other button denies it. Both pass on the
                // checkbox state as the retain flag.
                if (button == AlertDialog.BUTTON_POSITIVE) {
                    this.permissionCallback.invoke(this.origin, true, rememberChoice);
                } else {
                    this.permissionCallback.invoke(this.origin, false, rememberChoice);
                }
            }
        }
    }

    /**
     * Receives each progress value reported by the chrome client.
     */
    interface ProgressListener {
        void onProgressChanged(int progress);
    }

    /**
     * The web client sends true from onPageStarted, and false from onPageFinished and
     * onReceivedError.
     */
    interface PageLoadListener {
        void onPageLoadResult(boolean isLoading); // true when a page starts, false when it finished or failed
    }

    /**
     * Returning true means the URL was handled and the WebView must not load it.
     */
    interface RequestInterceptor {
        boolean handleRequest(String url);
    }

    /**
     * Steps run in order. The settings come first, then both clients sharing one engine, then
     * Cordova plugin initialisation. Zoom is switched on and then turned off again by
     * setZoomEnabled(false), so it ends disabled. The hybrid bridge is added only when the app
     * mode is not 1 and hybridId is non-zero.
     */
    KonyCordovaWeb(Context context, int hybridId) {
        super(context);
        this.context = context;
        this.wrapperLayout = new LinearLayout(context);

        wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if(KonyMain.getAppMode() != 1 && hybridId != 0){
            this.addJavascriptInterface(new KonyHybridJSInterface(hybridId), "androidhybrid");
        }

        // One engine is shared by the chrome client, the web client and the CordovaWebViewImpl
        // below.
        final SystemWebViewEngine engine = new SystemWebViewEngine(this);
        setWebChromeClient(new CordovaChromeClient(engine));

        WebSettings settings = this.getSettings();

        // The setting is invoked by reflection, and any failure is only logged at level 2, so the
        // view still works without DOM storage.
        try {
            Method toExecute = settings.getClass().getMethod("setDomStorageEnabled", boolean.class);
            toExecute.invoke(settings, true);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", Log.getStackTraceString(e));
        }
        settings = this.getSettings();

        try {
            // Database storage uses the app's private "database" directory. As above, a failure is
            // logged and construction continues.
            String databasePath = this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

            Method methodSetDatabasePath = settings.getClass().getMethod("setDatabasePath", String.class);
            methodSetDatabasePath.invoke(settings, databasePath);

            Method methodSetDatabaseEnabled = settings.getClass().getMethod("setDatabaseEnabled", boolean.class);
            methodSetDatabaseEnabled.invoke(settings, true);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", Log.getStackTraceString(e));
        }
        setWebViewClient(new CordovaWebClient(engine));
        // Creates the cookie sync manager singleton for this context before any page loads.
        CookieSyncManager.createInstance(this.context);

        setZoomEnabled(false);

        // This line is added to initialize cordova plugins
        final CordovaWebViewImpl cordovaWebViewImpl = new CordovaWebViewImpl(engine);

        final ConfigXmlParser parser = new ConfigXmlParser();

        // Reads the Cordova configuration from the activity's resources, giving the plugin entries
        // and preferences passed to init.
        parser.parse(KonyMain.getActivityContext());

        // The interface is static, so it is created once from the first activity context and
        // shared by every later instance.
        if (cordovaInterface == null) {
            cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActivityContext());
        }

        if (cordovaInterface != null) {
            cordovaWebViewImpl.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        }
    }

    public static CordovaInterface cordovaInterface;

    private void loadConfiguredUrl() {
        if (clearOnLoad) {
            this.clearView();
        }

        if (url != null) {
            StringBuffer loadUrl = new StringBuffer();
            URI uri = null;

            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URISyntaxException: " + e.getMessage());
            }

            if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
                String baseUrl = null;

                if (KonyMain.getAppType() == 3) {
                    baseUrl = "file:///" + RuntimeState.getInstance().getRootDirectory() + "/cordova/www/";
                    loadUrl.append(baseUrl);
                } else if (!url.startsWith("file:///")) {
                    baseUrl = "file:///android_asset/www/";
                    loadUrl.append(baseUrl);
                }

                loadUrl.append(url);
            } else {
                loadUrl.append(url);

                if (urlParams != null && urlParams.size() > 0) {
                    // Uses & when the URL already has a query, otherwise ?. Hashtable iteration
                    // order is unspecified, so the parameter order can vary.
                    loadUrl.append(url.indexOf('?') >= 0 ? '&' : '?');

                    for (Iterator<String> i = urlParams.keySet().iterator(); i.hasNext(); ) {
                        String key = i.next();
                        loadUrl.append(key + "=");
                        // Only values are percent-encoded; keys are appended as given.
                        loadUrl.append(Uri.encode(urlParams.get(key)));

                        if (i.hasNext()) {
                            loadUrl.append('&');
                        }
                    }
                }
            }

            loadUrl(loadUrl.toString());
            setVisibility(View.VISIBLE);
        }
    }

    final void setZoomEnabled(boolean enabled) {
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setSupportZoom(enabled);
    }

    final void setTelephoneEnabled(boolean enabled) {
        telephoneEnabled = enabled;
    }

    final void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

    /**
     * Default size comes from the BrowserWidth and BrowserHeight configuration keys.
     */
    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("BrowserWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return ConfigReader.getLong("BrowserHeight");
    }

    final void setPageLoadListener(PageLoadListener listener) {
        pageLoadListener = listener;
    }

    final void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public final synchronized void setSafeBrowsingListener(SafeBrowsingListener listener) {
        safeBrowsingListener = listener;
    }

    final void setRequestInterceptor(RequestInterceptor interceptor) {
        requestInterceptor = interceptor;
    }

    /**
     * Gives the interceptor a chance to claim the URL, and returns false when none is set.
     */
    boolean handleRequest(String url) {
        KonyApplication.getLogger().log(0, "KonyCordovaWeb", "handleRequest " + url);

        if (requestInterceptor != null) {
            return requestInterceptor.handleRequest(url);
        } else {
            return false;
        }
    }

    /**
     * Pushes the current back and forward state at once, so a newly set listener does not wait for
     * the next navigation.
     */
    @Override
    public final void setStateListener(StateListener listener) {
        this.stateListener = listener;

        if (stateListener != null) {
            stateListener.updateState(BrowserSafetyHelper.CAN_GO_FORWARD, canGoForward());
            stateListener.updateState(BrowserSafetyHelper.CAN_GO_BACK, canGoBack());
        }
    }

    /**
     * Must be called before evaluateScript results are expected. The interface becomes visible to
     * page script on the next page load.
     */
    final void registerEvalCallbackBridge() {
        this.addJavascriptInterface(new EvalCallbackBridge(), "evalJsInterfaceCallback");
    }

    final void setLoadWithOverviewMode2(boolean enabled) {
        // Both zoom setters return silently when the stored SDK version is below 7.
        if (KonyMain.mSDKVersion < 7) {
            return;
        }

        getSettings().setLoadWithOverviewMode(enabled);
    }

    final void setZoomDensity(int density) {
        if (KonyMain.mSDKVersion < 7) {
            return;
        }

        WebSettings settings = this.getSettings();

        // Maps 0 to FAR, 1 to MEDIUM and 2 to CLOSE. Any other value leaves the zoom density
        // unchanged.
        switch (density) {
            case 0: {
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            }

            case 1: {
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            }

            case 2: {
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            }
        }
    }

    /**
     * A null URL hides the view and returns early. Otherwise the view is optionally cleared, a
     * LoadHtmlTask for the URL is posted 10 ms later, and the view is made visible at once.
     */
    final void loadUrlAsync(final String url) {
        if (url == null) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            if (clearOnLoad) {
                this.clearView();
            }

            this.postDelayed(new LoadHtmlTask(this, url), 10);
        }

        setVisibility(View.VISIBLE);
    }

    final void setVisibilityAll(int visibility) {
        setVisibility(visibility);
        wrapperLayout.setVisibility(visibility);
    }

    final void setCustomViewFullscreen(boolean enabled) {
        customViewFullscreen = enabled;
    }

    final void setUseWideViewport(boolean value) {
        getSettings().setUseWideViewPort(value);
    }

    final void setClearOnLoad(Boolean value) {
        clearOnLoad = value;
    }

    /**
     * Adds the margin offsets into the caller's array in place, so the caller sees the adjusted
     * values. For example, insets {10, 0, 10, 0} with offsets {2, 0, 0, 0} become {12, 0, 10, 0}
     * before being applied to the wrapper.
     */
    final void applyMargins(int[] insets) {
        for (int i = 0; i < 4; i++) {
            insets[i] += marginOffsets[i];
        }

        LayoutUtils.applyMargins(insets, wrapperLayout, wrapperParams);
    }

    /**
     * Also changes the caller's array in place. The summed values are then applied as left, top,
     * right and bottom padding of the WebView itself.
     */
    final void applyPadding(int[] insets) {
        for (int i = 0; i < 4; i++) {
            insets[i] += paddingOffsets[i];
        }

        setPadding(insets[0], insets[1], insets[2], insets[3]);
    }

    /**
     * Queued Safe Browsing responses are dropped without an answer, and the listener is detached
     * first. The view's DestroyTask is posted on the current thread's looper rather than run
     * inline. layoutDone is reset so a later first load lays out again, and the back-key callback
     * is cleared.
     */
    final void cleanup() {
        safeBrowsingResponses.clear();
        setSafeBrowsingListener(null);

        cleanedUp = true;
        new Handler().postDelayed(new DestroyTask(this), 0);

        layoutDone = false;
        progressListener = null;

        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setBackKeyCallback((Function) null);
        }
    }

    @Override
    public void evaluateJavascript(String javascript, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(javascript, resultCallback);
    }

    /**
     * Later calls return early. This flag is separate from initializeOnce's, so calling both loads
     * the page twice.
     */
    final void attachToLayout() {
        if (attached) {
            return;
        }

        wrapperLayout.setLayoutParams(wrapperParams);
        wrapperLayout.addView(this, webParams);
        loadUrlByMode();
        attached = true;
    }

    final View getWrapperView() {
        return wrapperLayout;
    }

    final void setUrlParams(Hashtable<String, String> param) {
        this.urlParams = param;
    }

    private boolean initialized = false;

    final void initializeOnce() {
        if (initialized) {
            return;
        }

        loadUrlByMode();
        initialized = true;
    }

    /**
     * POST mode builds a body such as a=1&b=x%20y, encodes it as UTF-8 and posts it to url as
     * given, without the relative-path resolution of loadConfiguredUrl. If the stored SDK version
     * is 4 or lower, or the reflective postUrl call fails, it falls back to a GET load.
     */
    final void loadUrlByMode() {
        if (loadMode == MODE_POST) {
            StringBuilder sb = new StringBuilder();
            Enumeration<String> keys;

            if (urlParams != null && urlParams.size() > 0) {
                keys = urlParams.keys();

                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    String value = urlParams.get(key).toString();
                    sb.append(key.toString() + "=" + Uri.encode(value));

                    if (keys.hasMoreElements()) {
                        sb.append("&");
                    }
                }
            }

            byte[] data = EncodingUtils.getBytes(sb.toString(), "UTF-8");

            if (KonyMain.mSDKVersion > 4) {
                try {
                    Method postUrl = this.getClass().getMethod("postUrl", String.class, byte[].class);
                    postUrl.invoke(this, url, data);
                } catch (Exception e) {
                    loadConfiguredUrl();
                }
            } else {
                loadConfiguredUrl();
            }
        } else {
            loadConfiguredUrl();
        }
    }

    /**
     * A non-negative height also turns on touch interception. A RelayoutTask is posted so the new
     * size is applied after this call returns.
     */
    final void setHeight(int height) {
        fixedHeight = height;
        wrapperParams.height = height;
        this.post(new RelayoutTask(this));
    }

    final void setWidth(int width) {
        wrapperParams.width = width;
    }

    /**
     * A width of 0 with a weight lets the parent LinearLayout share out the spare width.
     */
    final void setWeight(float weight) {
        wrapperParams.width = 0;
        wrapperParams.weight = weight;
    }

    /**
     * Fills the parent in both directions, and turns on touch interception so vertical drags
     * scroll the page instead of an outer container.
     */
    final void setMatchParent() {
        wrapperParams.height = LayoutParams.MATCH_PARENT;
        webParams.height = LayoutParams.MATCH_PARENT;
        initTouchSlop();
    }

    /**
     * Only stores the URL; loading waits for loadUrlByMode or loadUrlAsync. Depending on
     * JsApiConfig.jsMode, it then calls ScreenHelper.update or CookieManager2.update.
     */
    final void setURL(String url) {
        this.url = url;

        if (JsApiConfig.jsMode) {
            ScreenHelper.update();
        } else {
            CookieManager2.update();
        }
    }

    final void initTouchSlop() {
        touchInterceptEnabled = true;
        // The slop is the minimum vertical travel before onInterceptTouchEvent claims a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); // Scaled logical pixels - density independent
    }

    /**
     * Reapplies the current display height to the fullscreen container, and does nothing when
     * fullscreen is off or no custom view is showing.
     */
    public final void resizeCustomView() {
        if (customViewFullscreen && customViewContainer != null) {
            ViewGroup.LayoutParams layoutParams = customViewContainer.getLayoutParams();
            layoutParams.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            customViewContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The custom logic runs when a fixed height is set (fixedHeight >= 0) or initTouchSlop
        // enabled it. Otherwise, plain WebView handling applies.
        if (fixedHeight < 0 && !touchInterceptEnabled) { // Choose to scroll the outer parent when fixed height
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        float yPos = ev.getY();
        float xPos = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Casting to int truncates fractions. For example, a move from (100, 100) to (104,
                // 130) gives xDiff 4 and yDiff 30, which is intercepted when the slop is below 30.
                // A move to (140, 110) gives xDiff 40 and yDiff 10, so the parent may take the
                // gesture.
                int yDiff = (int) Math.abs(yPos - touchDownY);
                int xDiff = (int) Math.abs(xPos - touchDownX);

                if (xDiff > yDiff) {
                    // If scrolled along x-axis, better to scroll outer parent
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if (yDiff > touchSlop) { // Intercept when scrolled along y-axis by minimum amount
                    return true;
                }

                break;

            case MotionEvent.ACTION_DOWN: {
                // The down position is the reference point for every later ACTION_MOVE until the
                // next touch starts.
                touchDownY = yPos;
                touchDownX = xPos;
                // Do not allow any parent to intercept touch event
                ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /* Tap/Click/Select - Typing support */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested after every touch action, once super has handled the event. Super's
        // result is returned unchanged.
        boolean retval = super.onTouchEvent(event);
        this.requestFocus();
        return retval;
    }
}
