/*
 * Empties UI caches, pending blur and image work, dialog and widget registries, and several
 * service and JS state registries, then passes the runtime restart to RestartRuntimeRunnable.
 */
package com.solvavo.android;

import com.solvavo.api.ApiRegistry;
import com.solvavo.api.ui.BlurRegistry;
import com.solvavo.api.ui.DialogRegistry;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LoadingIndicator;
import com.solvavo.api.ui.ViewCache;
import com.solvavo.api.ui.WidgetPool;
import com.solvavo.api.ui.WidgetTracker;
import com.solvavo.gcm.PushRegistrar;
import com.solvavo.js.api.JsStateRegistry;

import app.segment.MvcUtils;

// Clears the runtime state, then recreates the JS context on the main handler.
final class ShutdownRunnable implements Runnable {
	@Override
	public final void run() {
		BlurRegistry.clear();
		BlurRegistry.clearPending();
		ViewCache.clear();
		LoadingIndicator.reset();
		DialogRegistry.clear();
		ImageWidget.clearCache();
		ImageWidget.clearPending();
		DrawableSource.clearCache();
		WidgetPool.getInstance().cleanup();
		WidgetTracker.getInstance().cleanup();
		KonyMain.releaseResources();
		ApiRegistry.reset();
		MvcUtils.reset();
		PushRegistrar.reset();
		ResetHelper.reset();
		
		RuntimeState.cache.clear();
		JsStateRegistry.reset();
		
		// Posted instead of run directly, so the restart runs as its own message on the main
		// handler after this method returns and after messages already due in that queue.
		KonyMain.getMainHandler().post(new RestartRuntimeRunnable(this));
	}
}
