/*
 * Stand-in for the content server http://content.example/, which can't be had here. It serves the
 * files under its data folder (stubs/content: book list, chapter list, start.xml files, images and
 * clips) by request path, and only to requests whose query string the URL-signing stand-in
 * (GetUrlService) verifies; others get 403.
 */
package example.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import example.service.GetUrlService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ContentServer implements HttpHandler {

	private final File root;

	public ContentServer(File root) {
		this.root = root;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!GetUrlService.isValid(exchange.getRequestURI().getRawQuery())) {
			GetUrlService.send(exchange, 403, "request not signed");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (path.contains("..") || !file.isFile()) {
			GetUrlService.send(exchange, 404, "not found");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type(path));
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private static String type(String path) {
		if (path.endsWith(".xml")) return "text/xml";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg")) return "image/jpeg";
		if (path.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
}
