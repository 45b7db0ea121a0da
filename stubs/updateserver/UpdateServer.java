/*
 * Stand-in for the classroom update server, which can't be had here. On 127.0.0.1 it answers
 *  - POST /Services/UpdateInfo.asmx, SOAP 1.1 action GetAppInfo(data, Role, PackageName): the app of
 *    that package and role from its app list, as GetAppInfoResult/AL, or a SOAP fault for a missing
 *    device key, an unknown action or an app it doesn't list;
 *  - GET /Data/<package>.xml: an AppList of that package's App elements.
 * The app list is AppList.xml in the folder given to it; start() serves HTTP, startSsl() HTTPS with
 * the self-signed certificate of updateserver.p12 in the same folder (password "updateserver").
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdateServer {

	public static final String NAMESPACE = "http://vendor.example/licensingapps";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final char[] PASSWORD = "updateserver".toCharArray();

	private final File folder;
	private final List<Element> apps = new ArrayList<Element>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	public UpdateServer(File folder) throws Exception {
		this.folder = folder;
		Element list = parse(new FileInputStream(new File(folder, "AppList.xml")));
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "App".equals(n.getNodeName())) {
				apps.add((Element) n);
			}
		}
	}

	/** Serves HTTP on a free port of 127.0.0.1 and returns the port. */
	public int start() throws IOException {
		return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
	}

	/** Serves HTTPS on a free port of 127.0.0.1 and returns the port. */
	public int startSsl() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(folder, "updateserver.p12"))) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return serve(server);
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	private int serve(HttpServer server) {
		server.createContext("/", this::handle);
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("POST".equals(exchange.getRequestMethod()) && "/Services/UpdateInfo.asmx".equals(path)) {
				getAppInfo(exchange);
			} else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/Data/") && path.endsWith(".xml")) {
				String packageName = path.substring("/Data/".length(), path.length() - ".xml".length());
				StringBuilder xml = new StringBuilder();
				for (Element app : apps) {
					if (packageName.equals(field(app, "PackageName"))) {
						xml.append("<App>").append(fields(app)).append("</App>");
					}
				}
				if (xml.length() == 0) {
					send(exchange, 404, "text/plain", "No app " + packageName);
				} else {
					send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><AppList>" + xml + "</AppList>");
				}
			} else {
				send(exchange, 404, "text/plain", "Not found: " + path);
			}
		} finally {
			exchange.close();
		}
	}

	private void getAppInfo(HttpExchange exchange) throws IOException {
		Element call;
		try {
			Element envelope = parse(exchange.getRequestBody());
			call = firstElement(child(envelope, ENV, "Body"));
		} catch (Exception e) {
			fault(exchange, "soap:Client", "Request is not a SOAP envelope");
			return;
		}
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (call == null || !("\"" + NAMESPACE + "/GetAppInfo\"").equals(action)
				|| !NAMESPACE.equals(call.getNamespaceURI()) || !"GetAppInfo".equals(call.getLocalName())) {
			fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action);
			return;
		}
		byte[] deviceKey;
		try {
			deviceKey = Base64.getDecoder().decode(param(call, "data"));
		} catch (IllegalArgumentException e) {
			deviceKey = new byte[0];
		}
		if (deviceKey.length == 0) {
			fault(exchange, "soap:Client", "No device key");
			return;
		}
		String role = param(call, "Role");
		String packageName = param(call, "PackageName");
		for (Element app : apps) {
			if (packageName.equals(field(app, "PackageName")) && role.equals(field(app, "Role"))) {
				send(exchange, 200, "text/xml; charset=utf-8", envelope("<GetAppInfoResponse xmlns=\"" + NAMESPACE
						+ "\"><GetAppInfoResult><AL>" + fields(app) + "</AL></GetAppInfoResult></GetAppInfoResponse>"));
				return;
			}
		}
		fault(exchange, "soap:Client", "No app " + packageName + " for role " + role);
	}

	private static String param(Element call, String name) {
		Element e = child(call, NAMESPACE, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String field(Element app, String name) {
		Element e = child(app, null, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/** The app's fields but its role, as XML elements. */
	private static String fields(Element app) {
		StringBuilder xml = new StringBuilder();
		for (Node n = app.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"Role".equals(n.getNodeName())) {
				xml.append('<').append(n.getNodeName()).append('>').append(escape(n.getTextContent().trim()))
						.append("</").append(n.getNodeName()).append('>');
			}
		}
		return xml.toString();
	}

	private static void fault(HttpExchange exchange, String code, String message) throws IOException {
		send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
				+ "</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>"));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element parse(InputStream in) throws Exception {
		try (InputStream input = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(input).getDocumentElement();
		}
	}

	private static Element child(Element parent, String namespace, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())
					&& (namespace == null || namespace.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
