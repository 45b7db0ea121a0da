/*
 * Wraps a single ksoap2 call. The constructor fixes the action, namespace, URL and .NET flag, and
 * starts the request object. addParameter appends named values in call order. executeCallResponse
 * builds a SOAP 1.1 envelope around that request and posts it with HttpTransportSE.
 */
package com.soldevia.security.challengeactivities;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One SOAP call to the key server: the request is built from the method name, its namespace and
 * the parameters added, posted with the SOAP action to the server URL, and the method's response
 * element comes back as a SoapObject whose properties are its results (ValidationService reads
 * them by index). A SOAP fault or a failed post is thrown.
 */
public class SoapClient {

	private final String soapAction;
	private final String namespace;
	private final String url;
	private final boolean dotNet;
	private final SoapObject request;

	/**
	 * @param dotNet true for a .NET service: the parameters take the method's namespace.
	 */
	public SoapClient(String soapAction, String methodName, String namespace, String url, boolean dotNet) {
		this.soapAction = soapAction;
		this.namespace = namespace;
		this.url = url;
		this.dotNet = dotNet;
		this.request = new SoapObject(namespace, methodName);
	}

	public void addParameter(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.setName(name);
		// Every parameter gets the request's namespace, whatever the dotNet flag says.
		property.setNamespace(namespace);
		property.setValue(value);
		request.addProperty(property);
	}

	public SoapObject executeCallResponse() throws Exception {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Registering MarshalBase64 lets byte[] parameter values be serialized as base64 text.
		new MarshalBase64().register(envelope);
		envelope.dotNet = dotNet;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(url).call(soapAction, envelope);
		// bodyIn holds the parsed response body; the cast throws ClassCastException if that body
		// is not a SoapObject.
		return (SoapObject) envelope.bodyIn;
	}
}
