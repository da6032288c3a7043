package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

//This task uploads the file chunk by chunk, one ChunkUploaderTask after the other

public final class ChunkedFileUploaderTask extends Task implements ITaskListener {

    /**
     * Each chunk runs within this task's own queue slot and gets this task's input with the
     * previous chunk's bytesOffset.
     */
    private void uploadChunk(Object bytesOffset) {
        ChunkUploaderTask chunkUploaderTask = new ChunkUploaderTask();
        chunkUploaderTask.getInputContext().putAll(inputContext);
        if (bytesOffset != null) {
            chunkUploaderTask.getInputContext().put("bytesOffset", bytesOffset);
        }
        chunkUploaderTask.subscribeForTaskUpdates(this);
        chunkUploaderTask.execute();
    }

    @Override
    public void execute() {
        uploadChunk(null);
    }

    @Override
    public void taskEventReceived(TaskEvent eventArgs) {
        Task chunkUploaderTask = eventArgs.getEventSourceTask();
        if (eventArgs.getCurrentTaskState() == TaskState.Errored) {
            raiseError(chunkUploaderTask.getError());
        } else if (eventArgs.getCurrentTaskState() == TaskState.Ended && getState() == TaskState.Started) {
            if (Boolean.TRUE.equals(chunkUploaderTask.getOutputContext().get("isLastChunk"))) {
                // The commit step gets this task's input (headers, metadata, Callback, ...) with
                // the last chunk's commitUrl and file_id.
                outputContext.putAll(inputContext);
                outputContext.putAll(chunkUploaderTask.getOutputContext());
                setState(TaskState.Ended);
            } else {
                uploadChunk(chunkUploaderTask.getOutputContext().get("bytesOffset"));
            }
        }
    }
}
