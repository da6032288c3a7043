/*
 * Uploads bytes, taken from the input context or read from a file, as a multipart POST whose URL,
 * headers and part layout come from a JSON redirection template. execute calls unpackInputContext,
 * fires the started callback, and lets parseTemplate validate the template and store its
 * "requestBody" text in uploadParameters. It then calls uploadToBackend, which turns that text
 * into parts. The outcome arrives in a network callback. That callback either reports completion
 * and sets the task to Ended, or goes through invokeFailureCallbackAndRaiseError, the same route
 * any earlier exception takes.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;
import android.util.Pair;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploadHandlerTask extends AbstractBackendUploadHandlerTask {

	private IBinaryUploadCallbacks binaryUploadCallbacks;
	/**
	 * Starts empty, since the context's headers are not read here; injected authorization and then
	 * template headers are added, with later values replacing earlier ones of the same name.
	 */
	private HashMap<String, String> headers = new HashMap<>();
	private String url, redirectionTemplate, uploadFileName;
	/**
	 * Placeholder values; parseTemplate merges its map in and adds the "requestBody" entry that
	 * uploadToBackend reads.
	 */
	private HashMap<String, Object> uploadParameters = new HashMap<>();
	private byte[] rawBytes;

	public MultipartUploadHandlerTask(String taskName) {
		super(taskName);
	}

	/**
	 * "fileName" is always the binary part's file name here, and directly supplied "rawBytes" take
	 * precedence over reading "FilePath".
	 */
	private void unpackInputContext() throws IOException {
		this.uploadParameters = new HashMap<>((Map) this.inputContext.get("uploadParams"));
		this.uploadFileName = (String) this.inputContext.get("fileName");
		if (this.inputContext.containsKey("rawBytes")) {
			this.rawBytes = (byte[]) this.inputContext.get("rawBytes");
		} else {
			String filePath = (String) this.inputContext.get("FilePath");
			File file = new File(filePath);
			FileInputStream inputStream = new FileInputStream(file);
			try {
				// The buffer is sized to the file length and filled by one read call.
				this.rawBytes = new byte[(int) file.length()];
				inputStream.read(this.rawBytes);
			} finally {
				inputStream.close();
			}
		}
		this.redirectionTemplate = (String) this.inputContext.get("redirectionTemplate");
		this.binaryUploadCallbacks = (IBinaryUploadCallbacks) this.inputContext.get("BinaryUploadCallbacks");
	}

	/**
	 * The template given must hold an "opstatus" of 0, an "httpStatusCode" of 309 and a
	 * "requestBody" object, and JSON errors become 6009. Unlike the byte upload, the processed
	 * template stays local and redirectionTemplate is left unchanged.
	 */
	@Override
	public void parseTemplate(String previousResponse, HashMap<String, Object> placeHolderValues) throws BinaryDataException {
		uploadParameters.putAll(placeHolderValues);
		// A missing "opstatus" or unparsable text gives Integer.MIN_VALUE, which fails with that
		// value as the code.
		int opstatus = getOpstatusFromResponseBody(previousResponse);
		if (opstatus != 0) {
			throw new BinaryDataException(opstatus, "Upload error", getName());
		}
		try {
			HashMap<String, String> populatedTemplate;
			populatedTemplate = TemplateUtil.populateJSONTemplate(previousResponse, placeHolderValues);
			String processedTemplate = populatedTemplate.get("processedTemplate").toString();
			JSONObject parsedJSONTemplate = new JSONObject(processedTemplate);
			int httpStatusCode = parsedJSONTemplate.optInt("httpStatusCode", Integer.MIN_VALUE);
			if (httpStatusCode != 309) {
				throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
			}
			BinaryLogger.logInfo("Updating the url");
			if (parsedJSONTemplate.has("endpointUrl")) {
				this.url = parsedJSONTemplate.getString("endpointUrl");
			} else {
				// Without "endpointUrl", the URL comes from the template plus the "options" map,
				// and authorization from those options is added to the headers.
				HashMap inputParams = (HashMap) getInputContext().get("options");
				this.url = CommonUtils.getEndPointURL(parsedJSONTemplate, inputParams);
				//Inject Authorization into headers
				this.headers = CommonUtils.injectKonyAuthorization(this.headers, inputParams);

			}
			BinaryLogger.logInfo("Updating the headers");
			Iterator<String> keys;
			// This local shadows the field; its entries are copied into this.headers.
			JSONObject headers = parsedJSONTemplate.optJSONObject("headers");
			if (headers != null) {
				keys = headers.keys();
				String key;
				while (keys.hasNext()) {
					key = keys.next();
					this.headers.put(key, headers.getString(key));
				}
			}
			// getJSONObject throws when "requestBody" is absent or not an object, ending in 6009;
			// the body is kept as text for uploadToBackend.
			String requestBody = parsedJSONTemplate.getJSONObject("requestBody").toString();
			uploadParameters.put("requestBody", requestBody);
		} catch (JSONException e) {
			throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", e, getName());
		}
	}

	/**
	 * Any parse failure maps to Integer.MIN_VALUE, which callers treat as a failing, non-zero
	 * status.
	 */
	private int getOpstatusFromResponseBody(String previousResponse) {
		BinaryLogger.logInfo("Attempting to extract opstatus");
		try {
			JSONObject parsedJsonObject = new JSONObject(previousResponse);
			int opstatus = parsedJsonObject.getInt("opstatus");
			return opstatus;
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * The LinkedHashMap keeps Content-Type, partContent and name in insertion order for the
	 * network layer.
	 */
	private LinkedHashMap<String, Object> getDataPart(String partContentData, String partName) {
		LinkedHashMap<String, Object> multipartData = new LinkedHashMap<>(3);
		multipartData.put("Content-Type", "application/json");
		multipartData.put("partContent", partContentData);
		multipartData.put("name", partName);
		return multipartData;
	}

	/**
	 * partContent is a Pair of file name and bytes, so the part can carry both.
	 */
	private LinkedHashMap<String, Object> getBinaryPart(String fileName, byte[] rawFileBytes, String partName) {
		Pair fileContent = new Pair<>(fileName, rawFileBytes);
		LinkedHashMap<String, Object> multipartData = new LinkedHashMap<>(3);
		multipartData.put("Content-Type", "application/octet-stream");
		multipartData.put("partContent", fileContent);
		multipartData.put("name", partName);
		return multipartData;
	}

	/**
	 * Example: a requestBody of {"meta":{"a":1},"file":"${fileContent}"} yields a JSON part named
	 * "meta" with content {"a":1}, followed by a binary part named "file" holding the file name
	 * and bytes.
	 */
	@Override
	public void uploadToBackend(String fileName, byte[] rawFileBytes) throws BinaryDataException {
		try {
			BinaryLogger.logInfo("Performing upload to actual backend");
			Map postRequestData = new HashMap();
			JSONObject requestParts;
			List multipartRequests = new ArrayList();
			String input = String.valueOf(this.uploadParameters.get("requestBody"));
			JSONObject jsonObject = new JSONObject(input);
			List binaryDataParts = new ArrayList();
			Iterator it = jsonObject.keys();
			String key;
			while (it.hasNext()) {
				key = (String) it.next();
				// Only a string exactly equal to "${fileContent}" marks a file slot; values that
				// are neither that string nor an object add no part.
				if (jsonObject.get(key) instanceof String && jsonObject.getString(key).contentEquals("${fileContent}")) {
					binaryDataParts.add(getBinaryPart(fileName, rawFileBytes, key));
				} else if (jsonObject.get(key) instanceof JSONObject) {
					requestParts = jsonObject.getJSONObject(key);
					multipartRequests.add(getDataPart(requestParts.toString(), key));
				}
			}
			// Binary parts are appended after every JSON part, whatever the key order.
			multipartRequests.addAll(binaryDataParts);
			postRequestData.put("parts", multipartRequests);
			KNYNetworkUtility.POST(this.url, null, this.headers, KNYRequestContentType.KNYRequestContentTypeMultipart, postRequestData, new INetworkCallback() {
				@Override
				public void onNetworkResponseReceived(HashMap result, NetworkException networkException) {
					// A null result means the request failed; the network exception becomes the
					// cause.
					if (result == null) {
						BinaryLogger.logError("Unexpected error : "+ Log.getStackTraceString(networkException));
						invokeFailureCallbackAndRaiseError(new BinaryDataException(6006, "Upload error", networkException, getName()), null);
						return;
					}
					KNYHttpResponse response = (KNYHttpResponse) result.get("httpResponse");
					// A failed integrity check fails with a 1019 cause before the status code is
					// examined.
					if (result.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
						invokeFailureCallbackAndRaiseError(new BinaryDataException(1019, "Integrity check failed", null, getName()), response);
						return;
					}
					int statusCode = response.getStatusCode();
					String data = "";
					// An absent or empty body leaves data empty for onBytesUploadCompleted.
					if (response != null && response.getBody() != null && response.getBody().length > 0) {
						data = new String((byte[]) response.getBody());
					}
					if (statusCode == 200 || statusCode == 201) {
						try {
							if (binaryUploadCallbacks != null) {
								BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
								BinaryLogger.logInfo("File details for " + getName() + " : " + data);
								// A throwing completion callback is only logged, so the task still
								// reaches Ended.
								try {
									binaryUploadCallbacks.onBytesUploadCompleted(getName(), data, (HashMap) inputContext.get("Context"));
								} catch (Throwable throwable) {
									BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : "+Log.getStackTraceString(throwable));
								}
							} else {
								BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
							}
							setState(TaskState.Ended);
						} catch (Exception e) {
							invokeFailureCallbackAndRaiseError(e, response);
						}
					} else {
						// Only 200 and 201 count as success; any other code fails and passes the
						// response to onUploadFailure.
						invokeFailureCallbackAndRaiseError(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + statusCode), response);
					}
				}
			}, CommonUtils.getNetworkOptions(this.inputContext));
		} catch (Exception e) {
			// Errors thrown while building the parts or starting the call become 6006, which
			// execute wraps once more.
			throw new BinaryDataException(6006, "Upload error", e, getName());
		}
	}
	/**
	 * This is a helper method to invoke onUploadFailure callback
	 * with parameters given, and raises an exception as well
	 * @param exception    The cause of the upload failure
	 * @param httpResponse The response from service backend, if any
	 */
	private void invokeFailureCallbackAndRaiseError(Exception exception, KNYHttpResponse httpResponse){
		// Every cause is wrapped in a new 6006 exception; errors from onUploadFailure are logged
		// so that raiseError is always reached.
		BinaryDataException ex = new BinaryDataException(6006, "Upload error", exception, getName());
		if (binaryUploadCallbacks != null) {
			BinaryLogger.logInfo("Invoking onUploadFailure");
			try{
				binaryUploadCallbacks.onUploadFailure(getName(), ex, httpResponse, (HashMap)this.inputContext.get("Context"));
			}catch(Throwable throwable){
				BinaryLogger.logError("Unexpected error when invoking onUploadFailure : "+Log.getStackTraceString(throwable));
			}
		}else{
			BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
		}
		raiseError(ex);
	}

	/**
	 * Main method which is called by Task Manager to execute
	 * this task.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
		// onBytesUploadStarted fires after unpacking but before any template check, so
		// onUploadFailure may follow it directly.
		try{
			unpackInputContext();
			// Invoke onBytesUploadStarted callback
			if(binaryUploadCallbacks != null){
				BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
				try{
					this.binaryUploadCallbacks.onBytesUploadStarted(getName(), (HashMap)inputContext.get("Context"));
				}catch(Throwable t){
					BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : "+Log.getStackTraceString(t));
				}
			}else{
				BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
			}
			// Perform template parsing
			parseTemplate(this.redirectionTemplate, this.uploadParameters);
			// Execute upload to backend
			uploadToBackend(this.uploadFileName, this.rawBytes);
		}catch(Exception e){
			// No HTTP response exists on this path, so the failure callback gets null for it.
			invokeFailureCallbackAndRaiseError(e, null);
		}
	}

}
