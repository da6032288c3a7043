package com.wellato.library;

import android.util.Log;

/**
 * Stand-in for the host program that loads the runtime as a library (library mode). That host is
 * not part of this project; its error report is logged.
 */
public final class KonyLibrary {
	public static void reportError(int errorCode, Exception ex) {
		Log.e("KonyLibrary", "error " + errorCode + ": " + ex.getMessage());
	}
}
