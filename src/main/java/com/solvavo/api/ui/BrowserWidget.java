package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.segment.CommonUtil;

/**
 * The plain browser widget, new kony.ui.Browser(props): a KonyWeb. Properties: url (loaded by
 * mode: 1 GET, 2 POST with queryParams as its body), queryParams, requestHeaders, htmlString,
 * enableZoom, telLinksEnabled, showProgress (the loading screen while a page starts), height (dp),
 * isVisible. Events: onPageStarted and onPageFinished (also after a failed load) with the widget,
 * onProgressChanged with the progress, onSafeBrowsingHit with the widget, the url and the threat
 * type, and handleRequest(widget, url), whose true answer keeps the web view from loading url.
 */
public final class BrowserWidget extends LuaWidget implements KonyWeb.PageCallback, KonyWeb.RequestHandler,
		KonyCordovaWeb.ProgressListener, KonyCordovaWeb.SafeBrowsingListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Browser", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new BrowserWidget(props);
		}
	};

	KonyWeb webView;

	public BrowserWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (webView == null) {
			webView = new KonyWeb(KonyMain.getActivityContext(), 0);
			webView.setPageListener(this);
			webView.setRequestHandler(this);
			webView.setProgressListener(this);
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			webView.attachContainer();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return webView.getContainerLayout();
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
		} else if ("mode".equals(key) && value instanceof Number) {
			webView.setMode(((Number) value).intValue());
		} else if ("queryParams".equals(key)) {
			webView.setQueryParams(value instanceof LuaTable ? ((LuaTable) value).map : null);
		} else if ("requestHeaders".equals(key)) {
			webView.setRequestHeaders(value instanceof LuaTable ? ((LuaTable) value).map : null);
		} else if ("htmlString".equals(key)) {
			webView.loadUrlAfterLayout(value instanceof String ? (String) value : null);
		} else if ("enableZoom".equals(key)) {
			webView.setZoomControls(Boolean.TRUE.equals(CommonUtil.toBoolean(value)));
		} else if ("telLinksEnabled".equals(key)) {
			webView.setTelLinksEnabled(!Boolean.FALSE.equals(CommonUtil.toBoolean(value)));
		} else if ("showProgress".equals(key)) {
			webView.setShowProgressOnStart(!Boolean.FALSE.equals(CommonUtil.toBoolean(value)));
		} else if (WebWidget.SAFE_BROWSING_CALLBACK.equals(key)) {
			// without the event a hit shows the platform's warning
			webView.setSafeBrowsingHitListener(value instanceof Function ? this : null);
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			webView.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			webView.setVisibilityState(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onPageResult(boolean success, LuaTable error) {
		KonyScripts.callFunction(getTable(WebWidget.PAGE_LOAD_FINISH_CALLBACK), this);
	}

	@Override
	public void onPageStarted(String url) {
		KonyScripts.callFunction(getTable(WebWidget.PAGE_LOAD_START_CALLBACK), this);
	}

	@Override
	public void onUrlFinished(String url) {
		// onPageFinished comes from the page listener, also after a failed load
	}

	@Override
	public boolean handleUrl(String url) {
		return WebWidget.handleRequest(this, url);
	}

	@Override
	public void onProgressChanged(int progress) {
		KonyScripts.callFunction(getTable("onProgressChanged"), (double) progress);
	}

	@Override
	public void onSafeBrowsingHit(String url, int threatType) {
		KonyScripts.callFunction(getTable(WebWidget.SAFE_BROWSING_CALLBACK), this, url, (double) threatType);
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
