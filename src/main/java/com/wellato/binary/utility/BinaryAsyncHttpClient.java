/*
 * Posts one job's payload as form fields to the job's URL through one shared AsyncHttpClient. Any
 * LuaTable payload value is first rewritten into JSON text. For jobs that are not downloads, the
 * first entry of that JSON's sync objects array gets its image column filled: with the file's
 * base64 content when the request state is the upload value, otherwise with an empty string. If
 * preparing the fields fails, the universal error callback gets a report and nothing is posted.
 * Otherwise, earlier requests tagged with the same blob id are cancelled and
 * BinaryAsyncHttpResponseHandler receives the outcome.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryAsyncHttpClient {

	AsyncHttpClient client = new AsyncHttpClient();
	private static int RETRY_ATTEMPTS = 3;
	private static int WORKER_THREAD_SIZE = 10;
	private static BinaryAsyncHttpClient binaryAsyncHttpClient;

	/**
	 * Up to 10 requests run at once on a fixed pool, and further requests wait for a free thread.
	 * A failed request is retried up to 3 times, with a 1500 ms pause between attempts.
	 */
	private BinaryAsyncHttpClient() {
		client.setThreadPool(Executors.newFixedThreadPool(WORKER_THREAD_SIZE));
		client.setMaxRetriesAndTimeout(RETRY_ATTEMPTS, 1500);
	}

	public static BinaryAsyncHttpClient getInstance(){
		if(binaryAsyncHttpClient==null){
			binaryAsyncHttpClient = new BinaryAsyncHttpClient();
		}
		return binaryAsyncHttpClient;
	}

	public void setNetworkTimeout(int networkTimout) {
		BinaryLogger.logDebug("Setting a network timeout of "+networkTimout
				+" to the async client");
		// Every job shares this one client, so the value set here holds for this job and every
		// later request until it is set again. JobManager sets it before each post.
		this.client.setResponseTimeout(networkTimout);
	}

	public void post(Job job) {

		// Headers go on this one request, not on the shared client.
		ArrayList<Header> requestHeaders = new ArrayList<Header>();
		if (job.getHeaders() != null && !job.getHeaders().isEmpty()) {
			Iterator<Map.Entry<String, String>> iterator = job.getHeaders().entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> httpHeader = iterator.next();
				requestHeaders.add(new BasicHeader((String) httpHeader.getKey(),
						(String) httpHeader.getValue()));
			}

		}
		RequestParams paramsHash = new RequestParams();
		if (job.getPayload() != null && !job.getPayload().isEmpty()) {
			for (Map.Entry httpParam : job.getPayload().entrySet()) {
				try {

					// The table is serialised to JSON text and parsed back into a JSONObject so
					// its fields can be edited, then sent as a string. A table with a list part
					// serialises to an array, which the JSONObject constructor rejects; the catch
					// below then reports it.
					if(httpParam.getValue() instanceof LuaTable){
						BinaryLogger.logInfo("it is luatable");
						String jsonluatable = convertLuaTableToJSON((LuaTable)httpParam.getValue());
						JSONObject paramsJSON = new JSONObject(jsonluatable);
						Object[] results = new Object[1];
						Hashtable errorResults = new Hashtable();
						errorResults.put(OnDemandUtilityConstants.JOB_BLOBID,
								job.getBlobid());
						errorResults.put(OnDemandUtilityConstants.REQUEST_STATE,
								job.getReqState());
						errorResults.put(OnDemandUtilityConstants.STATUS_CODE,
								"0");


						// Download jobs send the JSON unchanged. Other jobs read d.syncobjects[0],
						// and if either key is missing, org.json throws into the catch below.
						if(!job.getIsDownload()){

							JSONObject clientReq = paramsJSON.getJSONObject(OnDemandUtilityConstants.CLIENT_REQUEST_D);
							JSONArray syncobjects = clientReq.getJSONArray(OnDemandUtilityConstants.SYNC_OBJECTS);
							JSONObject syncObject = syncobjects.getJSONObject(0);

							// Only the exact upload state reads a file. Every other non-download
							// state, not just delete, takes the else branch and blanks the image
							// column.
							if(job.getReqState().equals(OnDemandUtilityConstants.UPLOAD_IN_PROGRESS)){
								BinaryLogger.logInfo("##### inside upload flow ########################### ");
								String filePath = syncObject.optString(OnDemandUtilityConstants.FILE_PATH, null);

								if(filePath==null){
									JSONObject errorRes = new JSONObject();
									errorRes.put("errorMessage", "filePath param Not send in the upload request");

									errorResults.put(OnDemandUtilityConstants.ERROR_RESPONSE, errorRes.toString());
									results[0] = errorResults;

									Function errorCallbackfunction = RegisteredCallbackUtility
									.getUniversalErrorCallbackHandler();
									if (errorCallbackfunction == null) {
										BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
									} else {
										BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
												+ errorResults.toString());
										errorCallbackfunction.execute(results);
									}
									// This return leaves the whole method, so no later payload
									// entry is handled and nothing is posted for this job.
									return;
								}

								BinaryLogger.logDebug("Filepath received is "+filePath);
								String base64String = BlobStoreUtil.getBase64FromFile(filePath);
								if(base64String.length()==0){
									JSONObject errorRes = new JSONObject();
									errorRes.put("errorMessage", "No content found in the file / file doesnot exists..");

									errorResults.put(OnDemandUtilityConstants.ERROR_RESPONSE, errorRes.toString());
									results[0] = errorResults;

									Function errorCallbackfunction = RegisteredCallbackUtility
									.getUniversalErrorCallbackHandler();
									if (errorCallbackfunction == null) {
										BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
									} else {
										BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
												+ errorResults.toString());
										errorCallbackfunction.execute(results);
									}
									return;
								}
								// The file content takes the place of the path: it is stored under
								// the job's image column name, and the filePath key is dropped
								// from what gets sent.
								syncObject.put(job.getImageColumnName(), base64String);
								syncObject.remove(OnDemandUtilityConstants.FILE_PATH);

							}
							else{
								BinaryLogger.logInfo("##### inside delete flow ########################### ");
								syncObject.put(job.getImageColumnName(),"");
							}
							syncobjects.put(0, syncObject);
							clientReq.put(OnDemandUtilityConstants.SYNC_OBJECTS, syncobjects);
							paramsJSON.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, clientReq);

						}
						
						BinaryLogger.logDebug("json after converting from hashmap"+paramsJSON.toString());

						paramsHash.add((String) httpParam.getKey(), paramsJSON.toString());
					}
					else{		
						// Other values are sent as their toString() text. A null value throws here
						// and is reported through the catch.
						paramsHash.add((String) httpParam.getKey(), httpParam.getValue().toString());
					}

				} catch (Exception e) {
					// A failure is logged and reported to the universal error callback, and no
					// request is posted for this job.
					BinaryLogger
					.logDebug("[kony.sync.pollingThread.post] Exception occured while preparing params for blob id:"
							+ job.getBlobid()
							+ " with exception :"
							+ e.toString());
					try {
						Hashtable errorResults = new Hashtable();
						errorResults.put(OnDemandUtilityConstants.JOB_BLOBID,
								job.getBlobid());
						errorResults.put(OnDemandUtilityConstants.REQUEST_STATE,
								job.getReqState());
						errorResults.put(OnDemandUtilityConstants.STATUS_CODE,
								"0");
						JSONObject errorRes = new JSONObject();
						errorRes.put("errorMessage", "Exception occured while preparing params: " + e.toString());
						errorResults.put(OnDemandUtilityConstants.ERROR_RESPONSE, errorRes.toString());
						Function errorCallbackfunction = RegisteredCallbackUtility
						.getUniversalErrorCallbackHandler();
						if (errorCallbackfunction == null) {
							BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
						} else {
							BinaryLogger.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
									+ errorResults.toString());
							errorCallbackfunction.execute(new Object[] { errorResults });
						}
					} catch (Exception ex) {
						BinaryLogger.logError("[kony.sync.pollingThread.post] Exception occured while reporting param error:"
								+ ex.toString());
					}
					return;
				}
			}
		}
		// Cancels any pending request tagged with this blob id, without interrupting a thread
		// already running it, so posting the same job again replaces its earlier request.
		client.cancelRequestsByTAG(job.getBlobid(), false);
		BinaryAsyncHttpResponseHandler responseHandler = new BinaryAsyncHttpResponseHandler(
				job);
		responseHandler.setTag(job.getBlobid());
		client.post(null, job.getUrl(), requestHeaders.toArray(new Header[0]), paramsHash, null, responseHandler);
		return;
	}

	/**
	 * Builds JSON text by hand. A table with a non-empty list part becomes an array of those
	 * elements, and its map part is ignored. Otherwise the map becomes an object whose keys are
	 * written in quotes as their toString() text. Example: a map holding name="a" and n=2.0 gives
	 * {"name":"a","n":2.0}, with pairs in Hashtable enumeration order. An empty table gives {}.
	 */
	private String convertLuaTableToJSON(LuaTable lTable){
		java.lang.StringBuffer jsonObject = new java.lang.StringBuffer();
		if(lTable.list!=null && lTable.list.size()>0){
			jsonObject.append("[");
			int length = lTable.list.size();
			for(int i=0;i<length;i++){
				jsonObject.append(getJSType(lTable.list.elementAt(i)));
				if(i!=length-1){
					jsonObject.append(",");
				}
			}
			jsonObject.append("]");
		}
		else{
			jsonObject.append("{");
			Enumeration keys = lTable.map.keys();
			while(keys.hasMoreElements()){
				Object key = keys.nextElement();
				String strVal = getJSType(lTable.map.get(key));
				jsonObject.append("\"");
				jsonObject.append(key);
				jsonObject.append("\"");
				jsonObject.append(":");
				jsonObject.append(strVal);

				if(keys.hasMoreElements()){
					jsonObject.append(",");
				}
			}
			jsonObject.append("}");
		}

		String jsonString = jsonObject.toString();
		return jsonString;

	}

	/**
	 * Nested tables recurse. Boolean and Double values are written bare. Anything else, including
	 * other number types, becomes a quoted and escaped string, so an Integer 5 is written as "5".
	 */
	private  String getJSType(Object obj)
	{
	String value;

	if(obj instanceof LuaTable){
		value = convertLuaTableToJSON((LuaTable)obj);
	}
	else if(obj instanceof Boolean || obj instanceof Double){
		value = obj.toString();
	}
	else{
		value = "\""+encodeJSON(obj.toString())+"\"";
	}

	return value;
}


	/**
	 * Escapes a string for the inside of a JSON string literal. Example: a:"b" becomes a:\"b\".
	 */
	public static String encodeJSON(String str){

		// JSONObject.quote escapes the text and wraps it in double quotes. The substring strips
		// those two outer quotes so the caller can add its own.
		str = JSONObject.quote(str);
		return str.substring(1, str.length() - 1);

	}

}
