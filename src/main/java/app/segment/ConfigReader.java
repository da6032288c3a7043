package app.segment;

/** Settings the runtime reads: network options, and the default sizes of widgets. */
public final class ConfigReader {

	// ---- network settings ----
	// From application.properties; a missing key takes the default given here.

	private static String networkSetting(String key, String defaultValue) {
		java.util.Properties properties = com.solvavo.android.KonyMain.getAppProperties();
		String value = properties != null ? properties.getProperty(key) : null;
		return value != null ? value.trim() : defaultValue;
	}

	public static boolean isKeepAliveEnabled() {
		return Boolean.parseBoolean(networkSetting("HttpKeepAlive", "true"));
	}

	/** Connections kept alive per host. */
	public static int getMaxConnections() {
		return Integer.parseInt(networkSetting("HttpMaxConnections", "5"));
	}

	/** Whether POST and PUT ask for "Expect: 100-continue". */
	public static boolean isExpectContinueEnabled() {
		return Boolean.parseBoolean(networkSetting("HttpExpectContinue", "false"));
	}

	/** Whether requests accept gzip responses. */
	public static boolean isGzipEnabled() {
		return Boolean.parseBoolean(networkSetting("HttpGzip", "true"));
	}

	public static boolean isConnectionPoolingEnabled() {
		return Boolean.parseBoolean(networkSetting("HttpConnectionPooling", "true"));
	}

	/** Size of the service calls' response cache in MB. */
	public static long getCacheSizeMb() {
		return Long.parseLong(networkSetting("HttpCacheSizeMB", "10"));
	}

	// ---- widget default sizes ----

	/**
	 * The folder under the app's files folder that widgets keep their files in (a web page's
	 * camera pictures): application.properties' BaseDir, else "/", the files folder itself.
	 */
	public static String getBaseDir() {
		String value = com.solvavo.android.KonyMain.getAppProperty("BaseDir");
		return value != null ? value.trim() : "/";
	}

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
