/*
 * Receives the outcome of one job's POST and builds a Hashtable of blob id, status code text and
 * request state for the universal success or error callback. A response the library reports as
 * successful still goes to the error callback when its JSON body cannot be read or its d.error
 * flag is true. For download jobs, the base64 text at d.results[0] under the image column is saved
 * to a file, and the file path is added before the success callback runs. Failure responses go to
 * the error callback with the body text, or an empty string when there is no body.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * This is never null after construction: a null job is replaced by a default Job so the
	 * logging and callback code can call its getters.
	 */
	Job _job;

	public BinaryAsyncHttpResponseHandler(Job job) {
		if (job == null) {
			BinaryLogger.logInfo("Recovering from null jobs");
			_job = new Job();
		} else {
			_job = job;
		}
	}

	@Override
	public void onStart() {

		BinaryLogger
				.logDebug("[kony.sync.pollingThread.post] Got the post request in Onstart for job id :"
						+ _job.getBlobid());
	}

	@Override
	public boolean getUseSynchronousMode() {
		return false;
	}

	@Override
	public void onProgress(long bytesWritten, long bytesTotal) {
	}

	@Override
	public void onRetry(int numOfRetry) {

		BinaryLogger
				.logInfo("[kony.sync.pollingThread.post] Got the post request in OnRetry");
	}

	@Override
	public void onFinish() {
		BinaryLogger
				.logInfo("[kony.sync.pollingThread.post] Got the post request in OnFinish");
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {

		Object[] results = new Object[1];
		Hashtable resultHash = new Hashtable();
		resultHash.put(OnDemandUtilityConstants.JOB_BLOBID,
				_job.getBlobid());
		resultHash.put(OnDemandUtilityConstants.STATUS_CODE,
				String.valueOf(statusCode));
		resultHash.put(OnDemandUtilityConstants.REQUEST_STATE,
				_job.getReqState());
		// A null body becomes an empty string, which isErrorResponse cannot parse and so reports
		// as an error.
		String responseMessage = responseBody == null ? "" : new String(responseBody);
		try {
			// Example: status 200 with body {"d":{"error":true}} sends statusCode "200" and the
			// whole body as errorResponse to the error callback.
			if (this.isErrorResponse(responseMessage)) {
				resultHash.put(OnDemandUtilityConstants.ERROR_RESPONSE,
						responseMessage);
				results[0] = resultHash;
				Function errorCallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
				if (errorCallback == null) {
					BinaryLogger
					.logError("[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
				} else {
					BinaryLogger
					.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
							+ resultHash.toString());
					errorCallback.execute(results);
				}
				return;
			} else {
				// Upload and other non-download jobs go straight to the success callback with only
				// the three base fields.
				if (this._job.getIsDownload()) {
					String base64String = this
							.parseResponse(new String(responseBody));
					// Null stands for every parsing failure in parseResponse and parseBase64, and
					// the raw body is then reported as the error.
					if (base64String == null) {
						BinaryLogger
								.logDebug("[kony.sync.pollingThread.post] Base64 parsing exception for jobid:"
										+ _job.getBlobid());
						resultHash
								.put(OnDemandUtilityConstants.ERROR_RESPONSE,
										new String(responseBody));
						results[0] = resultHash;

						Function errorCallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
						if (errorCallback == null) {
							BinaryLogger
									.logError("[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
						} else {
							BinaryLogger
									.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
											+ resultHash.toString());
							errorCallback.execute(results);
						}
						return;

					}
					// The data is saved under the name blob id plus "_temp" (blob id abc gives
					// abc_temp), and the returned path is passed to the success callback.
					String filepath = BlobStoreUtil
							.saveBase64File(_job.getBlobid() + "_temp", base64String);
					resultHash.put(OnDemandUtilityConstants.FILE_PATH,
							filepath);
					BinaryLogger
							.logDebug("[kony.sync.pollingThread.post] File path returned is for blob id:"
									+ _job.getBlobid() + " is:" + filepath);

				}
				results[0] = resultHash;
				Function sucessCallback = RegisteredCallbackUtility
						.getUniversalSucessCallbackHandler();
				if (sucessCallback == null) {
					BinaryLogger
							.logDebug("[kony.sync.pollingThread.post] Universal success callback is not registered for getNextjob handler");
				} else {
					BinaryLogger
							.logDebug("[kony.sync.pollingThread.post] Universal success callback is invoking with results:"
									+ resultHash.toString());
					sucessCallback.execute(results);
				}
				return;
			}
		} catch (JSONException e) {
			BinaryLogger
					.logDebug("[kony.sync.pollingThread.post] Jsonparser exception for job id :"
							+ _job.getBlobid() + " is " + e.toString());
		}

		catch (Exception e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.post] Error while calling universal callback handler for job id :"
							+ _job.getBlobid() + " is " + e.toString());
		}
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

		BinaryLogger
				.logDebug("[kony.sync.pollingThread.post] Failure response recieved for blob id:"
						+ _job.getBlobid()
						+ " for url:"
						+ _job.getUrl()
						+ " with status code :"
						+ statusCode);
		Object[] results = new Object[1];
		Hashtable resultHash = new Hashtable();
		try {
			resultHash.put(OnDemandUtilityConstants.JOB_BLOBID,
					_job.getBlobid());
			resultHash.put(OnDemandUtilityConstants.STATUS_CODE,
					String.valueOf(statusCode));
			resultHash.put(OnDemandUtilityConstants.REQUEST_STATE,
					_job.getReqState());
			// A missing body is still reported, as an empty errorResponse, so the error callback
			// finds the key on this path.
			if (responseBody == null) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.post] Response received as null");
				resultHash.put(OnDemandUtilityConstants.ERROR_RESPONSE, "");
			} else {
				resultHash.put(OnDemandUtilityConstants.ERROR_RESPONSE,
						new String(responseBody));

			}
			results[0] = resultHash;
			Function callBack = RegisteredCallbackUtility
					.getUniversalErrorCallbackHandler();
			if (callBack == null) {
				BinaryLogger
						.logError("[kony.sync.pollingThread.post] Universal Error callback is not defined for getNextjob handler");
			} else {
				callBack.execute(results);
			}

			return;

		} catch (JSONException e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.post]  Jsonparser exception "
							+ e.toString());

		} catch (Exception e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.post] Error while calling nextjob callback handler"
							+ e.toString());
		}
	}

	/**
	 * Returns the boolean at d.error. If the body is not a JSON object, lacks d, or has a d.error
	 * that is missing or cannot be read as a boolean, org.json throws, and that case counts as an
	 * error.
	 */
	private boolean isErrorResponse(String message) {
		boolean error = false;
	
		try {
			JSONObject responseJson = new JSONObject(message);
			JSONObject d = responseJson
					.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if (d == null) {
				BinaryLogger
				.logWarning("[kony.sync.pollingThread.post] d param is not present in response, so returning null"
						+ responseJson.toString());
				return false;
			}

			error = d.getBoolean(OnDemandUtilityConstants.SERVER_ERROR);
		} catch (JSONException e) {
			BinaryLogger
			.logError("[kony.sync.pollingThread.post] Error while parsing to fetch the error tag"+e.toString());
			e.printStackTrace();
			return true;
		}
		return error;
	}

	/**
	 * Returns the base64 text for a download. It returns null when the body is not JSON, has no d
	 * object, or parseBase64 finds nothing, and every exception is swallowed into null.
	 */
	private String parseResponse(String responseBody) {

		try {
			JSONObject resJSON = new JSONObject(responseBody);
			JSONObject d = resJSON
					.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if (d == null) {
				BinaryLogger
						.logWarning("[kony.sync.pollingThread.post] d param is not present in response, so returning null"
								+ resJSON.toString());
				return null;
			}

			String base64 = parseBase64(d);
			
			return base64;

		} catch (JSONException e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.post] Exception while parsing success response for job id :"
							+ _job.getBlobid() + " with exception as" + e.toString());
			e.printStackTrace();
			return null;

		}

		catch (Exception e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.post] Exception while parsing success response for job id :"
							+ _job.getBlobid() + " with exception as" + e.toString());
			e.printStackTrace();
			return null;

		}

	}

	/**
	 * Reads the string stored under the job's image column in the first element of results. An
	 * empty results array or a missing column yields null. Example: {"results":[{"img":"abc"}]}
	 * with image column img returns abc.
	 */
	private String parseBase64(JSONObject resultsJSONObject) {
		JSONArray results = null;
		String base64;

		try {
			results = resultsJSONObject
					.getJSONArray(OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS);
			if (results == null || results.length() == 0) {
				BinaryLogger
						.logWarning("[kony.sync.pollingThread.post] results attrribute is not present or resulsts size is zero in d response, so returning null"
								+ resultsJSONObject.toString());
				return null;
			}

			JSONObject recordResultsJSON = results.getJSONObject(0);
			base64 = recordResultsJSON.getString(_job.getImageColumnName());
			if (base64 == null) {
				BinaryLogger
						.logDebug("[kony.sync.pollingThread.post] Column id :"
								+ _job.getImageColumnName()
								+ " attribute is not present is response"
								+ recordResultsJSON.toString());
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			base64 = null;
		}

		return base64;

	}
}
