/*
 * Uploads one chunk of a file, or of a raw byte array, as a multipart POST and passes the offset
 * of the next chunk on to whatever runs after it. execute first unpacks the input context, which
 * reads the chunk bytes and works out the chunk sequence number and whether this chunk is the
 * last. It then appends the query parameters, builds a body with a single part and posts it with
 * this task as the network callback. onNetworkResponseReceived reads the fields that unpacking
 * set, fills the output context, checks the opstatus in the JSON reply, and then either reports
 * progress and ends the task or fails it.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//This is Task which attempts to upload a single chunk of data (1 MB unless the options give another chunk size)

public class ChunkUploaderTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, Object> metadata = null;
    private HashMap<String, Object> options = null;
    private HashMap<String, Object> fileMap = null;
    private int byteOffset = 0;

    /**
     * The default of 1048576 bytes (1 MiB) is always replaced by the "chunkSize" option during
     * unpacking, so the options map must contain that key.
     */
    private int chunkSize = 1048576;
    private byte[] dataBytes = null;
    private BinaryCallback binaryCallback = null;
    private boolean isLastChunk = false;
    private int chunkId = 0;
    private String fileId = null;
    private int bytesUploadedTillNow;
    private int totalFileSize;

    /**
     * Any missing key among "url", "headers", "metadata", "file_id", "options" and "file" throws
     * here; execute wraps that as a 6006 upload error.
     */
    private void unpackInputContext() throws IOException {

        //unpack input context
        url = inputContext.get("url").toString();
        Map uploadHeaders = (Map) inputContext.get("headers");
        headers = ConversionUtils.getStringHashMapFromMap(uploadHeaders);
        // FileMetadataCreatorTask puts a JSON Content-Type into these headers, so removing it
        // leaves the multipart type requested at the POST as the only content type.
        headers.remove("Content-Type");
        metadata = ConversionUtils.getHashMapFromMap((Map) inputContext.get("metadata"));
        fileId = inputContext.get("file_id").toString();
        // file_id is copied into metadata because modifyUrlForCurrentChunk reads it from there.
        metadata.put("file_id", fileId);
        options = ConversionUtils.getHashMapFromMap((Map) inputContext.get("options"));
        fileMap = ConversionUtils.getHashMapFromMap((Map) inputContext.get("file"));

        if (inputContext.containsKey("Callback"))
            binaryCallback = (BinaryCallback) inputContext.get("Callback");

        // Without "bytesOffset" the offset stays 0, so the first chunk is read.
        if (inputContext.containsKey("bytesOffset"))
            byteOffset = Integer.parseInt(inputContext.get("bytesOffset").toString());


        chunkSize = Integer.parseInt(options.get("chunkSize").toString());

        // The sequence number is 1-based; with a chunk size of 1048576, offset 0 gives 1 and
        // offset 2097152 gives 3.
        chunkId = (byteOffset / chunkSize) + 1;

        if (fileMap.containsKey("filePath")) { //file path is given. read contents of chunk from the file
            final RandomAccessFile file = new RandomAccessFile(fileMap.get("filePath").toString(), "r");
            try {
                totalFileSize = (int) file.length();
                // In this branch the whole file is read from its start whatever the offset is, and
                // byteOffset is not advanced, so the output "bytesOffset" equals the input value.
                if (totalFileSize <= chunkSize) { //whole file fits in a single chunk, read it at once
                    dataBytes = new byte[totalFileSize];
                    file.readFully(dataBytes);
                    isLastChunk = true; //single chunk
                } else {
                    // With 2500000 bytes in total and an offset of 2097152, this reads
                    // min(1048576, 402848), which is 402848 bytes.
                    int numBytesToRead = Math.min(chunkSize, totalFileSize - byteOffset);
                    dataBytes = new byte[numBytesToRead];
                    file.seek(byteOffset);
                    file.read(dataBytes, 0, numBytesToRead);
                    // This is the last chunk once offset plus chunk size reaches the total;
                    // 2097152 + 1048576 is at least 2500000, so it is true, and an exact multiple
                    // such as 1048576 + 1048576 against 2097152 is also last.
                    isLastChunk = (((byteOffset + chunkSize) < totalFileSize)) ? false : true;
                    byteOffset += numBytesToRead;
                }
            } finally {
                file.close();
            }
        } else { //upload is from raw bytes. read chunk from raw bytes
            // When no "filePath" is given, the file map must hold "rawBytes", otherwise the length
            // read throws.
            byte[] rawBytes = (byte[]) fileMap.get("rawBytes");
            totalFileSize = rawBytes.length;
            int numBytesToRead = Math.min(chunkSize, totalFileSize - byteOffset);
            dataBytes = new byte[numBytesToRead];
            // Copies the range from offset up to offset plus the bytes to read, using the same
            // size and last-chunk rule as the file branch.
            dataBytes = Arrays.copyOfRange(rawBytes, byteOffset, byteOffset + numBytesToRead);
            isLastChunk = (((byteOffset + chunkSize) < totalFileSize)) ? false : true;
            byteOffset += numBytesToRead;
        }

    }

    /**
     * Must run after unpackInputContext, because it needs file_id in metadata and the computed
     * chunkId; file_id and chunk_sequence are always added, and the other two only when metadata
     * holds them.
     */
    private void modifyUrlForCurrentChunk() {
        //Append additional query params like file namespace and security keys
        //1. file_id 2. chunk_sequence 3. file_namespace 4. security_key

        url = QueryParamUtils.appendKeyValuePairToUrl(url, "file_id", metadata.get("file_id").toString());
        url = QueryParamUtils.appendKeyValuePairToUrl(url, "chunk_sequence", String.valueOf(chunkId));

        //check if optional parameters are defined, and if yes, add them to query params
        if (metadata.containsKey("file_namespace"))
            url = QueryParamUtils.appendKeyValuePairToUrl(url, "file_namespace", metadata.get("file_namespace").toString());
        if (metadata.containsKey("security_key"))
            url = QueryParamUtils.appendKeyValuePairToUrl(url, "security_key", metadata.get("security_key").toString());

    }

    @Override
    public void execute() {
        try {
            unpackInputContext();

            modifyUrlForCurrentChunk();

            // The body takes the form {"parts": [part]}, where the single part pairs metadata
            // "file_name" with the chunk bytes under the name "data"; metadata must therefore
            // contain "file_name".
            Map<String, List<Map<String, Object>>> body = new HashMap<String, List<Map<String, Object>>>();
            List<Map<String, Object>> partsList = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();

            Pair<String, Object> filename_data = new Pair<String, Object>(metadata.get("file_name").toString(), dataBytes);

            Map<String, Object> part = new LinkedHashMap<String, Object>(3);
            part.put("Content-Type", "application/octet-stream");
            part.put("partContent", filename_data);
            part.put("name", "data");

            parts.add(part);

            partsList.addAll(parts);
            body.put("parts", partsList);

            // The reply arrives in onNetworkResponseReceived, and the task's state is not changed
            // until then.
            KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeMultipart,
                    body, this, CommonUtils.getNetworkOptions(inputContext));

        } catch (Exception e) {
            // A BinaryDataException is reported unchanged; any other exception becomes code 6006
            // carrying fileId, which is null if unpacking failed before "file_id" was read.
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
                raiseError(e);
            } else {
                BinaryDataException exception = new BinaryDataException(6006,
                        "Upload error", e, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, exception, "Unexpected exception");
                raiseError(exception);
            }

        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap input, NetworkException exception) {
        // A network exception goes straight to the failure callback and raiseError, and the output
        // context is left unfilled.
        if (exception != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in MetadataCreatorTask");
            raiseError(exception); //return failure if exception
        } else {
            // The output context is filled before the opstatus check, so the failure path below
            // passes these same values to the failure callback.
            outputContext.put("isLastChunk", isLastChunk);
            outputContext.put("bytesOffset", byteOffset); //update bytesOffset for the next chunk
            // The commit URL is passed through unchanged from the input for the task that commits
            // the upload.
            outputContext.put("commitUrl", inputContext.get("commitUrl")); //url to commit metadata while committing
            outputContext.put("file_id", fileId);
            KNYHttpResponse httpResponse = (KNYHttpResponse) input.get("httpResponse");
            String stringResponse = new String(httpResponse.getBody());

            Gson gson = new Gson();
            HashMap<String, Object> jsonMap = null;
            try {
                jsonMap = gson.fromJson(stringResponse, HashMap.class);
            } catch (JsonSyntaxException e) {
                // A body that is not a JSON object fails the opstatus check below.
            }
            boolean opStatus = ResponseParser.isValidOpStatus(jsonMap);

            if (opStatus) {
                // The count is this chunk's length plus all earlier full chunks; for chunkId 3
                // holding 402848 bytes, 402848 + 2 * 1048576 gives 2500000, the whole file.
                bytesUploadedTillNow = (dataBytes.length + ((chunkId - 1) * chunkSize));
                Map<String, Object> progressArgs = new HashMap<>();
                progressArgs.put("chunkSize", chunkSize);
                progressArgs.put("chunkId", chunkId);
                progressArgs.put("bytesUploadedTillNow", bytesUploadedTillNow);
                progressArgs.put("totalBytesToUpload", totalFileSize);
                progressArgs.put("isLastChunk", isLastChunk);

                // UploadInProgress fires for every successful chunk, and UploadEnded follows it
                // only for the last chunk, before the task ends.
                CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadInProgress, progressArgs);

                if (isLastChunk)
                    CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadEnded, null);

                setState(TaskState.Ended);

            } else {
                // Failure is signalled with the output context rather than an exception, and the
                // task itself fails with code 6003.
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }

}
