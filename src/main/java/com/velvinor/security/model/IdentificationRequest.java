/*
 * Identification request carrying its request string, the prior authentication response and the
 * key bytes.
 */
package com.velvinor.security.model;

public class IdentificationRequest {
	
	public  String   IdentificationRequestString;
	public    String   AuthenticationResponse;
	public    byte[]   Tabletkey;
}
