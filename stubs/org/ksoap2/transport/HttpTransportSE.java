/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android, not served by Maven
 * Central): posts an envelope as a SOAP 1.1 request over HTTP(S) and parses the answer into it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	protected final String url;
	protected final int timeout;
	/**
	 * Ignored here; with debug set, ksoap2's transport keeps requestDump and responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Sends the request; a SOAP fault in the answer is thrown as org.ksoap2.SoapFault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String request = envelope.write();
		byte[] body = request.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(body.length);
		try {
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int status = connection.getResponseCode();
			// A SOAP 1.1 fault comes with status 500 and an envelope to parse.
			InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			if (in == null || (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			byte[] answer = in.readAllBytes();
			in.close();
			envelope.parse(new java.io.ByteArrayInputStream(answer));
		} finally {
			connection.disconnect();
		}
	}
}
