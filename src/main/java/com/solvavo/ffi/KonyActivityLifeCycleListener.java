package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the runtime activity's lifecycle callbacks through ActivityLifeCycleDispatcher. A
 * listener overrides the callbacks it needs (KonyReactContainer's three); the others do nothing.
 */
public abstract class KonyActivityLifeCycleListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
