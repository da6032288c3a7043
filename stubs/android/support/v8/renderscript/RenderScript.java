package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stands in for the support library's RenderScript context (android.support.v8.renderscript),
 * which needs the device's native RenderScript libraries. Here every script runs in Java on the
 * calling thread; the context only knows whether it has been destroyed.
 */
public class RenderScript {
	private boolean destroyed;

	public static RenderScript create(Context ctx) {
		return new RenderScript();
	}

	public void destroy() {
		destroyed = true;
	}

	/** Nothing can be made or run on a destroyed context, as with the real one. */
	void validate() {
		if (destroyed) {
			throw new IllegalStateException("RenderScript context destroyed");
		}
	}
}
