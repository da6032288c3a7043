package com.solvavo.android;

import android.graphics.Bitmap;

import com.solvavo.js.debug.JSDebugAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * State of the script runtime that outlives one script context: the debug agent, and for an app
 * that a wrapper runs (app type 3) the folder the wrapper keeps its files in.
 */
public final class RuntimeState {
	public static JSDebugAgent debugAgent;
	/** Set by a wrapper host; null for an app packaged with the runtime. */
	static File rootDirectory;
	/** Values a wrapper host keeps for the app it runs; dropped when the runtime restarts. */
	public static final HashMap<String, Object> cache = new HashMap<String, Object>();
	/**
	 * A wrapper host's state: the runtime is restarting, an app waits to be loaded, to be started;
	 * started: the app runs. The runtime restarting clears them for an app packaged with it.
	 */
	public static boolean reloading;
	public static boolean pendingLoad;
	public static boolean pendingStart;
	static boolean started;

	static void setStarted(boolean value) {
		started = value;
	}

	/** For a new script context: the app's entry point is launched again once its script is loaded. */
	static void resetState() {
		if (KonyMain.launchState != null) {
			KonyMain.launchState.launched = false;
		}
	}

	private static final RuntimeState instance = new RuntimeState();

	public static RuntimeState getInstance() {
		return instance;
	}

	/** The wrapper's folder (web views load relative pages from its localfiles/ and cordova/www/). */
	public String getRootDirectory() {
		return rootDirectory != null ? rootDirectory.getPath() : null;
	}

	/** The wrapper's application.properties, or null when there is none. */
	public static InputStream openPropertiesStream() {
		File file = rootDirectory != null ? new File(rootDirectory, "application.properties") : null;
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/** What the script context is created for: the application. */
	public static Object getContext() {
		return KonyMain.getAppContext();
	}

	/** A debug build runs its scripts with the debug agent. */
	public static boolean isDebugMode() {
		return "debug".equals(KonyApplication.getBuildType());
	}

	/**
	 * The image filters that need no script kernel. The window filters work on the (2r+1)^2
	 * pixels around each pixel, edges clamped, on all four channels.
	 */
	public static final class BitmapFilters {
		private static final int DISC = 0;
		private static final int GAUSSIAN = 1;
		private static final int MEDIAN = 2;

		/** The plain average of the pixels of the window within distance r (a disc). */
		public static Bitmap discBlur(Bitmap src, int r) {
			return window(src, r, DISC);
		}

		/** The average weighted by binomial factors, C(2r, r+dx) * C(2r, r+dy): 1 2 1 for r = 1. */
		public static Bitmap gaussianBlur(Bitmap src, int r) {
			return window(src, r, GAUSSIAN);
		}

		/** Each channel's median over the window. */
		public static Bitmap medianFilter(Bitmap src, int r) {
			return window(src, r, MEDIAN);
		}

		/** out_c = clamp(v_c . (R, G, B, A) + bias_c, 0, 255) for c = r, g, b, a, in 0..255 units. */
		public static Bitmap applyColorMatrix(Bitmap src, float[] rV, float[] gV, float[] bV, float[] aV, float[] bias) {
			float[][] rows = {rV, gV, bV, aV};
			int[] px = pixels(src);
			for (int i = 0; i < px.length; i++) {
				int p = px[i];
				int[] in = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, p >>> 24};
				int[] out = new int[4];
				for (int c = 0; c < 4; c++) {
					float v = bias[c];
					for (int k = 0; k < 4; k++) {
						v += rows[c][k] * in[k];
					}
					out[c] = Math.min(255, Math.max(0, Math.round(v)));
				}
				px[i] = out[3] << 24 | out[0] << 16 | out[1] << 8 | out[2];
			}
			return toBitmap(src, px);
		}

		private static Bitmap window(Bitmap src, int r, int mode) {
			int w = src.getWidth();
			int h = src.getHeight();
			int[] in = pixels(src);
			int[] out = new int[in.length];
			int[][] samples = new int[4][(2 * r + 1) * (2 * r + 1)];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					double[] sum = new double[4];
					double total = 0;
					int n = 0;
					for (int dy = -r; dy <= r; dy++) {
						for (int dx = -r; dx <= r; dx++) {
							double weight = mode == GAUSSIAN ? binomial(2 * r, r + dx) * binomial(2 * r, r + dy)
									: (mode == DISC && dx * dx + dy * dy > r * r ? 0 : 1);
							if (weight == 0) {
								continue;
							}
							int p = in[Math.min(Math.max(y + dy, 0), h - 1) * w + Math.min(Math.max(x + dx, 0), w - 1)];
							for (int c = 0; c < 4; c++) {
								samples[c][n] = (p >>> (24 - 8 * c)) & 0xff;
								sum[c] += weight * samples[c][n];
							}
							total += weight;
							n++;
						}
					}
					int pixel = 0;
					for (int c = 0; c < 4; c++) {
						int v;
						if (mode == MEDIAN) {
							Arrays.sort(samples[c], 0, n);
							v = samples[c][n / 2];
						} else {
							v = (int) Math.round(sum[c] / total);
						}
						pixel |= v << (24 - 8 * c);
					}
					out[y * w + x] = pixel;
				}
			}
			return toBitmap(src, out);
		}

		private static int binomial(int n, int k) {
			int b = 1;
			for (int i = 1; i <= k; i++) {
				b = b * (n - k + i) / i;
			}
			return b;
		}

		private static int[] pixels(Bitmap src) {
			int[] px = new int[src.getWidth() * src.getHeight()];
			src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			return px;
		}

		private static Bitmap toBitmap(Bitmap src, int[] px) {
			Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			out.setPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			return out;
		}
	}
}
