/*
 * Serves one file to a single localhost client on a background thread. The constructor captures
 * the date bytes once and builds a SocketCreator for the port. run hands the random string and
 * file path to that creator with isHtml false, so the request is served by HttpServer's video
 * path.
 */
package com.soldevia.security.server;

import android.content.Context;

import com.soldevia.security.util.SecurityUtility;

/**
 * To initiate content server call for establishing port connection to server content <br>
 * e.g. Video, HTML.
 */
public class ContentServer implements Runnable {
	
	
	/**
	 * Creator instance.
	 */
	private SocketCreator creator = null;
	
	/**
	 * Random string.
	 */
	private final String ranStr;
	
	/**
	 * Current Date byte[].
	 */
	private byte[] currentDate = null;
	
	/**
	 * Path of file.
	 */
	private final String fileName;
	
	
	/**
	 * Constructor to initializing port, random string, file path, <br>
	 * To instantiate SocketCreator.
	 * @param context
	 * @param portNo
	 * @param ranStr
	 * @param fileName
	 * @param isHardwareBased
	 */
	public ContentServer(Context context, int portNo, String ranStr, String fileName,boolean isHardwareBased) {
		this.ranStr = ranStr;
		this.fileName = fileName;
		creator = new SocketCreator(context, portNo,isHardwareBased);
		// Taken once here, so the later request is decrypted with this same date value, however
		// long run is delayed.
		currentDate=SecurityUtility.getCurrentDateBytes();
		
	}
	
	/**
	 * Pass parameter for socket creator i.e. random string and <br>
	 * file Name.
	 */
	@Override
	public void run() {
		// Blocks until one client connects, then serves it on a new thread; run returns after that
		// and accepts no further connections.
		creator.createSocket(ranStr, fileName,false,currentDate);
	}
	
}
