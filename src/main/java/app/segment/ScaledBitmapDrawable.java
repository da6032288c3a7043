package app.segment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solvavo.android.KonyMain;

/** A decoded image shown at the screen's density (a bare BitmapDrawable would take it as 160 dpi). */
public class ScaledBitmapDrawable extends BitmapDrawable {

	public ScaledBitmapDrawable(Bitmap bitmap) {
		super(KonyMain.getAppContext().getResources(), bitmap);
	}
}
