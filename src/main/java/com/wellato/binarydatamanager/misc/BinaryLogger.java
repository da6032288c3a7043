package com.wellato.binarydatamanager.misc;

import com.solvavo.android.KonyApplication;

/**
 * The binary data manager's logger, writing through the runtime's logger.
 */
public class BinaryLogger {

	private static final String TAG = "BinaryDataManager";

	public static void logInfo(String msg) {
		KonyApplication.getLogger().log(1, TAG, msg);
	}

	public static void logError(String msg) {
		KonyApplication.getLogger().log(2, TAG, msg);
	}

	public static void logWarning(String msg) {
		KonyApplication.getLogger().log(3, TAG, msg);
	}
}
