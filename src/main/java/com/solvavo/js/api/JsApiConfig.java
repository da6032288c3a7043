package com.solvavo.js.api;

/** Settings of the script API that other parts read. */
public final class JsApiConfig {
	/**
	 * Chooses what a web view's setURL does with cookies: ScreenHelper.update() when set,
	 * CookieManager2.update() (the runtime's requests' cookies into the web views) when not.
	 * Nothing sets it.
	 */
	public static boolean jsMode;
}
