/*
 * Interprets server responses: it checks the opstatus field of a parsed JSON map, builds a
 * file-operation URL from a JSON template's "relativepath" and the service base URL, and tests the
 * HTTP status code.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.google.gson.Gson;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ResponseParser {

	/**
	 * The value is parsed as a double because Gson maps JSON numbers to Double, so 0 arrives as
	 * "0.0". intValue truncates, so 0.7 also counts as success. A null map, a missing key or a
	 * non-numeric value gives false.
	 */
	public static boolean isValidOpStatus(Map<String,Object> responseMap){
		boolean success = false;
		
		if(responseMap!=null && responseMap.containsKey("opstatus")){
			try{
				Double d = Double.parseDouble(responseMap.get("opstatus").toString());
				success = (d.intValue()==0);
			}
			catch(Exception e){
				// ignore
			}
		}
		
		return success;
	}
	
	public static String extractFileOperationUrl(String jsonOfTemplate, String url, String cxt) throws BinaryDataException {
		if(jsonOfTemplate ==  null || jsonOfTemplate.length()==0){
			throw new BinaryDataException(10003, "Template Parsing error",cxt);
		}

		HashMap<String, Object> templateMap = new Gson().fromJson(jsonOfTemplate, HashMap.class);
		String relativePath = (templateMap.get("relativepath")).toString();
		String baseUrl = extractBaseServiceUrl(url);
		if(baseUrl == null){
			throw new BinaryDataException(6018, "URL is not in proper format", cxt);
		}

		return baseUrl + relativePath;
	}
	
	/**
	 * The URL is cut at the first "services" and everything after it is dropped; a null URL or no
	 * match returns null.
	 */
	private static String extractBaseServiceUrl(String url){
		String substringTillServices = null;
		if(url != null){
			int pos = url.indexOf("services");
			if(pos>=0){
				substringTillServices = url.substring(0,pos) + "services";
			}
		}
		return substringTillServices;
	}
	
	/**
	 * Only status 200 counts as success, so codes such as 201 or 204 return false.
	 */
	public static boolean isHttpSuccess(KNYHttpResponse response){
		int responseCode = response.getStatusCode();
		return responseCode==HttpURLConnection.HTTP_OK;
		
	}
}
