/*
 * The kind of outcome a BinaryCallback reports with its details map.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public enum CallbackType {
	Success,
	Failure,
	Progress
}
