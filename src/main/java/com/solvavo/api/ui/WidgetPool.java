package com.solvavo.api.ui;

/**
 * A pool of widgets kept for reuse, which the runtime cleans up when it restarts. No widget of
 * this runtime is pooled, so cleanup finds nothing to release.
 */
public final class WidgetPool {
	private static final WidgetPool instance = new WidgetPool();

	public static WidgetPool getInstance() {
		return instance;
	}

	public void cleanup() {
	}
}
