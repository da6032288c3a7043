package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** The trust manager of NetworkTrustConfig=All: every server certificate is accepted. */
public final class KonyAllowAllTrustManager implements X509TrustManager {
	private static final KonyAllowAllTrustManager instance = new KonyAllowAllTrustManager();

	public static KonyAllowAllTrustManager getInstance() {
		return instance;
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
