/*
 * Commits an uploaded file by sending its metadata as JSON in a PUT to commitUrl, with file_id as
 * a query parameter. It then reports the result both to the caller's BinaryCallback and to the
 * task's listeners. execute builds and starts the request, and the network layer answers through
 * onNetworkResponseReceived with either a response or an exception. On each failure path the
 * failure callback runs before raiseError, and on success the Success callback runs before
 * setState(Ended), so the caller hears before the listeners do.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

//This task commits the uploaded file: a PUT of its metadata to commitUrl with the file_id

public final class UploadCommitterTask extends Task implements INetworkCallback {

    private BinaryCallback binaryCallback = null;
    private String fileId = null;

    @Override
    public void execute() {
        try {
            // Read first so that a failure later in this block can still reach the caller's
            // callback.
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
            // A missing file_id throws here, and the catch turns that into error 6006 with a null
            // context.
            fileId = inputContext.get("file_id").toString();
            HashMap<String, String> query = new HashMap<String, String>();
            query.put("file_id", fileId);
            HashMap<String, String> headers = ConversionUtils.getStringHashMapFromMap((Map) inputContext.get("headers"));
            // Headers are optional; without them only Content-Type is sent. The helper returns a
            // copy, so adding Content-Type leaves the input's headers map unchanged.
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put("Content-Type", "application/json");
            // Gson turns a missing metadata value into the JSON text null.
            String body = new Gson().toJson(inputContext.get("metadata"));
            KNYNetworkUtility.PUT(inputContext.get("commitUrl").toString(), query, headers,
                    KNYRequestContentType.KNYRequestContentTypeJSON, body, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            BinaryDataException exception = new BinaryDataException(6006, "Upload error", e, fileId);
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Unexpected exception");
            raiseError(exception);
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap input, NetworkException exception) {
        if (exception != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in UploadCommitterTask");
            raiseError(exception);
            return;
        }
        KNYHttpResponse httpResponse = (KNYHttpResponse) input.get("httpResponse");
        HashMap<String, Object> jsonMap;
        try {
            // The body is decoded with the platform's default charset. A body that Gson cannot
            // read as a map is reported as error 6006.
            jsonMap = new Gson().fromJson(new String(httpResponse.getBody()), HashMap.class);
        } catch (Exception e) {
            BinaryDataException error = new BinaryDataException(6006, "Upload error", e, fileId);
            CallbackUtility.executeFailureCallback(binaryCallback, error, "Error in UploadCommitterTask");
            raiseError(error);
            return;
        }
        // Null values from the response are dropped. file_id is then set from the request,
        // replacing any file_id the response carried.
        ConversionUtils.copyDataToOtherMapWithNullValueCleanup(jsonMap, outputContext);
        outputContext.put("file_id", fileId);
        if (ResponseParser.isValidOpStatus(jsonMap)) {
            if (binaryCallback != null) {
                binaryCallback.execute(CallbackType.Success, outputContext);
            }
            setState(TaskState.Ended);
        } else {
            // On a rejected opstatus the failure callback gets the whole cleaned response map
            // rather than an error object, and the task errors with code 6003.
            CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
            raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", fileId));
        }
    }
}
