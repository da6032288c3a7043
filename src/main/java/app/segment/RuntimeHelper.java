package app.segment;

import android.content.Context;

/** Made once at startup with the application context. */
public final class RuntimeHelper {
	final Context context;

	public RuntimeHelper(Context context) {
		this.context = context;
	}
}
