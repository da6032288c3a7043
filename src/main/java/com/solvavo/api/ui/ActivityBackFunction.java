package com.solvavo.api.ui;

import com.solvavo.vm.Function;

/** The back key while a page's video is full screen: the chrome client hides it. */
final class ActivityBackFunction extends Function {
	private KonyWeb.ChromeClient client;

	ActivityBackFunction(KonyWeb.ChromeClient client) {
		this.client = client;
	}

	@Override
	public final Object[] execute(Object[] args) {
		client.onHideCustomView();
		return null;
	}
}
