// Stand-in for React Native (its JavaScript engine is native code and can't run here).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
