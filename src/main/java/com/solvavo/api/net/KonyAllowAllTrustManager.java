package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate. Used only where the caller opts in to trusting all
 * certificates.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
	private static final KonyAllowAllTrustManager INSTANCE = new KonyAllowAllTrustManager();

	private KonyAllowAllTrustManager() {
	}

	public static KonyAllowAllTrustManager getInstance() {
		return INSTANCE;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
