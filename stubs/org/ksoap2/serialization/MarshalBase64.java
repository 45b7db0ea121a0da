/*
 * Stand-in for org.ksoap2.serialization.MarshalBase64 (ksoap2-android, not served by Maven
 * Central): lets an envelope send byte[] values as xsd:base64Binary.
 */
package org.ksoap2.serialization;

import java.util.Base64;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = this;
	}

	public String writeInstance(byte[] value) {
		return Base64.getEncoder().encodeToString(value);
	}
}
