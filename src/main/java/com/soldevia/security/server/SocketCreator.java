/*
 * Accepts exactly one localhost connection on a port and serves it with an HttpServer on a new
 * thread. createSocket blocks in getSocket until a client connects. The listening socket is closed
 * right after accept, so later connections to that port are refused. It then starts the HttpServer
 * with a blank sharedPath, which means no shared-path restriction applies.
 */
package com.soldevia.security.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * To establish connectivity of networking system of device to create socket <br>
 * for server provide network sockets for network communication between <br>
 * hosts on a computer programs.
 */
public class SocketCreator {
	
	private static final String LOG_TAG = "CreatorTag";
	
	/**
	 * Passed as sharedPath, so HttpServer's isWithinSharedPath accepts any file.
	 */
	private static final String BLANK_PATH = "";
	
	private ServerConstants constants = null;
	
	/**
	 * Specifies port.
	 */
	private final int portNo;
	
	/**
	 * Specifies context.
	 */
	private final Context context;
	
	/**
	 * Used to get SE service is hardware or software based.
	 */
	boolean isHardwareBased = false;
	/**
	 * Constructor, to initialize port and SocketCreator.
	 * @param context
	 * @param portNo
	 * @param isHardwareBased
	 */
	protected SocketCreator(Context context, int portNo,boolean isHardwareBased) {
		constants = new ServerConstants();
		this.portNo = portNo;
		this.context = context;
		this.isHardwareBased=isHardwareBased;
	}
	
	/**
	 * create socket for server.
	 * @param ranStr
	 * @param filePath
	 * @param isHtml
	 * @param currentDate
	 */
	void createSocket(String ranStr, String filePath, boolean isHtml,byte[] currentDate){
		
		try {
			
			Socket socket = getSocket();
			
			HttpServer server = new HttpServer(context, socket, ranStr, filePath,isHtml,currentDate ,BLANK_PATH,isHardwareBased);
				
			start(server);
			
		} catch (IOException e) {
			
			// Bind or accept failures are only logged, and no server thread is started.
			Log.e(LOG_TAG, e.getMessage(), e);
			
		}

	}
	
	/**
	 * Creates a server socket on the local address with a <br>
	 * backlog of 1, waits for a connection and then closes the server socket.
	 * @return accepted socket
	 * @throws IOException
	 */
	private Socket getSocket() throws IOException {		
		// Uses a backlog of 1. Try-with-resources closes the listening socket once accept returns,
		// while the accepted socket stays open for HttpServer.
		try (ServerSocket sSocket = new ServerSocket(portNo, 1,InetAddress.getByName(constants.getLocalAddress()))) {
			return sSocket.accept();
		}
	}
	
	
	
	/**
	 * Starts server.
	 * @param server
	 */
	private void start(HttpServer server) {
		new Thread(server).start();
	}

}
