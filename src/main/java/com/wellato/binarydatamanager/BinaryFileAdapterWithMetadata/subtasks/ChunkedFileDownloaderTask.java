/*
 * Downloads the bytes of a single binary record with one GET request and writes them to a file
 * under the downloads folder next to the app's files directory. execute validates the query
 * result, builds the download URL from the record's template and sends the request with this task
 * as the callback. When the HTTP status is a success, the body is saved and the file path and name
 * go into the output context. Failures become BinaryDataException codes or the network exception
 * itself.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//This Task downloads the bytes of a binary record and saves them as a file in the app's downloads directory

public final class ChunkedFileDownloaderTask extends Task implements INetworkCallback {

    private String fileName = null;
    private String fileId;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, String> headers = null;
    private Context context = null;
    private String url = null;

    private void unpackInputContext() throws BinaryDataException {
        // The parent task's name serves as the file id, and it is used only in error objects.
        fileId = getParentTask().getName();
        ArrayList<Map<String, Object>> queryResult = (ArrayList<Map<String, Object>>) inputContext.get("records");

        // Exactly one record must match: none gives 5004 and more than one gives 5001; a missing
        // "records" list throws and is wrapped as 6002.
        if (queryResult.size() == 0) {
            throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ",fileId);
        } else if (queryResult.size() > 1) {
            throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ",fileId);
        }

        Map<String, Object> record = queryResult.get(0);
        fileName = record.get("file_name").toString();
        String serviceUrl = inputContext.get("url").toString();
        // The download URL is built from the record's "download_template", the service URL and the
        // file id.
        url = ResponseParser.extractFileOperationUrl(record.get("download_template").toString(), serviceUrl,fileId);
        context = (Context)inputContext.get("applicationContext");

        if(inputContext.containsKey("queryParamsForDownload"))
            queryParams = ConversionUtils.getStringHashMapFromMap((Map)inputContext.get("queryParamsForDownload"));
        if(queryParams == null)
            queryParams = new HashMap<String, String>();
        // Added after the caller's parameters, so it always overrides any "type" the caller
        // supplied.
        queryParams.put("type","bytes");
        // When no headers are given, null is passed to the GET.
        if(inputContext.containsKey("headers"))
            headers = ConversionUtils.getStringHashMapFromMap((Map)inputContext.get("headers"));
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            KNYNetworkUtility.GET(url, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        }
        catch (BinaryDataException bde){
            raiseError(bde);
        }
        catch (Exception e){
            raiseError(new BinaryDataException(6002, "Download operation of binary failed ", e,fileId));
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap input, NetworkException exception) {
        if (exception != null) {
            raiseError(exception); //return failure if exception
        } else {
            KNYHttpResponse httpResponse = (KNYHttpResponse) input.get("httpResponse");
            // This checks the HTTP status only; the body is not parsed for an opstatus.
            if (!ResponseParser.isHttpSuccess(httpResponse)){
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
            else {
                //store the file
                try {
                    byte[] chunkBytes = httpResponse.getBody();
                    String filePath = saveFile(chunkBytes);
                    outputContext.put("filePath", filePath);
                    outputContext.put("file_name", fileName);
                    setState(TaskState.Ended);
                } catch (IOException e) {
                    // Every IOException from saving, including a path that falls outside the
                    // downloads folder, becomes error 11001.
                    raiseError(new BinaryDataException(11001, "Chunk could not be saved", e, fileId));
                }
            }
        }
    }

    /**
     * Writes the whole body in a single call, after checking that the canonical target path stays
     * inside the downloads folder, so a "file_name" such as "../x" is rejected.
     */
    private String saveFile(byte[] data) throws IOException{
        //create new File
        String filePath = getFilePath();
        // The trailing separator stops a sibling folder such as "downloadsX" from passing the
        // prefix check.
        String baseDir = new File(String.format("%s/downloads/", context.getFilesDir().getParent())).getCanonicalPath() + File.separator;
        if (!new File(filePath).getCanonicalPath().startsWith(baseDir)) {
            throw new IOException("File name resolves outside the downloads directory");
        }
        FileOutputStream stream = new FileOutputStream(filePath);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }

        return filePath;
    }


    /**
     * Creates the downloads folder if it is missing and returns the folder path plus the file
     * name; if that file already exists, the name becomes "<millis>_report.pdf" for a name of
     * "report.pdf", and that new name is not checked again.
     */
    private String getFilePath(){


        String dirPath = String.format("%s/downloads/", context.getFilesDir().getParent());
        File directory = new File(dirPath);
        if(!directory.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            directory.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(dirPath).append(fileName);
        String filePath = sb.toString();
        File fileInDir = new File(filePath);
        boolean fileExists = fileInDir.exists();
        if(fileExists) {
            //a file with the same name exists, prefix the name with a timestamp
            sb.setLength(0);
            long currentTime = System.currentTimeMillis();
            sb.append(dirPath).append(currentTime).append("_").append(fileName);
            filePath = sb.toString();
        }
        return filePath;
    }


}
