package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ValidationUtils;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.KNYNetworkConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {

	/**
	 * The network options of a task: its "options", the integrity check skipped unless
	 * options.disableIntegrityCheck is false, and the task's applicationContext as the context.
	 */
	public static Map<String, Object> getNetworkOptions(Map inputContext) {
		HashMap<String, Object> networkOptions = new HashMap<String, Object>();
		Map options = (Map) inputContext.get("options");
		if (options != null) {
			networkOptions.putAll(options);
		}
		networkOptions.put(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY, ValidationUtils.getDisableIntegrityCheck(options));
		networkOptions.put(KNYNetworkConstants.CONTEXT, inputContext.get("applicationContext"));
		return networkOptions;
	}

	/**
	 * A template without endpointUrl names the upload URL by its relativepath, under the service
	 * URL given in options "url".
	 */
	public static String getEndPointURL(JSONObject template, HashMap options) throws BinaryDataException {
		String serviceUrl = options == null ? null : (String) options.get("url");
		return ResponseParser.extractFileOperationUrl(template.toString(), serviceUrl, null);
	}

	/**
	 * Adds options "authToken", the caller's session token, as the Authorization header.
	 */
	public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headers, HashMap options) {
		if (options != null && options.get("authToken") != null) {
			headers.put("Authorization", options.get("authToken").toString());
		}
		return headers;
	}
}
