/*
 * Points the app's outside hosts at this machine for a run: a proxy-style HTTP server on
 * 127.0.0.1 (a free port) that hands each request to the stand-in of the host it names
 * (content.example -> ContentServer, service.example -> GetUrlService), set as the JVM's
 * http.proxyHost/http.proxyPort while it runs. No URL in the app is changed.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import example.content.ContentServer;
import example.service.GetUrlService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HostsProxy implements HttpHandler {

	/** The content stand-in's data shipped with the stubs. */
	public static final File CONTENT_DATA = new File("stubs/content");

	private final HttpServer server;
	private final HttpHandler content = new ContentServer(CONTENT_DATA);
	private final HttpHandler service = new GetUrlService();

	private HostsProxy() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static HostsProxy start() throws IOException {
		return new HostsProxy();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		if ("content.example".equals(host)) {
			content.handle(exchange);
		} else if ("service.example".equals(host)) {
			service.handle(exchange);
		} else {
			GetUrlService.send(exchange, 502, "unknown host " + host);
		}
	}
}
