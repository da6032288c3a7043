package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.Map;

public class CallbackUtility {

	/**
	 * A Map is passed as it is; an exception becomes {errorCode, errorMessage[, context]}, the code
	 * being that of a BinaryDataException or NetworkException. Without a callback only the warning
	 * is logged.
	 */
	public static void executeFailureCallback(BinaryCallback callback, Object error, String warnIfNoCallback) {
		if (callback == null) {
			BinaryLogger.logWarning(warnIfNoCallback);
			return;
		}
		Map<String, Object> details;
		if (error instanceof Map) {
			details = (Map<String, Object>) error;
		} else {
			details = new HashMap<String, Object>();
			if (error instanceof BinaryDataException) {
				details.put("errorCode", ((BinaryDataException) error).getErrorCode());
				if (((BinaryDataException) error).getContext() != null) {
					details.put("context", ((BinaryDataException) error).getContext());
				}
			} else if (error instanceof NetworkException) {
				details.put("errorCode", ((NetworkException) error).getErrorCode());
			}
			details.put("errorMessage", error instanceof Throwable ? ((Throwable) error).getMessage() : String.valueOf(error));
		}
		callback.execute(CallbackType.Failure, details);
	}

	/**
	 * The callback gets args (or an empty map) with the stage under "operationState".
	 */
	public static void executeProgressCallback(BinaryCallback callback, OperationState state, Map<String, Object> args) {
		if (callback == null) {
			return;
		}
		Map<String, Object> details = args != null ? new HashMap<String, Object>(args) : new HashMap<String, Object>();
		details.put("operationState", state);
		callback.execute(CallbackType.Progress, details);
	}
}
