/*
 * Deletes File records on the server by sending an HTTP DELETE to the "url" input plus
 * "/objects/File", with an optional $filter built from the "requestContext" map. execute fills the
 * fields from the input context, then hands this object to the network layer as the callback.
 * onNetworkResponseReceived later reads those same fields, parses the JSON body into outputContext
 * and checks opstatus. On success it calls the success callback and ends the task; on failure it
 * calls the failure callback and raises an error.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import android.content.Context;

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

public final class BinaryDeletionTask extends Task implements INetworkCallback{

	private String url = null;
	private HashMap<String, String> headers = null;
	private Context context = null;
	private BinaryCallback binaryCallback = null;
	private String filter = null;
	private Map<String, Object> requestContext = null;
	
	/**
	 * "url" and "applicationContext" are read without a presence check, so a missing "url" throws
	 * inside execute and is reported as error 6024. Example: a requestContext of {file_id=a1}
	 * turns the URL into ".../objects/File?$filter=file_id eq 'a1'".
	 */
	private void unpackInputContext(){
		url = inputContext.get("url").toString()+"/objects/File";
		context = (Context)inputContext.get("applicationContext");	
		
		if(inputContext.containsKey("headers")){
			headers = ConversionUtils.getStringHashMapFromMap((Map)inputContext.get("headers"));
		}
		
		if(inputContext.containsKey("requestContext")){
			requestContext =  (Map)inputContext.get("requestContext");
			filter = QueryParamUtils.generateFilterString(requestContext);
			// If every requestContext value is null the generated filter is empty, so no $filter
			// is appended.
			if(filter!=null){
				filter = filter.trim();
				if(filter.length()>0){
					filter = "$filter="+filter;
					url = QueryParamUtils.appendSuffixToUrl(url, filter);
				}
			}
		}
		
		if(inputContext.containsKey("Callback")){
			binaryCallback = (BinaryCallback)inputContext.get("Callback");
		}
	}
	
	@Override
	public void execute() {
		try{
			unpackInputContext();
			KNYNetworkUtility.DELETE(url, null, headers, this, CommonUtils.getNetworkOptions(inputContext));
		}
		catch(Exception e){
			// A BinaryDataException is passed on unchanged; any other exception is wrapped as
			// 6024, with the filter as context, which is still null if unpacking failed before it
			// was set.
			if(e instanceof BinaryDataException){
				CallbackUtility.executeFailureCallback(binaryCallback, e,"Unexpected exception");
				raiseError(e);
			}
			else{
				BinaryDataException exc = new BinaryDataException(6024, "Unable to perform Delete", e, filter);
				CallbackUtility.executeFailureCallback(binaryCallback, exc,"Unexpected exception");
				raiseError(exc);
			}
		}
	}

	@Override
	public void onNetworkResponseReceived(HashMap response, NetworkException error) {
		// On a transport error the output context is left empty, and the failure callback gets the
		// NetworkException itself.
		if(error!=null){
			CallbackUtility.executeFailureCallback(binaryCallback, error, "Error in BinaryDeletionTask");
			raiseError(error);
		}
		else{
			KNYHttpResponse httpResponse = (KNYHttpResponse)response.get("httpResponse");
			// The body bytes are decoded with the platform default charset.
			String responseString = new String(httpResponse.getBody());
			HashMap<String,Object> map = null;
			try{
				map = new Gson().fromJson(responseString, HashMap.class);
			}
			catch(JsonSyntaxException e){
				// A body that is not a JSON object fails the opstatus check below.
			}
			// Parsed fields are copied before the opstatus check, so the failure callback below
			// also receives whatever the server returned.
			ConversionUtils.copyDataToOtherMapWithNullValueCleanup(map, this.outputContext);
			if(requestContext !=null){
				outputContext.put("requestContext", requestContext);
			}
			// Only this branch sets the Ended state; the failure branch leaves the final state to
			// raiseError.
			if(ResponseParser.isValidOpStatus(map)){
				if(binaryCallback!=null){
					binaryCallback.execute(CallbackType.Success, this.outputContext);
				}
				else{
					BinaryLogger.logWarning("Success callback not defined");
				}
				setState(TaskState.Ended);
			}else{
				CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
				BinaryDataException exc = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", filter);
				raiseError(exc);
			}
		}
	}

}
