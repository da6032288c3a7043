package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/** The platform's answer to a safe browsing allow list, handed to a KonyWeb.WhitelistCallback. */
final class WhitelistAdapter implements ValueCallback<Boolean> {
	private KonyWeb.WhitelistCallback callback;

	WhitelistAdapter(KonyWeb.WhitelistCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onReceiveValue(Boolean success) {
		callback.onWhitelistResult(success);
	}
}
