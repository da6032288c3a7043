/*
 * Validates upload, download, update and delete parameter maps before use, throwing
 * BinaryDataException with an operation-specific code and logging the reason. Each parameter
 * validator first calls validateNonEmptyMap, then validateInnerMapParameter for "headers" and
 * "metadata" (except delete), then checks a required metadata key. validateUploadParams can change
 * its input by decoding a Base64 "rawBytes" string into a byte array. Two helpers read request
 * options: one normalises chunkSize and the other reads disableIntegrityCheck, each with a
 * default.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import android.util.Base64;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ValidationUtils {
	
	/**
	 * Both the URL constructor (known protocol) and toURI (URI syntax) must succeed. Any failure,
	 * including a null url, becomes 6018 with the original exception attached.
	 */
	public static void validateUrl(String url) throws BinaryDataException{
		try {
			new URL(url).toURI();
	    }
		catch (Exception e) {
			BinaryLogger.logError(e.toString());
			throw new BinaryDataException(6018,"URL is not in proper format",e, null);
		}
	}
	
	/**
	 * A null id gives 6025; an empty or whitespace-only id gives 6026 with the id as context.
	 */
	public static void validateFileIdForDeletion(String fileId) throws BinaryDataException{
		if(fileId == null){
			throw new BinaryDataException(6025,"Unable to perform Delete - missing parameter",null);
		}
		if(fileId.trim().length()==0){
			throw new BinaryDataException(6026,"Unable to perform Delete - Invalid parameter value",fileId);
		}
	}
	
	
	/**
	 * Checks run in order and the first failure throws. After they pass, "headers" and "metadata"
	 * are Maps, metadata has a non-blank file_name and a "file" entry exists. The same map is
	 * returned, possibly with rawBytes converted.
	 */
	public static Map<String,Object> validateUploadParams(Map<String,Object> uploadParams, UploadInputType uploadInputType) throws BinaryDataException{
		validateNonEmptyMap(uploadParams, "uploadParams", 6012, "Unable to upload file - Invalid parameter value");
		validateInnerMapParameter(uploadParams, "headers", 6010, "Unable to upload file - Missing parameter", 
				6011, "Unable to upload file - Invalid data type of parameter");
		validateInnerMapParameter(uploadParams, "metadata", 6010, "Unable to upload file - Missing parameter", 
				6011, "Unable to upload file - Invalid data type of parameter");
		// This cast holds because validateInnerMapParameter has just confirmed that the value is a
		// Map.
		Map<String,Object> metadata = (Map)uploadParams.get("metadata");
		
		if(!metadata.containsKey("file_name")){
			BinaryLogger.logError("Missing parameter file_name in metadata");
			throw new BinaryDataException(6010,"Unable to upload file - Missing parameter : file_name in metadata", null);
		}
		
		// A key that is present with a null value passes containsKey but is caught here, as is a
		// whitespace-only name.
		String fileName = metadata.get("file_name") == null ? null : metadata.get("file_name").toString();
		if(fileName == null || fileName.trim().length()==0){
			BinaryLogger.logError("Null or empty value found for file_name");
			throw new BinaryDataException(6010,"Unable to upload file - Missing parameter : file_name in metadata", null);
		}

		if(!uploadParams.containsKey("file")){
			BinaryLogger.logError("Missing parameter file in uploadParams");
			throw new BinaryDataException(6010,"Unable to upload file - Missing parameter : file", null);
		}

		Map<String,Object> fileObject = (Map)uploadParams.get("file");
		
		// Only these two input types get file checks; any other value passes through unchecked.
		switch(uploadInputType){
			case UploadInputTypeLocalFilePath:
				if(!fileObject.containsKey("filePath")){
					BinaryLogger.logError("Missing parameter filePath in file");
					throw new BinaryDataException(6010,"Unable to upload file - Missing parameter : filePath missing in metadata for uploadType = "+uploadInputType.name(), null);
				}
				String filePath = fileObject.get("filePath").toString();
				// Existence is checked only at validation time. A missing path and a directory
				// both give 6007, told apart only by the message of the attached
				// FileNotFoundException.
				File file = new File(filePath);
				if(!file.exists()){
					BinaryLogger.logError("File not found : " + filePath);
					throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " not found"), null);
				}
				
				if(!file.isFile()){
					BinaryLogger.logError(filePath + " is not a valid file");
					throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " is not a file"), null);	
				}
				
				break;
				
			case UploadInputTypeRawBytes:
				if(!fileObject.containsKey("rawBytes")){
					BinaryLogger.logError("Missing parameter rawBytes in file");
					throw new BinaryDataException(6010,"Unable to upload file - Missing parameter : rawBytes missing in metadata for uploadType = "+uploadInputType.name(), null);
				}
				
				Object rawBytes = fileObject.get("rawBytes");
				if(rawBytes == null || (rawBytes instanceof byte[] && ((byte[])rawBytes).length==0 )){
					BinaryLogger.logError("Null or empty value found for rawBytes");
					throw new BinaryDataException(6012,"Unable to upload file - Invalid parameter value : rawBytes is either null or empty byte array", null);
				}
				
				// A String is treated as Base64 and replaced by the decoded bytes, so later stages
				// see only byte[]. Android's Base64.decode throws IllegalArgumentException on bad
				// input, which this method does not catch.
				if(rawBytes instanceof String){
					rawBytes = Base64.decode(rawBytes.toString(),Base64.DEFAULT);
					fileObject.put("rawBytes", rawBytes);
					uploadParams.put("file", fileObject);
				}
				else if(! (rawBytes instanceof byte[] )){
					BinaryLogger.logError("Unexpected data type found for rawBytes : " + rawBytes.getClass().getName());
					throw new BinaryDataException(6011,"Unable to upload file - Invalid data type of parameter : rawBytes", null);
				}
				break;
		} // end of switch
		
		return uploadParams;
		
	}
	
	/**
	 * For download only metadata.file_id is required. An empty map gives 6017, a missing headers
	 * or metadata map gives 6015, a non-map value gives 6016, and a missing or blank file_id gives
	 * 6015.
	 */
	public static void validateDownloadParams(Map<String,Object> downloadParams) throws BinaryDataException{
		validateNonEmptyMap(downloadParams, "downloadParams", 6017, "Unable to download file - Invalid parameter value");
		validateInnerMapParameter(downloadParams, "headers", 6015, "Unable to download file - Missing parameter", 
				6016, "Unable to download file - Invalid data type of parameter");
		validateInnerMapParameter(downloadParams, "metadata", 6015, "Unable to download file - Missing parameter", 
				6016, "Unable to download file - Invalid data type of parameter");
		Map<String,Object> metadata = (Map)downloadParams.get("metadata");
		
		if(!metadata.containsKey("file_id")){
			BinaryLogger.logError("Missing parameter file_id in metadata");
			throw new BinaryDataException(6015,"Unable to download file - Missing parameter : file_id in metadata", null);
		}
		
		String fileId = metadata.get("file_id") == null ? null : metadata.get("file_id").toString();
		if(fileId == null || fileId.trim().length()==0){
			BinaryLogger.logError("Null or empty value found for file_id");
			throw new BinaryDataException(6015,"Unable to download file - Missing parameter : file_id in metadata", null);
		}
		
	}
	
	/**
	 * This mirrors the download checks with codes 6021 (missing), 6022 (wrong type) and 6023
	 * (empty map).
	 */
	public static void validateUpdateParams(Map<String,Object> updateParams) throws BinaryDataException{
		validateNonEmptyMap(updateParams, "updateParams", 6023, "Unable to perform update - Invalid parameter value");
		validateInnerMapParameter(updateParams, "headers", 6021, "Unable to perform update - missing parameter", 
				6022, "Unable to perform update - Invalid data type of parameter");
		validateInnerMapParameter(updateParams, "metadata", 6021, "Unable to perform update - missing parameter", 
				6022, "Unable to perform update - Invalid data type of parameter");
		Map<String,Object> metadata = (Map)updateParams.get("metadata");
		
		if(!metadata.containsKey("file_id")){
			BinaryLogger.logError("Missing parameter file_id in metadata");
			throw new BinaryDataException(6021,"Unable to perform update - missing parameter : file_id in metadata", null);
		}
		
		String fileId = metadata.get("file_id") == null ? null : metadata.get("file_id").toString();
		if(fileId == null || fileId.trim().length()==0){
			BinaryLogger.logError("Null or empty value found for file_id");
			throw new BinaryDataException(6021,"Unable to perform update - missing parameter : file_id in metadata", null);
		}
		
	}
	
	/**
	 * Delete requires only a non-empty map; headers and metadata are not checked.
	 */
	public static void validateDeleteParams(Map<String,Object> deleteParams) throws BinaryDataException{
		validateNonEmptyMap(deleteParams, "deleteParams", 6026, "Unable to perform Delete - Invalid parameter value");
	}
	
	/**
	 * The default is 1048576 bytes (1024 × 1024). Examples: "0", "abc", a null value or a Gson
	 * Double such as 512.0 (which parseInt rejects) are all replaced by the default. A valid value
	 * such as "524288" is kept in its original type. A null params gives a new map holding only
	 * chunkSize.
	 */
	public static Map<String,Object> fixChunkSizeIfNeeded(Map<String,Object> params){
		if(params!=null){
			if(params.containsKey("chunkSize")){
				Object chunkSizeAsObject = params.get("chunkSize");
				try{
					int chunk = Integer.parseInt(chunkSizeAsObject.toString());
					if(chunk<1){
						params.put("chunkSize", 1048576);
					}
				}catch(Exception e){
					params.put("chunkSize", 1048576);
				}
			}
			else{
				params.put("chunkSize", 1048576);
			}
		}
		else{
			params = new HashMap<String, Object>();
			params.put("chunkSize", 1048576);
		}
		
		return params;
	}
	
	/**
	 * The default is true, meaning checks are disabled. A present value becomes true only for
	 * "true" in any letter case, so any other text gives false; a null value throws inside the try
	 * and keeps the default.
	 */
	public static boolean getDisableIntegrityCheck(Map<String, Object> requestParams){
		boolean disableIntegrityCheck  = true;
		if(requestParams!=null && requestParams.containsKey("disableIntegrityCheck")){
			try{
				disableIntegrityCheck = Boolean.parseBoolean(requestParams.get("disableIntegrityCheck").toString());
			}catch(Exception e){
				//ignore
			}
		}
		
		return disableIntegrityCheck;
	}
	
	/**
	 * Both a null map and an empty map throw, with the parameter name added to the message.
	 */
	private static void validateNonEmptyMap(Map<String,Object> paramMap, String paramName, int errorCode, String messsage) throws BinaryDataException{
		if(paramMap == null || paramMap.size() == 0){
			BinaryLogger.logError("Null or empty value found for "+paramName);
			throw new BinaryDataException(errorCode,messsage + " : " + paramName + " is null or empty", null);
		}
	}
	
	/**
	 * A missing key throws errorCode1; a key with a null or non-Map value throws errorCode2. The
	 * parent must be non-null, which callers ensure by calling validateNonEmptyMap first.
	 */
	private static void validateInnerMapParameter(Map<String,Object> parent, String key, int errorCode1, String message1, int errorCode2, String message2) throws BinaryDataException{
		if(!parent.containsKey(key)){
			BinaryLogger.logError("Missing parameter : " + key);
			throw new BinaryDataException(errorCode1,message1 + " : " + key, null);
		}
		Object param = parent.get(key);
		if(!(param instanceof Map)){
			BinaryLogger.logError("Unexpected data type for : " + key + " : " + (param == null ? "null" : param.getClass().getName()));
			throw new BinaryDataException(errorCode2,message2 + " : "+ key, null);
		}
	}
	
	
	
	
	
}
