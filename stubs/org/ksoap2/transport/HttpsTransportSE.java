/*
 * Stand-in for org.ksoap2.transport.HttpsTransportSE (ksoap2-android, not served by Maven
 * Central): the same SOAP call to https://host:port/file.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
