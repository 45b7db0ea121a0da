/*
 * Holds the loopback address that SocketCreator binds its one-shot server socket to.
 */
package com.soldevia.security.server;

public class ServerConstants {
	
	
	private String LOCAL_ADDRESS = "127.0.0.1";
	
	protected String getLocalAddress(){	
		return LOCAL_ADDRESS;
	}

}
