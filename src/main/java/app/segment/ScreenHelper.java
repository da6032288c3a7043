package app.segment;

import android.webkit.CookieManager;

/**
 * What a web view's setURL does with cookies when JsApiConfig.jsMode is set: the web views'
 * cookies are written out to storage (the sync that the web views make CookieSyncManager's
 * instance for), so that they outlast the process. Otherwise CookieManager2.update() hands the
 * cookies of the runtime's requests to the web views.
 */
public final class ScreenHelper {
	public static void update() {
		CookieManager.getInstance().flush();
	}
}
