/*
 * Tests the script browser widgets against Robolectric's WebView shadow, which runs no page. Most
 * tests build a widget through script, then act as the page: they arm the shadow's page-load
 * callbacks, call the WebViewClient by hand, or answer a stored script-run callback. Results are
 * read back from script arrays that handlers push to and join, so the order of callbacks is
 * checked as one string. Some tests change process-wide state, the SDK version field and the
 * WebView shadow class, and the SDK field is restored in a finally block.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.js.api.CordovaWebWidgetLibrary;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The browser widget from script. Robolectric's WebView runs no page: it reports page loads (when
 * asked to) and keeps the callback of a script run, which the tests answer for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebWidgetTest {

	/** A browser the script makes and shows on a form; its web view. */
	private static KonyCordovaWeb browser(String id, String props) throws Exception {
		// The runtime is launched first so the form can be shown; id becomes a global widget
		// variable and a form named id + "Form", so it must be a valid script identifier and
		// unique within a test.
		TestRuntime.launch();
		// props is spliced in right after the id property, so it must be empty or start with a
		// comma, as in ", onPageStarted: ...".
		TestRuntime.eval("var " + id + " = new kony.ui.CordovaWebWidget({id: '" + id + "'" + props + "}); var " + id
				+ "Form = new kony.ui.Form({id: '" + id + "Form'}); " + id + "Form.add(" + id + "); " + id + "Form.show()");
		// Evaluating the id returns the Java widget, and its webView field is the view that every
		// shadow call in these tests acts on.
		return ((WebWidget) TestRuntime.eval(id)).webView;
	}

	/**
	 * A main-frame GET request with no redirect or gesture, passed straight into client callbacks;
	 * its header map is null.
	 */
	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	@Test
	public void pagesLoadWithStartAndFinishReachingTheScript() throws Exception {
		// onProgressChanged gets the progress number rather than the widget, so loadLog mixes
		// numbers and strings.
		KonyCordovaWeb web = browser("brLoad", ", onPageStarted: function(w) { loadLog.push('start ' + w.id); },"
				+ " onPageFinished: function(w) { loadLog.push('finish ' + w.id); }, onProgressChanged: function(p) { loadLog.push(p); }");
		// Declared after the widget is built: the handlers read loadLog only when they fire, which
		// happens after this line.
		TestRuntime.eval("var loadLog = []");
		// Arms the shadow so the next loadUrl fires started, progress and finished callbacks;
		// without it the url would be recorded but no handler would run.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		TestRuntime.eval("brLoad.url = 'page.html'");
		// a relative url is a page of the app's www folder
		assertEquals("file:///android_asset/www/page.html", shadowOf(web).getLastLoadedUrl());
		// The progress of 10 arrives before the start handler, then 40, 80 and 100, then finish,
		// which is the sequence the shadow plays for a successful load.
		assertEquals("10,start brLoad,40,80,100,finish brLoad", TestRuntime.eval("loadLog.join()"));

		// Disarms the simulated callbacks so the html and data loads below run no handlers and
		// leave loadLog as checked.
		shadowOf(web).performNoPageLoadClientCallbacks();
		TestRuntime.eval("brLoad.htmlString = '<p>Hello</p>'");
		// The html load is read only after the main looper has run for 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("<p>Hello</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Passing a mimeType option goes through plain loadData, so it is read from a different
		// shadow record than the html string.
		TestRuntime.eval("brLoad.loadData('plain', {mimeType: 'text/plain'})");
		assertEquals("text/plain", shadowOf(web).getLastLoadData().mimeType);
	}

	@Test
	public void pageRequestsReachTheScriptsHandleRequest() throws Exception {
		KonyCordovaWeb web = browser("brReq", ", handleRequest: function(w, url) { reqLog.push(w.id + ' ' + url); return false; }");
		TestRuntime.eval("var reqLog = []");
		// The override result is whatever the script's handleRequest returned, false here, and the
		// handler gets the widget and the full url.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18431/KonyCall?x=1"));
		assertEquals("brReq http://127.0.0.1:18431/KonyCall?x=1", TestRuntime.eval("reqLog.join()"));
	}

	@Test
	public void plainBrowserLoadsItsUrlAndHandsItsPageToTheScript() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var brLog = []; var brPlain = new kony.ui.Browser({id: 'brPlain', url: 'http://127.0.0.1:18431/echo/page',"
				+ " onPageStarted: function(w) { brLog.push('start ' + w.id); }, onPageFinished: function(w) { brLog.push('finish ' + w.id); },"
				+ " handleRequest: function(w, url) { brLog.push(w.id + ' ' + url); return true; }});"
				+ " var brPlainForm = new kony.ui.Form({id: 'brPlainForm'}); brPlainForm.add(brPlain); brPlainForm.show()");
		// The plain browser is a BrowserWidget whose view is a KonyWeb, so the helper, which casts
		// to WebWidget, is not used.
		KonyWeb web = ((BrowserWidget) TestRuntime.eval("brPlain")).webView;
		assertEquals("http://127.0.0.1:18431/echo/page", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client callbacks are called by hand instead of arming the shadow, so each script
		// handler fires exactly once.
		client.onPageStarted(web, "http://127.0.0.1:18431/echo/page", null);
		client.onPageFinished(web, "http://127.0.0.1:18431/echo/page");
		// handleRequest returns true in this widget, and the override result follows it.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18431/KonyCall?x=1"));
		assertEquals("start brPlain,finish brPlain,brPlain http://127.0.0.1:18431/KonyCall?x=1", TestRuntime.eval("brLog.join()"));
	}

	@Test
	public void scriptRunInThePageGivesItsValue() throws Exception {
		final KonyCordovaWeb web = browser("brEval", "");
		// The asynchronous call only records the script and its callback on the shadow; nothing
		// reaches script until the test answers.
		TestRuntime.eval("var evalOut; brEval.evaluateJavaScriptAsync('6 * 7', function(v) { evalOut = v; })");
		assertEquals("6 * 7", shadowOf(web).getLastEvaluatedJavascript());
		// The page's answer is the string "42", and it reaches script unchanged as a string.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
		// The script callback runs only once pending runtime work is idled.
		TestRuntime.idle();
		assertEquals("42", TestRuntime.eval("evalOut"));

		// the synchronous call waits for the page, which answers on the UI thread: from another thread
		final Object[] out = new Object[1];
		// The synchronous library call waits for the page, so it runs on its own thread while the
		// test thread keeps the UI looper turning.
		final WebWidget widget = (WebWidget) TestRuntime.eval("brEval");
		Thread caller = new Thread() {
			public void run() {
				out[0] = new CordovaWebWidgetLibrary().execute(7, new Object[] {widget, "document.title"})[0];
			}
		};
		caller.start();
		// Spins the looper until the waiting call has handed its script to the web view; answering
		// earlier would answer the previous callback.
		while (!"document.title".equals(shadowOf(web).getLastEvaluatedJavascript())) {
			TestRuntime.idle();
		}
		// The value keeps its JSON quotes: the synchronous path returns exactly what the web view
		// passed in.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Title\"");
		// The timeout lets a call that never returns fail the assertion instead of hanging the
		// test.
		caller.join(5000);
		assertEquals("\"Title\"", out[0]);
		// the script itself runs on the UI thread, where it can't wait
		assertEquals(11001.0, TestRuntime.eval("var evalCode; try { brEval.evaluateJavaScript('1') } catch (e) { evalCode = e.code } evalCode"));
	}

	@Test
	public void belowApi19ScriptsRunThroughTheEvalBridge() throws Exception {
		// mSDKVersion is a static field; set to 18 it makes script runs go through loadUrl and a
		// JavaScript interface, as the url checked below shows.
		KonyMain.mSDKVersion = 18;
		try {
			KonyCordovaWeb web = browser("brOld", "");
			// The script holds quotes and a newline so the escaping inside the eval wrapper is
			// checked.
			TestRuntime.eval("var oldOut; brOld.evaluateJavaScriptAsync('say(\"hi\")\\n', function(v) { oldOut = v; })");
			// The script is wrapped in eval of an escaped string literal, and its result goes to
			// setReturnValue with the id 1 that the answer below quotes back.
			assertEquals("javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval(\"say(\\\"hi\\\")\\n\"))",
					shadowOf(web).getLastLoadedUrl());
			((KonyCordovaWeb.EvalCallbackBridge) shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback")).setReturnValue("1", "hi");
			TestRuntime.idle();
			assertEquals("hi", TestRuntime.eval("oldOut"));
		} finally {
			// Restored in finally because the static field outlives this test and would change
			// later ones.
			KonyMain.mSDKVersion = android.os.Build.VERSION.SDK_INT;
		}
	}

	@Test
	public void historyGoesBackAndForwardAndIsCleared() throws Exception {
		KonyCordovaWeb web = browser("brNav", "");
		ShadowWebView shadow = shadowOf(web);
		// Two entries with b.html current, so going back is possible and going forward is not.
		shadow.pushEntryToHistory("file:///android_asset/www/a.html");
		shadow.pushEntryToHistory("file:///android_asset/www/b.html");
		assertEquals("true false", TestRuntime.eval("brNav.canGoBack() + ' ' + brNav.canGoForward()"));
		TestRuntime.eval("brNav.goBack()");
		assertEquals("false true", TestRuntime.eval("brNav.canGoBack() + ' ' + brNav.canGoForward()"));
		TestRuntime.eval("brNav.goForward()");
		assertEquals("true false", TestRuntime.eval("brNav.canGoBack() + ' ' + brNav.canGoForward()"));
		TestRuntime.eval("brNav.clearHistory()");
		// clearHistory is checked both on the shadow and through the script's canGoBack.
		assertTrue(shadow.wasClearHistoryCalled());
		assertEquals(false, TestRuntime.eval("brNav.canGoBack()"));
	}

	/** The device's WebView provider for safe browsing: it takes the allow list and starts at once. */
	@Implements(WebView.class)
	public static class SafeBrowsingWebView extends ShadowWebView {
		/**
		 * Set by the stubbed whitelist call and read by the test; being static, it keeps the last
		 * list across tests.
		 */
		static List<String> allowed;

		@Implementation
		protected static void setSafeBrowsingWhitelist(List<String> hosts, ValueCallback<Boolean> callback) {
			allowed = hosts;
			callback.onReceiveValue(true);
		}

		@Implementation
		protected static void startSafeBrowsing(Context context, ValueCallback<Boolean> callback) {
			callback.onReceiveValue(true);
		}

		@Implementation
		protected static Uri getSafeBrowsingPrivacyPolicyUrl() {
			// A fixed URL that reaches script as privacyPolicyUrl.
			return Uri.parse("https://policy.test/safe-browsing");
		}
	}

	@Test
	@Config(shadows = SafeBrowsingWebView.class)
	public void safeBrowsingSettingsAndHitsReachTheWebViews() throws Exception {
		// The hit handler answers with the url, action 1 and whether the threat is 2; the hit
		// below reports threat 2, so the third argument is true.
		KonyCordovaWeb web = browser("brSafe", ", onSafeBrowsingHit: function(w, url, threat) { w.setSafeBrowsingResponse(url, 1, threat == 2); }");
		TestRuntime.eval("var safeLog = []; kony.ui.BrowserSettings.setSafeBrowsingWhitelist(['example.test'], function(ok) { safeLog.push('list ' + ok); });"
				+ " kony.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback(function(on) { safeLog.push('started ' + on); })");
		// The stubs answer at once, so the log follows call order: the list result, then the start
		// result.
		assertEquals("list true,started true", TestRuntime.eval("safeLog.join()"));
		assertEquals("[example.test]", String.valueOf(SafeBrowsingWebView.allowed));
		assertEquals("https://policy.test/safe-browsing", TestRuntime.eval("kony.ui.BrowserSettings.getSafeBrowsingInfo().privacyPolicyUrl"));
		// Setting the whitelist without a callback raises 11001.
		assertEquals(11001.0, TestRuntime.eval("var safeCode; try { kony.ui.BrowserSettings.setSafeBrowsingWhitelist(['a']) } catch (e) { safeCode = e.code } safeCode"));

		final List<String> answers = new ArrayList<String>();
		// Records which of the three answers the widget chose, with its report flag.
		SafeBrowsingResponse response = new SafeBrowsingResponse() {
			public void showInterstitial(boolean report) { answers.add("interstitial " + report); }
			public void proceed(boolean report) { answers.add("proceed " + report); }
			public void backToSafety(boolean report) { answers.add("back " + report); }
		};
		// The script's answer is given after the hit returns, which is why the runtime is idled
		// before reading it.
		shadowOf(web).getWebViewClient().onSafeBrowsingHit(web, request("https://bad.test/"), 2, response);
		TestRuntime.idle();
		// Action 1 with true gives proceed with report true.
		assertEquals("[proceed true]", answers.toString());
		// the answer takes four arguments
		assertEquals(11001.0, TestRuntime.eval("var hitCode; try { brSafe.setSafeBrowsingResponse('https://bad.test/', 1) } catch (e) { hitCode = e.code } hitCode"));
	}

	@Test
	public void mainFrameErrorIsReportedOnce() throws Exception {
		// Built directly from the launched runtime with no script widget, so only the Java page
		// listener sees the error.
		KonyWeb web = new KonyWeb(TestRuntime.launch(), 0);
		final List<Object> results = new ArrayList<Object>();
		// Collects the errorCode of every result the listener gets.
		web.setPageListener(new KonyWeb.PageCallback() {
			public void onPageResult(boolean ok, LuaTable error) {
				results.add(error.getTable("errorCode"));
			}
		});
		// A connection error on the main frame; a single entry of 1001 shows the code is mapped
		// and reported once.
		shadowOf(web).getWebViewClient().onReceivedError(web, request("http://127.0.0.1:9/"), new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
			public CharSequence getDescription() { return "refused"; }
		});
		assertEquals("[1001]", results.toString());
	}
}
