/*
 * Pairs an authentication request string with the tablet key bytes sent alongside it.
 */
package com.velvinor.security.model;

public class AuthenticationRequest {
	
	public  String  AuthenticationRequestString;
	public   byte[]  Tabletkey;
	
}
