package com.wellato.binary.utility;

import com.solvavo.android.KonyApplication;

/**
 * The blob job logger, writing through the runtime's logger under the BINARY tag.
 */
class BinaryLogger {

	static void logDebug(String msg) {
		KonyApplication.getLogger().log(0, OnDemandUtilityConstants.TAG, msg);
	}

	static void logInfo(String msg) {
		KonyApplication.getLogger().log(1, OnDemandUtilityConstants.TAG, msg);
	}

	static void logError(String msg) {
		KonyApplication.getLogger().log(2, OnDemandUtilityConstants.TAG, msg);
	}

	static void logWarning(String msg) {
		KonyApplication.getLogger().log(3, OnDemandUtilityConstants.TAG, msg);
	}
}
