/*
 * Runs an accept loop bound only to loopback and hands each connection to its own HttpServer
 * thread in HTML mode. All of those threads share the random string, the date bytes captured at
 * construction, and the path settings. run binds the socket, sets serverStarted, and loops until
 * stopServer is set or accept fails. stopServer, called from another thread, sets the flag and
 * closes the socket, so a blocked accept throws and the loop ends. The finally block closes any
 * socket that is still held.
 */
package com.soldevia.security.server;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.util.SecurityUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * To initiate HTML content server call for establishing port connection to server content.
 */
public class HTMLContentServer implements Runnable {
	
	private static final String CONTENT_SERVER_TAG = "HTMLContentServerTag";
	
	private static final String LOCAL_ADDR = "127.0.0.1";
	
	/**
	 * @see ServerSocket.
	 */
	private volatile ServerSocket sSocket = null;
	
	/**
	 * Current date bytes.
	 */
	private byte[] currentDate = null;
	
	/**
	 * Application path.
	 */
	private String sharedPath = null;
	
	/**
	 * Application path to be replaced by SD Card path.
	 */
	private String constFolder = null;
	private final Context context;
	private final int portNo;
	private final String ranStr;
	private final String fileName;
	/**
	 * Volatile because stopServer() writes it from another thread while run() reads it between
	 * accepts.
	 */
	private volatile boolean stopServer;
	
	/**
	 * Server started or not.
	 */
	private volatile boolean serverStarted = false;
	
	/**
	 * Used to get SE service is hardware or software based.
	 */
	private boolean isHardwareBased = false;

	/**
	 * Constructor to set port number, random string, file name, <br>
	 * date in bytes, server stop boolean variables, application path, <br>
	 * SD Card path, is hardware based.
	 * @param context
	 * @param portNo
	 * @param ranStr
	 * @param fileName
	 * @param stopServer
	 * @param sharedPath		application path
	 * @param constFolder		SD Card path
	 * @param isHardwareBased
	 */
	public HTMLContentServer(final Context context, int portNo, String ranStr, String fileName, boolean stopServer,String sharedPath,String constFolder,final boolean isHardwareBased) {
		this.context = context;
		this.portNo = portNo;
		this.ranStr = ranStr;
		this.fileName = fileName;
		this.stopServer = stopServer;
		this.currentDate = SecurityUtility.getCurrentDateBytes();
		this.sharedPath = sharedPath;
		this.constFolder = constFolder;
		this.isHardwareBased=isHardwareBased;
	}

	/**
	 * Check server started or not.
	 *
	 * @return <b>true/false</b> if server started/not
	 */
	public boolean checkServerStarted() {
		// Becomes true only after the socket has bound, and is never reset when the loop ends.
		return serverStarted;
	}
	/**
	 * Pass parameter to create socket for server.
	 */
	@Override
	public void run() {
		try {

			sSocket = new ServerSocket(portNo, 10,InetAddress.getByName(LOCAL_ADDR));
			// Local copy, because stopServer() may set the field to null concurrently.
			final ServerSocket listener = sSocket;
			
			Log.d(CONTENT_SERVER_TAG, "Started..");
			serverStarted = true;
			
			while (true) {

				/* To stop server.*/
				if(stopServer){
					Log.d(CONTENT_SERVER_TAG, "Stopped..");
					return;
				}

				try {
					Socket socket = listener.accept();
					
					HttpServer server = new HttpServer(context, socket, ranStr,	fileName, true, currentDate,sharedPath,constFolder,isHardwareBased);
					new Thread(server).start();				
					
				} catch (IOException e) {

					// An accept failure caused by stopServer() closing the socket is expected, so
					// it is logged only when no stop was requested; in either case the loop ends.
					if(!stopServer){
						Log.e(CONTENT_SERVER_TAG, e.getMessage(), e);
					}
					break;
				}

			}

		} catch (IOException e) {
			
			if(!stopServer){
				Log.e(CONTENT_SERVER_TAG, e.getMessage(), e);
			}
			
			
		} finally{
			
			// Reached after a stop, a bind failure or an accept failure; it closes the socket
			// unless stopServer() has already done so.
			final ServerSocket listener = sSocket;
			if(listener != null){
				try {
					listener.close();
					sSocket = null;
				} catch (IOException e) {
					
				}			
			}
			
			
		}

	}
	
	public void stopServer(){
		Log.d(CONTENT_SERVER_TAG, "Stopping...");
		stopServer = true;
		final ServerSocket listener = sSocket;
		if(listener != null){
			try {
				listener.close();
				sSocket = null;
			} catch (IOException e) {
			}			
		}
	}
}
