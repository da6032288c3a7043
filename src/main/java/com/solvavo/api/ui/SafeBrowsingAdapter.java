package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/** The platform's answer to starting safe browsing, handed to a KonyWeb.SafeBrowsingCallback. */
final class SafeBrowsingAdapter implements ValueCallback<Boolean> {
	private KonyWeb.SafeBrowsingCallback callback;

	SafeBrowsingAdapter(KonyWeb.SafeBrowsingCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onReceiveValue(Boolean enabled) {
		callback.onSafeBrowsingDecision(Boolean.TRUE.equals(enabled));
	}
}
