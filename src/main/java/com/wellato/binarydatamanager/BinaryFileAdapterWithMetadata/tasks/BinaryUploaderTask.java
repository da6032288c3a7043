/*
 * Uploads a file as one composite task made of three subtasks: create the file metadata, upload
 * the content in chunks, then commit the upload. The constructor builds the subtasks and their
 * dependencies, so the task is complete before it starts. The dependencies form the chain metadata
 * → chunks → commit, which fixes the order the subtasks run in. Any task-framework exception
 * thrown while wiring them propagates out of the constructor.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.FileMetadataCreatorTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.UploadCommitterTask;

public final class BinaryUploaderTask extends Task{

	public BinaryUploaderTask() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
		super();
		setupSubtasks();
	}
	
	/**
	 * Each subtask is added first and linked afterwards. No direct link exists from metadata
	 * creation to commit; that order holds only through the chunk uploader in between.
	 */
	private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
		FileMetadataCreatorTask fileMetadataCreatorTask = new FileMetadataCreatorTask();
		ChunkedFileUploaderTask chunkedFileUploaderTask = new ChunkedFileUploaderTask();
		UploadCommitterTask uploadCommitterTask = new UploadCommitterTask();
		
		addSubTask(fileMetadataCreatorTask);
		addSubTask(chunkedFileUploaderTask);
		addSubTask(uploadCommitterTask);
				
		addDependencyBetween(fileMetadataCreatorTask, chunkedFileUploaderTask);
		addDependencyBetween(chunkedFileUploaderTask, uploadCommitterTask);		
	}


}
