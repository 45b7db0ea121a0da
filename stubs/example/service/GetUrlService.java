/*
 * Stand-in for the URL-signing service http://service.example/Books/GetUrl.ashx, which can't be
 * had here. It answers a query string signed with a key of this run ("?Expires=...&Signature=..."),
 * written as space-separated hex bytes of its UTF-16LE text inside a <string> element, the way
 * AmazonWebServicesManager reads it. The content stand-in accepts only queries that verify here.
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GetUrlService implements HttpHandler {

	public static final String PATH = "/Books/GetUrl.ashx";
	/** How long a signed query string stays valid. */
	public static final long VALID_SECONDS = 7 * 3600;
	private static final byte[] KEY = new SecureRandom().generateSeed(32);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			send(exchange, 404, "not found");
			return;
		}
		String query = "?" + sign(Instant.now().getEpochSecond() + VALID_SECONDS);
		StringBuilder hex = new StringBuilder();
		for (byte b : query.getBytes(StandardCharsets.UTF_16LE)) {
			hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", b));
		}
		send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
				+ hex + "</string>");
	}

	/** The signed query (without "?") that expires at the given epoch second. */
	static String sign(long expires) {
		return "Expires=" + expires + "&Signature=" + hmac("Expires=" + expires);
	}

	/** True when the raw query carries an unexpired Expires with its Signature. */
	public static boolean isValid(String query) {
		if (query == null || !query.matches("Expires=\\d{1,18}&Signature=[0-9a-f]{64}")) {
			return false;
		}
		long expires = Long.parseLong(query.substring(8, query.indexOf('&')));
		return expires > Instant.now().getEpochSecond()
				&& MessageDigest.isEqual(sign(expires).getBytes(), query.getBytes());
	}

	private static String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
