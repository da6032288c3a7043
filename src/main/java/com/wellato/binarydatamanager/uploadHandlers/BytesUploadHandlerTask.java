/*
 * Uploads one block of bytes, taken from the input context or read from a file, to a backend with
 * a single HTTP PUT whose URL and headers come from a JSON redirection template. execute drives
 * the flow: unpackInputContext fills the shared fields, parseTemplate checks the template and
 * resolves the URL and headers, the HMACDigest case adds signed headers, and uploadToBackend sends
 * the request. The outcome arrives in a network callback. That callback either reports completion
 * and sets the task to Ended, or goes through invokeFailureCallbackAndRaiseError, which is also
 * where any exception thrown before sending ends up.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BytesUploadHandlerTask extends AbstractBackendUploadHandlerTask {

	private IBinaryUploadCallbacks binaryUploadCallbacks;
	/**
	 * Request headers, built in order: a copy of the context's headers, then any injected
	 * authorization, then the template's headers, then the HMAC headers; a later entry replaces an
	 * earlier one with the same key.
	 */
	private HashMap<String, String> headers = new HashMap<>();
	private JSONObject template;
	private S3HMACGenerator s3HMACGenerator;
	private String url, redirectionTemplate, authParam, uploadFileName;
	/**
	 * Placeholder values from "uploadParams"; parseTemplate merges its placeholder map in, and the
	 * HMAC generator reads the merged result.
	 */
	private HashMap<String, Object> uploadParameters = new HashMap<>();
	private byte[] rawBytes;

	public BytesUploadHandlerTask(String taskName) {
		super(taskName);
	}

	/**
	 * Must run before parseTemplate, which reads redirectionTemplate and headers. A JSON error,
	 * such as a template without an "Auth" key, or a file read error propagates to execute and
	 * becomes an upload failure.
	 */
	private void unpackInputContext() throws IOException, JSONException {
		this.uploadParameters = new HashMap<>((Map) this.inputContext.get("uploadParams"));
		// Bytes supplied directly take precedence; "FilePath" is read only when no "rawBytes"
		// entry exists.
		if(this.inputContext.containsKey("rawBytes")){
			this.rawBytes = (byte[]) this.inputContext.get("rawBytes");
		}else{
			String filePath = (String) this.inputContext.get("FilePath");
			File file = new File(filePath);
			FileInputStream inputStream=new FileInputStream(file);
			try {
				// The buffer is sized to the file's length and filled by one read call.
				this.rawBytes = new byte[(int)file.length()];
				inputStream.read(this.rawBytes);
			} finally {
				inputStream.close();
			}
		}
		// The context map is copied, so headers added later go into this task's map and not the
		// caller's.
		if (this.inputContext.containsKey("headers"))
			this.headers = new HashMap<>((Map) this.inputContext.get("headers"));
		else
			this.headers = new HashMap<>();
		this.redirectionTemplate = (String) this.inputContext.get("redirectionTemplate");
		this.template = new JSONObject(this.redirectionTemplate);
		// "Auth" is read from the template before placeholders are filled in, and selects both the
		// file name source here and the signing step in execute.
		this.authParam = String.valueOf(this.template.get("Auth"));
		if (this.authParam.equals("HMACDigest")) {
			// String.valueOf turns a missing "objectName" into the text "null" rather than a null
			// reference.
			this.uploadFileName = String.valueOf(this.uploadParameters.get("objectName"));
		} else {
			this.uploadFileName = (String) this.inputContext.get("fileName");
		}
		this.binaryUploadCallbacks = (IBinaryUploadCallbacks) this.inputContext.get("BinaryUploadCallbacks");
	}

	/**
	 * This method is used to process the redirection template
	 * to obtain the upload URL and upload headers for the
	 * required backend.
	 */

	@Override
	public void parseTemplate(String previousResponse, HashMap<String, Object> placeHolderValues) throws BinaryDataException {
		// In execute, previousResponse is the redirection template itself, so it must carry an
		// "opstatus" of 0; a missing key or unparsable JSON yields Integer.MIN_VALUE, which fails
		// with that value as the code.
		uploadParameters.putAll(placeHolderValues);
		int opstatus = getOpstatusFromResponseBody(previousResponse);
		if (opstatus != 0) {
			throw new BinaryDataException(opstatus, "Upload error", getName());
		}
		try {
			HashMap<String, String> populatedTemplate;
			populatedTemplate = TemplateUtil.populateJSONTemplate(previousResponse, placeHolderValues);
			// The filled-in template replaces redirectionTemplate, so the HMAC generator built
			// later in execute sees the processed text.
			redirectionTemplate = populatedTemplate.get("processedTemplate").toString();
			JSONObject parsedJSONTemplate = new JSONObject(redirectionTemplate);
			int httpStatusCode = parsedJSONTemplate.optInt("httpStatusCode", Integer.MIN_VALUE);
			// Only 309 marks a usable redirection; a template without "httpStatusCode" reads as
			// Integer.MIN_VALUE and fails with 6008.
			if (httpStatusCode != 309) {
				throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
			}
			BinaryLogger.logInfo("Updating the url");
			if (parsedJSONTemplate.has("endpointUrl")) {
				url = parsedJSONTemplate.getString("endpointUrl");
			} else {
				// Without an explicit endpoint, the URL is derived from the template and the
				// "options" map, and authorization from the same options is added to the headers.
				HashMap inputParams = (HashMap) getInputContext().get("options");
				url = CommonUtils.getEndPointURL(parsedJSONTemplate, inputParams);
				//Inject Authorization into headers
				headers = CommonUtils.injectKonyAuthorization(this.headers, inputParams);
			}
			BinaryLogger.logInfo("Updating the headers");
			Iterator<String> keys;
			// This local shadows the field; each template header is copied into this.headers,
			// overwriting a context header with the same name.
			JSONObject headers = parsedJSONTemplate.optJSONObject("headers");
			if (headers != null) {
				keys = headers.keys();
				String key;
				while (keys.hasNext()) {
					key = keys.next();
					this.headers.put(key, headers.getString(key));
				}
			}
		} catch (JSONException e) {
			throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", e, getName());
		}
	}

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
	 * This method is used to upload the raw bytes to a
	 * service backend. It basically uses the template
	 * response created.
	 * The default implementation assumes that the URL
	 * will take a PUT request with the entity being the
	 * file.
	 *
	 * @param fileName     The name of the file to upload
	 * @param rawFileBytes The bytes of data that needs to be
	 *                     uploaded
	 */
	@Override
	public void uploadToBackend(String fileName, byte[] rawFileBytes) throws BinaryDataException {
		// Errors thrown while starting the call become 6006, which execute then wraps once more.
		try {
			BinaryLogger.logInfo("Performing upload to actual backend");
			KNYNetworkUtility.PUT(this.url, null, this.headers, KNYRequestContentType.KNYRequestContentTypePlain, rawFileBytes, new INetworkCallback() {
				@Override
				public void onNetworkResponseReceived(HashMap result, NetworkException networkException) {
					// A null result means the request itself failed; the network exception becomes
					// the cause.
					if (result == null) {
						BinaryLogger.logError("Unexpected error : "+Log.getStackTraceString(networkException));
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
					// An absent or empty body leaves data as an empty string, which is what
					// onBytesUploadCompleted receives.
					if (response != null && response.getBody() != null && response.getBody().length>0) {
						data = new String(response.getBody());
					}
					// Status code 200 and 201 will be treated as upload success
					if (statusCode == 200 || statusCode == 201) {
						try{
							if (binaryUploadCallbacks != null) {
								BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
								BinaryLogger.logInfo("File details for " + getName() + " : " + data);
								// A throwing completion callback is only logged, so the task still
								// reaches Ended.
								try{
									binaryUploadCallbacks.onBytesUploadCompleted(getName(), data, (HashMap)inputContext.get("Context"));
								}catch(Throwable t){
									BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : "+Log.getStackTraceString(t));
								}
							} else {
								BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
							}
							setState(TaskState.Ended);
						}catch(Exception e){
							invokeFailureCallbackAndRaiseError(e, response);
						}
					} else {
						// Any other status, for example 204 or 403, is a failure, and the response
						// is passed on to onUploadFailure.
						invokeFailureCallbackAndRaiseError(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + statusCode), response);
					}
				}
			}, CommonUtils.getNetworkOptions(this.inputContext));
		} catch (Exception e) {
			throw new BinaryDataException(6006, "Upload error", e, getName());
		}
	}

	/**
	 * Builds a PUT carrying the bytes for the HMACDigest case and replaces the headers field with
	 * the generator's headers; s3HMACGenerator must already have been created in execute.
	 */
	private HttpRequestBase createHttpRequest(String fileName, byte[] rawFileBytes) throws BinaryDataException {
		HttpRequestBase request = null;
		if (this.authParam.equals("HMACDigest")) {
			request = new HttpPut(url);
			headers = s3HMACGenerator.getRequestHeaders();
		}
		BinaryLogger.logInfo("Populating the headers");
		for (String key : headers.keySet())
			request.setHeader(key, headers.get(key));
		BinaryLogger.logInfo("Generating HTTP request body");
		((HttpEntityEnclosingRequestBase) request).setEntity(new ByteArrayEntity(rawFileBytes));
		return request;
	}
	/**
	 * This is a helper method to invoke onUploadFailure callback
	 * with parameters given, and raises an exception as well
	 * @param exception    The cause of the upload failure
	 * @param httpResponse The response from service backend, if any
	 */
	private void invokeFailureCallbackAndRaiseError(Exception exception, KNYHttpResponse httpResponse){
		// Every cause, even one that is already a BinaryDataException, is wrapped in a new 6006
		// exception; errors from onUploadFailure are logged so that raiseError is still reached.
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
		// onBytesUploadStarted fires after unpacking but before any template check, so a listener
		// may see it followed directly by onUploadFailure.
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
			//  For S3, HMAC Digest codepath
			if (this.authParam.equals("HMACDigest")) {
				// Signing follows parseTemplate so it uses the merged parameters and processed
				// template; its headers are added last and win on key clashes.
				s3HMACGenerator = new S3HMACGenerator(this.uploadParameters, this.redirectionTemplate, this.rawBytes, S3HMACGenerator.OperationType.UPLOAD);
				this.headers.putAll(s3HMACGenerator.getRequestHeaders());
			}
			// Execute upload to backend
			uploadToBackend(this.uploadFileName, this.rawBytes);
		}catch(Exception e){
			// No HTTP response exists on this path, so the failure callback gets null for it.
			invokeFailureCallbackAndRaiseError(e, null);
		}
	}
}
