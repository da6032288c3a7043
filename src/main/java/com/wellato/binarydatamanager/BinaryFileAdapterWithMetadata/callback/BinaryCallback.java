package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;

import java.util.Map;

/**
 * The caller's callback for a binary operation: success, failure or progress, with its details.
 */
public interface BinaryCallback {

	void execute(CallbackType callbackType, Map<String, Object> details);
}
