/*
 * Stand-in for the content-security key server (a licence server), which can't be had here. On
 * 127.0.0.1 it takes the SOAP 1.1 posts of ValidationService and InitSWHandler (AuthenticationRequest,
 * IdentificationRequest, RetailerKeyRequest, SWFileKeyRequest) and refuses each with a SOAP fault: it
 * never hands out a file key, retailer key or server date.
 */
package keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class KeyServer {

	private final HttpServer server;

	public KeyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::refuse);
		server.start();
	}

	/** The URL that ValidationService is to be given. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void refuse(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>Device not licensed (" + action
				+ ")</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(500, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
