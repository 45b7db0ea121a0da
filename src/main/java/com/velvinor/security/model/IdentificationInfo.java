/*
 * Identification reply holding a Boolean response, true by default, and the tablet key bytes.
 */
package com.velvinor.security.model;

public class IdentificationInfo {
	
	public  Boolean  Response = true;
	public    byte[]   Tabletkey =  null;

}
