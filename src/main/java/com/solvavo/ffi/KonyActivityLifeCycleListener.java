package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/** Receives the runtime activity's lifecycle callbacks through ActivityLifeCycleDispatcher. */
public interface KonyActivityLifeCycleListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();
}
