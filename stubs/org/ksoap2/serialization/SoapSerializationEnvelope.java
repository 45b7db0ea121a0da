/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served by
 * Maven Central): writes a SoapObject request and reads the response body into SoapObjects
 * (the body element and elements with children) and SoapPrimitives (text elements).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: parameters take the method's namespace and carry no xsi:type. */
	public boolean dotNet;
	MarshalBase64 base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the response body (the method's result), or null if none. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	protected void writeBody(StringBuilder out) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String ns = request.getNamespace();
		if (dotNet) {
			out.append('<').append(request.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
			writeProperties(out, request, ns);
			out.append("</").append(request.getName()).append('>');
		} else {
			out.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
			writeProperties(out, request, "");
			out.append("</n0:").append(request.getName()).append('>');
		}
	}

	private void writeProperties(StringBuilder out, SoapObject object, String defaultNs) throws IOException {
		for (PropertyInfo p : object.properties) {
			String ns = p.namespace == null ? defaultNs : p.namespace;
			out.append('<').append(p.name);
			if (!ns.equals(defaultNs)) {
				out.append(" xmlns=\"").append(escape(ns)).append('"');
			}
			if (p.value == null) {
				out.append(" i:nil=\"true\"/>");
				continue;
			}
			String text;
			String type;
			if (p.value instanceof byte[]) {
				if (base64 == null) {
					throw new IOException("Cannot serialize: byte[] (no MarshalBase64 registered)");
				}
				text = base64.writeInstance((byte[]) p.value);
				type = "base64Binary";
			} else {
				// Any other value, a nested SoapObject included, goes out as its toString() text
				// typed d:string, where ksoap2 writes a nested SoapObject as child elements.
				text = p.value.toString();
				type = "string";
			}
			if (!dotNet) {
				out.append(" i:type=\"d:").append(type).append('"');
			}
			out.append('>').append(escape(text)).append("</").append(p.name).append('>');
		}
	}

	@Override
	protected Object parseBody(Element content) {
		return read(content, true);
	}

	private static Object read(Element element, boolean object) {
		if (!object && firstElement(element) == null) {
			if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
				return null;
			}
			return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
		}
		SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo p = new PropertyInfo();
				p.setName(n.getLocalName());
				p.setNamespace(n.getNamespaceURI());
				p.setValue(read((Element) n, false));
				soapObject.addProperty(p);
			}
		}
		return soapObject;
	}
}
