package app.segment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of KonyImage: the orientation an image's source records, and the media gallery,
 * which is the public pictures folder with one folder per album.
 */
final class ImageUtil {

	/** The bitmap turned upright as the EXIF orientation of its source (a uri or bytes) says. */
	static Bitmap adjustForSource(Object data, Bitmap bitmap) {
		InputStream in = null;
		try {
			in = new ContentHolder(data, 0L).getInputStream();
			int orientation = in == null ? ExifInterface.ORIENTATION_NORMAL : new ExifInterface(in)
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return bitmap;
			}
			Matrix m = new Matrix();
			m.setRotate(degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (IOException e) {
			return bitmap;
		} finally {
			CommonUtil.closeQuietly(in);
		}
	}

	/**
	 * The image named name (with or without its extension) in the album, or in the pictures folder
	 * itself when album is null; null when there is none.
	 */
	static Uri findInGallery(String album, String name) {
		File[] files = albumDir(album).listFiles();
		if (files != null) {
			for (File f : files) {
				String base = f.getName().lastIndexOf('.') > 0 ? f.getName().substring(0, f.getName().lastIndexOf('.')) : f.getName();
				if (f.isFile() && (f.getName().equals(name) || base.equals(name))) {
					return Uri.fromFile(f);
				}
			}
		}
		return null;
	}

	/**
	 * Writes the bitmap as name.ext (png unless ext is "jpg"; a name from the time when name is
	 * null) into the album and tells the media scanner. An existing image is replaced only when
	 * overwrite is set; otherwise nothing is written and the result is null. Returns the path.
	 */
	static String saveToGallery(Bitmap bitmap, String album, String name, boolean overwrite, String ext) throws IOException {
		String extension = ext != null ? ext : "png";
		File dir = albumDir(album);
		File file = new File(dir, (name != null ? name : "IMG_" + System.currentTimeMillis()) + "." + extension);
		if (file.exists() && !overwrite) {
			return null;
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create album " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress("jpg".equals(extension) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
		} finally {
			CommonUtil.closeQuietly(out);
		}
		MediaScannerConnection.scanFile(KonyMain.getAppContext(), new String[]{file.getPath()}, null, null);
		return file.getPath();
	}

	private static File albumDir(String album) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return album != null ? new File(pictures, album) : pictures;
	}
}
