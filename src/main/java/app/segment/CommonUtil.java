package app.segment;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;

import java.io.Closeable;
import java.io.IOException;

/** Small helpers shared by the runtime's classes. */
public final class CommonUtil {

	/** The screen's diagonal in inches. */
	public static double getScreenDiagonalInches() {
		DisplayMetrics dm = KonyApplication.getAppContext().getResources().getDisplayMetrics();
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h);
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
