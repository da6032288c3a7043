package com.solvavo.api.ui;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.List;
import java.util.Vector;

/**
 * Safe browsing of the app's web views (kony.ui.BrowserSettings), over the platform's calls that
 * KonyWeb wraps (O_MR1 and later; earlier the callbacks are not called); the keys of a web view's
 * navigation state; and the result of a script run in a page.
 */
public final class BrowserSafetyHelper {
	/** Keys a web view reports its navigation state under (StateListener.updateState). */
	public static final String CAN_GO_FORWARD = "canGoForward";
	public static final String CAN_GO_BACK = "canGoBack";

	/** A script's value from a page as text (JSON for evaluateJavascript); null for undefined. */
	public interface JsResult {
		void onResult(String result);
	}

	/** The hosts skip safe browsing; callback(success) once the platform has taken the list. */
	public static void setSafeBrowsingWhitelist(List origins, final Function callback) {
		KonyWeb.whitelistSafeBrowsingUrls(new Vector(origins), new KonyWeb.WhitelistCallback() {
			@Override
			public void onWhitelistResult(Boolean success) {
				KonyScripts.callFunction(callback, success);
			}
		});
	}

	/** {privacyPolicyUrl}: the platform's safe browsing privacy policy page. */
	public static Object getSafeBrowsingInfo() {
		LuaTable info = new LuaTable();
		info.setTable("privacyPolicyUrl", KonyWeb.getPrivacyPolicyUrl());
		return info;
	}

	/** Starts safe browsing; callback(enabled) once it is ready. */
	public static void setOnSafeBrowsingInitializedCallback(final Function callback) {
		KonyWeb.setSafeBrowsingListener(new KonyWeb.SafeBrowsingCallback() {
			@Override
			public void onSafeBrowsingDecision(boolean safe) {
				KonyScripts.callFunction(callback, safe);
			}
		});
	}
}
