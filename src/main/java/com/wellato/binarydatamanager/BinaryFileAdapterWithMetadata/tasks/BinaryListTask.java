/*
 * Lists File records by sending a GET to the "url" input plus "/objects/File", with an optional
 * $filter that is taken as a ready-made string from the "filter" input. The invokeCallbacks flag
 * decides whether the BinaryCallback from the input context is ever called; errors are raised and
 * the state is set either way. The response handling matches the deletion task: it parses the JSON
 * body into outputContext, forwards "queryParamsForDownload" and judges the result by opstatus.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class BinaryListTask extends Task implements INetworkCallback{

	private String url = null;
	private HashMap<String, String> headers = null;
	private BinaryCallback binaryCallback = null;
	private String filter = null;
	/**
	 * When false, neither the success nor the failure callback runs, but setState and raiseError
	 * still report the outcome to the task framework.
	 */
	private boolean invokeCallbacks;

	public BinaryListTask(boolean invokeCallbacks) {
		super();
		this.invokeCallbacks = invokeCallbacks;
	}


	/**
	 * Unlike the deletion task, the filter is used exactly as supplied after trimming, not built
	 * from a map. A headers map is always created so that Content-Type can be forced to JSON,
	 * which replaces any Content-Type the caller passed.
	 */
	private void unpackInputContext(){
		url = inputContext.get("url").toString()+"/objects/File";
		
		if(inputContext.containsKey("filter")){
			filter = inputContext.get("filter").toString();
			if(filter!=null){
				filter = filter.trim();
			}
		}
		
		if(inputContext.containsKey("headers")){
			headers = ConversionUtils.getStringHashMapFromMap((Map)inputContext.get("headers"));
		}
		
		if(headers == null){
			headers = new HashMap<String, String>();
		}
		
		headers.put("Content-Type", "application/json");
		
		if(inputContext.containsKey("Callback")){
			this.binaryCallback = (BinaryCallback)inputContext.get("Callback");
		}
	}
	
	/**
	 * This must run after unpackInputContext. Example: a filter of "file_name eq 'a.png'" gives
	 * ".../objects/File?$filter=file_name eq 'a.png'", with no URL encoding applied here.
	 */
	private void includeFilterInUrl(){
		if(filter != null && filter.length()>0){
			url = QueryParamUtils.appendSuffixToUrl(url, "$filter="+filter);
		}
		
	}
	
	@Override
	public void execute() {
		try{
			unpackInputContext();
			includeFilterInUrl();
			KNYNetworkUtility.GET(url, null, headers, this, CommonUtils.getNetworkOptions(inputContext));
		}
		catch(Exception e){
			if(e instanceof BinaryDataException){
				if(invokeCallbacks){
					CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
				}
				
				raiseError(e);
			}
			else{
				// Any other exception is wrapped as 5001 with a null context.
				BinaryDataException exc = new BinaryDataException(5001,
						"Binary record is in invalid state to perform the operation ", e, null);
				if(invokeCallbacks){
					CallbackUtility.executeFailureCallback(binaryCallback, exc,"Unexpected exception");
				}
				raiseError(exc);
			}
		}
		
	}

	@Override
	public void onNetworkResponseReceived(HashMap response, NetworkException networkException) {
		if(networkException!=null){
			if(invokeCallbacks){
				CallbackUtility.executeFailureCallback(binaryCallback, networkException, "Error in BinaryListTask");
			}
			raiseError(networkException);
		}
		else{
			KNYHttpResponse httpResponse = (KNYHttpResponse)response.get("httpResponse");
			String responseString = new String(httpResponse.getBody());
			HashMap<String,Object> map = null;
			try{
				map = new Gson().fromJson(responseString, HashMap.class);
			}
			catch(JsonSyntaxException e){
				// A body that is not a JSON object fails the opstatus check below.
			}
			ConversionUtils.copyDataToOtherMapWithNullValueCleanup(map, this.outputContext);
			
			// This input value is passed through unchanged into the output context, on both the
			// success and the failure path.
			if(inputContext.containsKey("queryParamsForDownload")){
				outputContext.put("queryParamsForDownload", inputContext.get("queryParamsForDownload"));
			}
			
			if(ResponseParser.isValidOpStatus(map)){
				if(invokeCallbacks) {
					// Here "requestContext" carries the filter string, not a map as in the
					// deletion task, and it is added only on success with callbacks enabled.
					if(filter!=null){
						outputContext.put("requestContext", filter);
					}
					if(binaryCallback!=null){
						binaryCallback.execute(CallbackType.Success, this.outputContext);
					}
					else{
						BinaryLogger.logWarning("Success callback not defined");
					}
				}
				setState(TaskState.Ended);
			}else{
				// Error 6003 carries no context, unlike the deletion task, which attaches its
				// filter.
				BinaryDataException exc = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null);
				if(invokeCallbacks){
					CallbackUtility.executeFailureCallback(binaryCallback, exc,"Failure callback not defined");
				}
				raiseError(exc);
			}
		}
	}

}
