package app.segment;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The cookie handler of the HttpURLConnection requests. All requests share one cookie store, so a
 * cookie a server sets is sent back on the later requests it applies to; update() and
 * applyCookies() share it with the web views.
 */
public final class CookieManager2 extends CookieManager {
	private static final CookieStore store = new CookieManager().getCookieStore();

	public CookieManager2(CookieStore store, CookiePolicy policy) {
		super(store, policy);
	}

	/** The store that keeps the cookies for url. */
	public static CookieStore getCookieStore(String url) {
		return store;
	}

	/**
	 * The request sets its own Cookie header: the web views' cookies for uri join the store, so
	 * that the request also carries the session they hold.
	 */
	public static void applyCookies(URI uri) {
		String cookies = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
		if (cookies == null) {
			return;
		}
		for (String pair : cookies.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				HttpCookie cookie = new HttpCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				cookie.setPath("/");
				cookie.setVersion(0);
				store.add(uri, cookie);
			}
		}
	}

	/** A web view is about to load: it gets the cookies the requests have received. */
	public static void update() {
		android.webkit.CookieManager web = android.webkit.CookieManager.getInstance();
		for (URI uri : store.getURIs()) {
			for (HttpCookie cookie : store.get(uri)) {
				web.setCookie(uri.toString(), cookie.toString());
			}
		}
	}
}
