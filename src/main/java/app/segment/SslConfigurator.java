package app.segment;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings for the HttpURLConnection requests: the same trust mode, bundled certificates,
 * client certificate and hostname check as TlsSocketFactory, which reads them from
 * NetworkTrustConfig.
 */
public final class SslConfigurator {
	private static SSLSocketFactory socketFactory;

	/** TlsSocketFactory has just read the trust config: the socket factory is made anew. */
	public static synchronized void loadTrustConfig() {
		socketFactory = null;
	}

	/** Throws IllegalStateException when no TLS context can be made with the settings. */
	public static synchronized SSLSocketFactory getSocketFactory() {
		if (socketFactory == null) {
			try {
				socketFactory = TlsSocketFactory.createSslContext().getSocketFactory();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return socketFactory;
	}

	/** Applies the hostname check of the trust mode to a connection. */
	public static void configure(HttpsURLConnection connection) {
		if (!TlsSocketFactory.isHostnameVerified()) {
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String host, SSLSession session) {
					return true;
				}
			});
		}
	}
}
