/*
 * Keys shared by the request JSON, the server responses and the Hashtables handed to callbacks,
 * plus request state values to compare with a job's state. CLIENT_REQUEST_D and SERVER_RESPONSE_D
 * both name d, the key that wraps the content of outgoing requests and of server responses alike.
 */
package com.wellato.binary.utility;

public class OnDemandUtilityConstants {
	static String TAG = "BINARY";

	static String JOB_BLOBID = "blobid";
	static String JOB_BLOBNAME = "blobname";
	static String JOB_URL = "url";
	static String JOB_HTTP_HEADERS = "httpheaders";
	static String JOB_HTTP_PARAMS = "params";
	static String UPLOAD_REQUEST = "uploadrequest";
	static String STATUS_CODE = "statusCode";
	static String REQUEST_STATE = "requestState";
	static String ERROR_RESPONSE = "errorResponse";
	static String SYNC_OBJECTS = "syncobjects";
	static String FILE_PATH = "filePath";
	static String NETWORK_TIMEOUT = "networktimeout";
	
	static String CLIENT_REQUEST_D ="d";
	static String SERVER_ERROR = "error";
	
	static String SERVER_RESPONSE_D = "d";
	static String SERVER_RESPONSE_RESULTS = "results";
	static String REQUEST_TYPE ="requestType";

	
	public static final String DOWNLOAD_IN_PROGRESS = "64";
	/**
	 * The upload check uses equals on this text, so a job's request state must match this exact
	 * string to take the upload path.
	 */
	public static final String UPLOAD_IN_PROGRESS = "74.0";
	public static final String DELETE_IN_PROGRESS = "202";

}
