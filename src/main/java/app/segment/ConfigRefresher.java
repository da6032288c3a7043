package app.segment;

/** Makes the HttpURLConnection requests pick up changed TLS settings. */
public final class ConfigRefresher {
	public static void refresh() {
		SslConfigurator.loadTrustConfig();
	}
}
