package app.segment;

/** Settings the runtime reads: network options, and the default sizes of widgets. */
public final class ConfigReader {

	// ---- network settings ----

	// ---- widget default sizes ----

	/** The size a widget takes when the script gives none (DefaultSizeProvider). */
	public static final long DEFAULT_SIZE = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * A widget's default size by key (e.g. "TextBoxHeight"): the app's application.properties
	 * entry of that name as a whole number, else DEFAULT_SIZE.
	 */
	public static long getLong(String key) {
		String value = com.solvavo.android.KonyMain.getAppProperty(key);
		try {
			return value != null ? Long.parseLong(value.trim()) : DEFAULT_SIZE;
		} catch (NumberFormatException e) {
			return DEFAULT_SIZE;
		}
	}

}
