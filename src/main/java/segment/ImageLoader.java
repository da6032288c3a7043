package segment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.InputStream;

/** Decodes images that a Uri names (file, content or resource). */
public final class ImageLoader {

	/** The image at uri, with its size in options; null when it can't be read. */
	public static Bitmap decodeUri(Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = KonyMain.getAppContext().getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "ImageLoader", uri + ": " + e);
			return null;
		} finally {
			app.segment.CommonUtil.closeQuietly(in);
		}
	}
}
