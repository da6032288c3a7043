package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * A task that uploads bytes to the backend named by a redirection template.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {

	public AbstractBackendUploadHandlerTask(String taskName) {
		super(taskName);
	}

	/**
	 * Fills the template's placeholders and takes the upload URL and headers from it.
	 */
	public abstract void parseTemplate(String previousResponse, HashMap<String, Object> placeHolderValues) throws BinaryDataException;

	public abstract void uploadToBackend(String fileName, byte[] rawFileBytes) throws BinaryDataException;
}
