package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Stages of an upload reported through progress callbacks.
 */
public enum OperationState {
	UploadStarted,
	UploadInProgress,
	UploadEnded
}
