package com.solvavo.api.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.solvavo.android.KonyMain;

import app.segment.RuntimePermissions;

/**
 * The answer to the camera permission a page's file chooser asked for: the chooser opens, with
 * the camera among its choices when the permission was granted.
 */
final class CameraPermissionCallback implements RuntimePermissions.PermissionCallback {
	private KonyWeb.ChromeClient client;
	private Intent chooser;
	private Intent capture;

	CameraPermissionCallback(KonyWeb.ChromeClient client, Intent chooser, Intent capture) {
		this.client = client;
		this.chooser = chooser;
		this.capture = capture;
	}

	@Override
	public final void onPermissionResult(int permissionResult) {
		// 50002: granted
		if (permissionResult == 50002) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {capture});
		}
		KonyMain.launchActivity(chooser, client.getWebView().activityResultListener);
	}
}
