package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Where the bytes to upload come from: file.filePath or file.rawBytes.
 */
public enum UploadInputType {
	UploadInputTypeLocalFilePath,
	UploadInputTypeRawBytes
}
