package com.solvavo.api;

import android.os.Build;

/** Facts about the operating system that the runtime reports, e.g. in its User-Agent. */
public final class OSLib {

	/** [0] is the Android version, e.g. "15". */
	public Object[] getOsInfo() {
		return new Object[] {Build.VERSION.RELEASE};
	}
}
