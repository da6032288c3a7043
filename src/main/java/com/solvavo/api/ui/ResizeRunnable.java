package com.solvavo.api.ui;

/** Asks the web view for a layout pass for its new height. */
final class ResizeRunnable implements Runnable {
	private KonyWeb web;

	ResizeRunnable(KonyWeb web) {
		this.web = web;
	}

	@Override
	public final void run() {
		web.requestLayout();
	}
}
