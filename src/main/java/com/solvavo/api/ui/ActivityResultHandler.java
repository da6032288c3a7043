package com.solvavo.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The result of the file chooser a page opened (KonyMain.launchActivity): the files picked, or
 * the camera's picture when the chooser returned none; nothing when cancelled.
 */
final class ActivityResultHandler implements KonyWeb.ActivityLauncher {
	private KonyWeb web;

	ActivityResultHandler(KonyWeb web) {
		this.web = web;
	}

	@Override
	public final void launch(Intent data, int resultCode) {
		if (web.fileChooserCallback == null) {
			return;
		}
		Uri[] files = null;
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.getClipData() != null) {
				files = new Uri[data.getClipData().getItemCount()];
				for (int i = 0; i < files.length; i++) {
					files[i] = data.getClipData().getItemAt(i).getUri();
				}
			} else if (data != null && data.getData() != null) {
				files = new Uri[] {data.getData()};
			} else if (web.captureUri != null) {
				files = new Uri[] {web.captureUri};
			}
		}
		web.fileChooserCallback.onReceiveValue(files);
		web.fileChooserCallback = null;
	}
}
