package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * Told of an upload handler task's progress; name is the task's name and context the "Context"
 * map of its input.
 */
public interface IBinaryUploadCallbacks {

	void onBytesUploadStarted(String name, HashMap context);

	void onBytesUploadCompleted(String name, String responseBody, HashMap context);

	void onUploadFailure(String name, BinaryDataException exception, KNYHttpResponse response, HashMap context);
}
