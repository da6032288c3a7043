package app.segment;

import android.util.Log;

/**
 * The runtime's logger. Levels: 0 debug, 1 info, 2 error, 3 warning.
 */
public final class Logger {
	private static Logger instance;

	/** Starts a fresh logger for a runtime start. */
	public static void init() {
		instance = new Logger();
	}

	public static Logger getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	public void log(int level, String tag, String msg) {
		switch (level) {
		case 0:
			Log.d(tag, String.valueOf(msg));
			break;
		case 1:
			Log.i(tag, String.valueOf(msg));
			break;
		case 2:
			Log.e(tag, String.valueOf(msg));
			break;
		default:
			Log.w(tag, String.valueOf(msg));
			break;
		}
	}
}
