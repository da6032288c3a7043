package app.segment;

/**
 * The HttpClient stack's service invoker. refresh() drops its shared client, so that the next call
 * builds one with the changed TLS settings.
 */
public final class ConfigRefresher2 {
	static Object sharedClient;

	public static synchronized void refresh() {
		sharedClient = null;
	}
}
