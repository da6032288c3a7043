/*
 * Creates the file's metadata record with a JSON POST to "<url>/objects/File" and passes what the
 * chunk upload needs on to the output context. execute unpacks the upload parameters, fires the
 * UploadStarted progress callback and posts the metadata as the JSON body. The response handler
 * copies metadata, headers, options, file map, callback and this URL (as "commitUrl") to the
 * output. It then reads "file_id" and "upload_template" from the reply, builds the upload URL and
 * ends the task only when the opstatus is valid.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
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

//This task creates a file metadata record on the server

public final class FileMetadataCreatorTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, Object> options = null;
    private BinaryCallback binaryCallback = null;
    private String bodyString = null;
    private HashMap<String, Object> fileMap = null;

    private void unpackInputContext() {
        //unpack input context

        url = inputContext.get("url").toString() + "/objects/File";

        Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
        Map uploadHeaders = (Map) uploadParams.get("headers");
        headers = ConversionUtils.getStringHashMapFromMap(uploadHeaders);
        // These headers are output for the chunk uploads, and ChunkUploaderTask removes this
        // Content-Type again.
        headers.put("Content-Type", "application/json");
        headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));

        // Values become strings before they are serialized, so a metadata map such as {file_name:
        // a.txt} is sent as {"file_name":"a.txt"}.
        metadata = ConversionUtils.getStringHashMapFromMap((Map) uploadParams.get("metadata"));
        Gson gson = new Gson();
        bodyString = gson.toJson(metadata);

        if (inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }

        // "uploadParams" must hold "headers" and "metadata"; a missing map throws during unpacking
        // and becomes 6006 with no file id.
        fileMap = ConversionUtils.getHashMapFromMap((Map) uploadParams.get("file"));
        options = ConversionUtils.getHashMapFromMap((Map) inputContext.get("options"));
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            // UploadStarted fires only after unpacking succeeds and before the request is sent.
            CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadStarted, null);
            KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON,
                    bodyString, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
                raiseError(e);
            } else {
                BinaryDataException exception = new BinaryDataException(6006,
                        "Upload error", e, null);
                CallbackUtility.executeFailureCallback(binaryCallback, exception, "Unexpected exception");
                raiseError(exception);
            }

        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap input, NetworkException exception) {
        if (exception != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in MetadataCreatorTask");
            raiseError(exception); //return failure if exception
        } else {
            // The output is filled before the reply is parsed, so the opstatus failure path passes
            // these values to the failure callback.
            outputContext.put("metadata", metadata);
            outputContext.put("commitUrl", url);
            outputContext.put("headers", headers);
            outputContext.put("options", options);
            outputContext.put("file", fileMap);
            if (binaryCallback != null)
                outputContext.put("Callback", binaryCallback);
            KNYHttpResponse httpResponse = (KNYHttpResponse) input.get("httpResponse");
            String returnedString = new String(httpResponse.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> jsonMap;
            try {
                // A body that cannot be parsed, or an empty one that yields a null map, throws
                // here and is reported as 6006.
                jsonMap = (HashMap<String, Object>) gson.fromJson(returnedString, HashMap.class);
                outputContext.put("file_id", jsonMap.get("file_id"));
            } catch (Exception e) {
                BinaryDataException error = new BinaryDataException(6006, "Upload error", e, null);
                CallbackUtility.executeFailureCallback(binaryCallback, error, "Error in MetadataCreatorTask");
                raiseError(error);
                return;
            }
            // A failure to build the upload URL is reported through the callback and the task
            // fails without going on to the opstatus check.
            try {
                // A missing "file_id" or "upload_template" throws on toString and is handled by
                // the catch below; the resulting "url" is the value ChunkUploaderTask reads as its
                // upload URL.
                String templateUrl = ResponseParser.extractFileOperationUrl(jsonMap.get("upload_template").toString(), url,jsonMap.get("file_id").toString());
                outputContext.put("url", templateUrl);
            }
            catch (Exception e){
                CallbackUtility.executeFailureCallback(binaryCallback, e, "Failure callback not defined");
                raiseError(e);
                return;
            }
            // The opstatus is checked only after the upload URL has been built, so a reply with an
            // invalid opstatus but a usable template still puts "url" and "file_id" into the
            // output before failing with 6003.
            boolean opStatus = ResponseParser.isValidOpStatus(jsonMap);

            if (opStatus) {

                setState(TaskState.Ended);

            } else {
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }

}
