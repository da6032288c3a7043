package com.wellato.binary.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Moves blob content between files and base64 text. Downloaded blobs are written to the
 * temporary directory (the app's cache directory on a device).
 */
public class BlobStoreUtil {

	/**
	 * "" when the file is missing, unreadable or empty.
	 */
	public static String getBase64FromFile(String path) {
		try {
			byte[] bytes;
			try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
				bytes = new byte[(int) file.length()];
				file.readFully(bytes);
			}
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
			BinaryLogger.logError("Unable to read " + path + " : " + e);
			return "";
		}
	}

	/**
	 * Returns the path written, or null when the content cannot be saved.
	 */
	public static String saveBase64File(String name, String base64) {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			try (FileOutputStream stream = new FileOutputStream(file)) {
				stream.write(bytes);
			} catch (IOException e) {
				file.delete();
				throw e;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			BinaryLogger.logError("Unable to save " + name + " : " + e);
			return null;
		}
	}
}
