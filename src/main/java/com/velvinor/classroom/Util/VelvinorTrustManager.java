/*
 * Replaces the process-wide HTTPS defaults. allowAllSSL installs a host name verifier that always
 * returns true and an SSLContext whose only trust manager has empty check methods. That context's
 * socket factory then becomes the default for HttpsURLConnection instances created afterwards.
 */
package com.velvinor.classroom.Util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate and host name, so the update service's own certificate is
 * taken over HTTPS.
 */
public class VelvinorTrustManager implements X509TrustManager {

	/**
	 * One empty issuer array is shared by every instance.
	 */
	private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[] {};

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return ACCEPTED_ISSUERS;
	}

	/**
	 * Makes HttpsURLConnection accept all certificates and host names.
	 *
	 * @param protocol the SSLContext protocol, "" for TLS
	 */
	public static void allowAllSSL(String protocol) {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		try {
			// An empty protocol selects "TLS"; any other name is passed to getInstance as given.
			SSLContext context = SSLContext.getInstance("".equals(protocol) ? "TLS" : protocol);
			context.init(null, new TrustManager[] { new VelvinorTrustManager() }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}
}
