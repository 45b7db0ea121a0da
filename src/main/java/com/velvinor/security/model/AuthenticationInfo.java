/*
 * Authentication reply with response text, numeric code and key bytes; the defaults represent
 * success.
 */
package com.velvinor.security.model;

public class AuthenticationInfo {
	
	public   String    ResponseText =  "Success";
	public   int        ResponseCode  =  0;
	public    byte[]   Tabletkey =  null;
	

}
