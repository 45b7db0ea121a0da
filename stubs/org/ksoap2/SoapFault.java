/*
 * Stand-in for org.ksoap2.SoapFault (ksoap2-android, not served by Maven Central): a SOAP 1.1
 * Fault read from a response, raised as an exception.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(String faultcode, String faultstring) {
		// ksoap2's getMessage gives the faultstring alone.
		super(faultcode + ": " + faultstring);
	}
}
