package com.solvavo.api.ui;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.concurrent.Semaphore;

import app.segment.CommonUtil;
import app.segment.ContentHolder;

/**
 * The browser widget: a KonyCordovaWeb (a web view with Cordova's plugins). Properties: url
 * (relative ones from assets/www), htmlString (shown as the page), enableZoom, showProgress (the
 * form's progress indicator while a page loads), height (dp), isVisible. Events: onPageStarted
 * and onPageFinished (also after a failed load) with the widget, onProgressChanged with the
 * progress, onSafeBrowsingHit with the widget, the url and the threat type, which the script
 * answers with setSafeBrowsingResponse, and handleRequest(widget, url), whose true answer keeps the
 * web view from loading url (without it, pages load as the web view decides). Its methods are
 * CordovaWebWidgetLibrary's, bound at the same script path.
 */
public final class WebWidget extends LuaWidget implements KonyCordovaWeb.RequestInterceptor {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.CordovaWebWidget", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new WebWidget(props);
		}
	};

	static final String PAGE_LOAD_START_CALLBACK = "onPageStarted";
	static final String PAGE_LOAD_FINISH_CALLBACK = "onPageFinished";
	static final String SAFE_BROWSING_CALLBACK = "onSafeBrowsingHit";

	KonyCordovaWeb webView;
	Object progressCallback = LuaNil.nil;
	boolean progressEnabled = true;

	/**
	 * A script run in the page: the lock a caller that waits for it waits on, its result, and the
	 * callback that gets the result otherwise.
	 */
	static class WebEvaluateHandler {
		final WebWidget widget;
		Object callback;
		String result;
		final Semaphore lock = new Semaphore(0);

		WebEvaluateHandler(WebWidget widget, Object callback) {
			this.widget = widget;
			this.callback = callback;
		}
	}

	/** The same, for a script run through the page's eval bridge (before evaluateJavascript, API 19). */
	static final class WebCallbackHandler extends WebEvaluateHandler {
		WebCallbackHandler(WebWidget widget, Object callback) {
			super(widget, callback);
		}
	}

	public WebWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (webView == null) {
			webView = new KonyCordovaWeb(KonyMain.getActivityContext(), 0);
			webView.setPageLoadListener(new ProgressVisibilityNotifier(this));
			webView.setProgressListener(new ProgressCodeNotifier(this));
			webView.setSafeBrowsingListener(new WebMessageSender(this));
			if (KonyMain.mSDKVersion < 19) {
				webView.registerEvalCallbackBridge();
			}
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			webView.attachToLayout();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return webView.getWrapperView();
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (webView != null) {
			apply(key, value);
		}
	}

	private void apply(Object key, Object value) {
		if ("url".equals(key)) {
			webView.setURL(value instanceof String ? (String) value : null);
			if (widgetState == KONY_WIDGET_RESTORE) {
				webView.loadUrlByMode();
			}
		} else if ("htmlString".equals(key)) {
			webView.loadUrlAsync(value instanceof String ? (String) value : null);
		} else if ("enableZoom".equals(key)) {
			webView.setZoomEnabled(Boolean.TRUE.equals(CommonUtil.toBoolean(value)));
		} else if ("showProgress".equals(key)) {
			progressEnabled = !Boolean.FALSE.equals(CommonUtil.toBoolean(value));
			webView.setProgressEnabled(progressEnabled);
		} else if ("handleRequest".equals(key)) {
			webView.setRequestInterceptor(value instanceof Function ? this : null);
		} else if ("onProgressChanged".equals(key)) {
			progressCallback = value != null ? value : LuaNil.nil;
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			webView.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			webView.setVisibilityAll(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean handleRequest(String url) {
		return handleRequest(this, url);
	}

	/** The script's handleRequest(widget, url), called at once: true keeps the web view from loading url. */
	static boolean handleRequest(LuaWidget widget, String url) {
		Object[] answer = KonyScripts.callFunction(widget.getTable("handleRequest"), widget, url);
		return answer != null && answer.length > 0 && Boolean.TRUE.equals(answer[0]);
	}

	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	public void handleGoForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView != null && webView.canGoForward();
	}

	public void clearHistory() {
		KonyMain.runOnMainThread(new HistoryClearTask(this));
	}

	/**
	 * Shows data (a string, or RawBytes) as the page; options {mimeType (text/html), encoding
	 * (UTF-8), baseURL}. Bytes go as base64.
	 */
	public void loadData(Object data, LuaTable options) {
		if (webView == null) {
			return;
		}
		String mimeType = (String) CommonUtil.valueOrDefault(options != null ? options.getTable("mimeType") : null, 2, "text/html");
		String encoding = (String) CommonUtil.valueOrDefault(options != null ? options.getTable("encoding") : null, 2, "UTF-8");
		String baseUrl = (String) CommonUtil.convertType(options != null ? options.getTable("baseURL") : null, 2);
		String text = data instanceof String ? (String) data : null;
		if (data instanceof ContentHolder) {
			Object raw = ((ContentHolder) data).getData();
			text = raw instanceof byte[] ? Base64.encodeToString((byte[]) raw, Base64.NO_WRAP) : ((ContentHolder) data).readText();
			encoding = raw instanceof byte[] ? "base64" : encoding;
		}
		KonyMain.runOnMainThread(new LoadDataTask(webView, baseUrl, text, mimeType, encoding));
	}

	/**
	 * The script's value in the page (as JSON text), once the page has given it. The page answers
	 * on the UI thread, so a caller on that thread (where the app's script runs) can't wait for it:
	 * there it is an error, and evaluateJavaScriptAsync is the call to use.
	 */
	public Object evaluateJavaScript(String script) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new LuaError("evaluateJavaScript can't wait for the page on the UI thread: use evaluateJavaScriptAsync", 11001);
		}
		WebEvaluateHandler holder;
		if (KonyMain.mSDKVersion < 19) {
			holder = new WebCallbackHandler(this, null);
			KonyMain.postToUiThread(new JsCallbackTask((WebCallbackHandler) holder, script));
		} else {
			holder = new WebEvaluateHandler(this, null);
			KonyMain.postToUiThread(new JsEvaluateTask(holder, script));
		}
		holder.lock.acquireUninterruptibly();
		return holder.result;
	}

	/** callback(value) with the script's value in the page (as JSON text). */
	public void evaluateJavaScriptAsync(String script, Object callback) {
		if (KonyMain.mSDKVersion < 19) {
			KonyMain.runOnMainThread(new JsCallbackRelayTask(new WebCallbackHandler(this, callback), script));
		} else {
			KonyMain.runOnMainThread(new JsEvaluateNoResultTask(new WebEvaluateHandler(this, callback), script));
		}
	}

	void sendResult(String result, Object callback) {
		KonyScripts.callFunction(callback, result);
	}

	/** The answer to onSafeBrowsingHit for url: 0 show the warning, 1 proceed, 2 back to safety. */
	public void setSafeBrowsingResponse(String url, int action, Boolean report) {
		if (webView != null) {
			webView.handleSafeBrowsingResponse(url, action, report);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (webView != null) {
			webView.cleanup();
			webView = null;
		}
	}
}
