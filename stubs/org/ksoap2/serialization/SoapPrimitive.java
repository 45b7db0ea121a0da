/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android, not served by Maven
 * Central): a response element that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		// Namespace and name are dropped, unlike in ksoap2.
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
