/*
 * Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android, not served by Maven Central): a small
 * SOAP 1.1 envelope that writes its bodyOut as XML and reads a response into bodyIn.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;

	/**
	 * The version is ignored and SOAP 1.1 namespaces are always used; ksoap2 keeps the version and
	 * switches to the SOAP 1.2 envelope namespace for VER12.
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request document. */
	public String write() throws IOException {
		// Returns the request as a String; ksoap2's write instead writes into an XmlSerializer and
		// adds a Header element when headerOut is set.
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
		writeBody(out);
		return out.append("</v:Body></v:Envelope>").toString();
	}

	protected void writeBody(StringBuilder out) throws IOException {
		if (bodyOut != null) {
			out.append(escape(bodyOut.toString()));
		}
	}

	/** Reads a response document; a Fault in its body is kept in bodyIn and thrown. */
	public void parse(InputStream in) throws IOException {
		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			if (ENV.equals(root.getNamespaceURI()) && "Envelope".equals(root.getLocalName())) {
				body = child(root, "Body");
			}
		} catch (Exception e) {
			throw new IOException("Not a SOAP response: " + e.getMessage(), e);
		}
		Element content = body == null ? null : firstElement(body);
		if (content == null) {
			throw new IOException("Not a SOAP response: no Body content");
		}
		if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
			SoapFault fault = new SoapFault(text(child(content, "faultcode")),
					text(child(content, "faultstring")));
			bodyIn = fault;
			throw fault;
		}
		bodyIn = parseBody(content);
	}

	protected Object parseBody(Element content) {
		return text(content);
	}

	protected static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	protected static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	protected static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
