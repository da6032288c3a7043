package com.solvavo.api.ui;

/** Loads the HTML that loadUrlAfterLayout was given, unless the web view was cleaned up first. */
final class UrlLoader implements Runnable {
	private KonyWeb web;
	private String html;

	UrlLoader(KonyWeb web, String html) {
		this.web = web;
		this.html = html;
	}

	@Override
	public final void run() {
		if (!web.destroyed) {
			web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}
}
