/*
 * Serves one HTTP request on an accepted socket. run parses the request line and checks the method
 * and the random string. In video mode it streams the fixed filePath; in HTML mode it streams the
 * path named in the URL. Files under sharedPath in HTML mode are copied as plain bytes. Every
 * other file is treated as encrypted: its 22-byte header yields a key, an AESCipherProviderImpl is
 * built from it together with the SE service and date bytes, and the rest of the file is decrypted
 * chunk by chunk into the response. Both constructors set all fields except constFolder, which
 * only the second one sets.
 */
package com.soldevia.security.server;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.AESCipherProviderImpl;
import com.soldevia.security.cipher.spi.CipherProvider;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.util.SecurityUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;

import org.simalliance.openmobileapi.SEService;

/**
 * To establish connectivity between server and <br>
 * client along with the serve content.
 */
public class HttpServer implements Runnable {
	
	private static final String HTTP_SERVER_TAG = "ServerTag";
	
	/**
	 * Size in bytes of each chunk read and passed to decryptContent.
	 */
	private static final int READ_LENGTH = 10240;
	
	/**
	 * OpenMobile API SE service.
	 */
	private final SEService seService;
	
	private final Context context;
	
	private final Socket socket;
	
	private final String ranStr;
	private final String filePath;
	private final boolean isHtml;
	private final byte[] currentDate;
	
	private String RESPONSE_HEADER_VIDEO = "HTTP/1.1 200 OK\nContent-Type: video/mp4\n\n";
	private String RESPONSE_HEADER_HTML = "HTTP/1.1 200 OK\nContent-Type: text/html\n\n";
	/**
	 * Set in run to the video or HTML header before either write method sends it.
	 */
	private String responseHeader = "";
	private static final String GET_METHOD = "GET";
	private final String sharedPath;
	private String constFolder = null;
	
	private boolean isHardwareBased = false;
/**
 * 
 * @param context
 * @param socket
 * @param ranStr
 * @param filePath
 * @param isHtml
 * @param currentDate
 * @param sharedPath
 * @param isHardwareBased
 */
	public HttpServer(final Context context, final Socket socket, final String ranStr,
			final String filePath, final boolean isHtml, final byte[] currentDate,final String sharedPath,final boolean isHardwareBased) {
		this.context = context;
		// Each request initializes its own SE service handle through SCService.
		this.seService = SCService.initService(context);
		this.socket = socket;
		this.ranStr = ranStr;
		this.filePath = filePath;
		this.isHtml = isHtml;
		this.currentDate = currentDate;
		this.sharedPath = sharedPath;
		this.isHardwareBased=isHardwareBased;
	}
	/**
	 * Also sets constFolder; the other constructor leaves it null, so the remap step in run is
	 * skipped for those requests.
	 */
	public HttpServer(final Context context, final Socket socket, final String ranStr,
			final String filePath, final boolean isHtml, final byte[] currentDate,final String sharedPath,final String constFolder,final boolean isHardwareBased) {
		this.context = context;
		this.seService = SCService.initService(context);
		this.socket = socket;
		this.ranStr = ranStr;
		this.filePath = filePath;
		this.isHtml = isHtml;
		this.currentDate = currentDate;
		this.sharedPath = sharedPath;
	    this.constFolder = constFolder;
		this.isHardwareBased=isHardwareBased;
	}
	/**
	 * To run server, <br>
	 * 1. Get input stream from socket. <br>
	 * 2. Get file name, if method is html and also get encryption key<br>
	 *  from file, in case of video. <br>
	 * 3. Decrypt file, if encrypted and write to outputstream. <br>
	 * 4. Write to outputstream in case of html.
	 */
	
	@Override
	public void run() {
		String fileName = "";
		BufferedReader input = null;
		BufferedOutputStream output = null;
		try {
			input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			output = new BufferedOutputStream(socket.getOutputStream());
			// Only the request line is read; headers are ignored. Given "GET /abc/page.html
			// HTTP/1.1", parts[0] is the method and parts[1] is the path.
			String line = input.readLine();
			// A missing or malformed request line ends the request with no response; the finally
			// block closes the socket.
			if (line == null || line.indexOf(' ') < 0) {
				return;
			}
			String[] parts = line.split(" ", -1);
			String urlRanStr = getRandomStringFromRequest(parts[1]);
			
			if(parts[0].equals(GET_METHOD)&& urlRanStr.equals(ranStr)){
				if(!isHtml){
					fileName = filePath;
					responseHeader = RESPONSE_HEADER_VIDEO;
				} else {
					// Example: for parts[1] "/abc/data/x.html" with random string "abc", fileName
					// becomes "/data/x.html".
					fileName = parts[1].substring(("/" + urlRanStr).length());
					responseHeader = RESPONSE_HEADER_HTML;
				}
				
				if(SecurityUtility.length(constFolder)!=0){
					// A match at index 0 is not remapped. Example: constFolder "/sd/app" and
					// sharedPath "/data/app" turn "/x/sd/app/p.html" into "/data/app/p.html".
					if(fileName.indexOf(constFolder)>0){
						int constFolderIndex = fileName.indexOf(constFolder);
						fileName = fileName.substring(constFolderIndex+(constFolder.length()));
						fileName = sharedPath+fileName;
					}	
				}
				
				// Video requests always take the encrypted branch. With a blank sharedPath, every
				// HTML request takes this plain branch.
				if(fileName.startsWith(sharedPath) && isHtml) {
					// Drops a query string. A "?" at index 0 or 1 is left in place.
					if(fileName.indexOf("?")>1){
						fileName = fileName.substring(0, fileName.indexOf("?"));
					}
					File file = new File(fileName);

					// Canonical paths stop ".." segments from escaping sharedPath after the prefix
					// test above has passed.
					if (!isWithinSharedPath(file)) {
						Log.w(HTTP_SERVER_TAG, fileName + " is outside the shared path.");
						return;
					}

					if (!file.exists()) {
						Log.w(HTTP_SERVER_TAG, fileName + " Does not exist.");
						return;
					}

					try (BufferedInputStream htmlStream = new BufferedInputStream(new FileInputStream(fileName))) {
						writeToOutputStream(htmlStream, output);
					}

				} else {

					// URL decoding happens only in the encrypted branch.
					fileName = URLDecoder.decode(fileName);
					
					File file = new File(fileName);

					if (!file.exists()) {
						Log.w(HTTP_SERVER_TAG, fileName + " Does not exist.");
						return;
					}
					
					// In HTML mode, encrypted files must resolve inside the directory that holds
					// filePath. Video mode skips this test because fileName is filePath itself.
					if (isHtml && !file.getCanonicalPath().startsWith(new File(filePath).getCanonicalFile().getParent() + File.separator)) {
						Log.w(HTTP_SERVER_TAG, fileName + " is outside the content folder.");
						return;
					}

					try (final BufferedInputStream encryptedFileStream	= new BufferedInputStream(new FileInputStream(fileName))) {
						CipherProvider provider;
						// Only the key decryption is serialized across requests.
						synchronized( HTTP_SERVER_TAG ) {
							provider = new AESCipherProviderImpl(context, getEncryptedKey(encryptedFileStream), seService,currentDate,isHardwareBased);
						}
						decryptAndWriteToOutputStream(provider, encryptedFileStream, output);
					}
					
				}
				
			} else {
				// A non-GET request or a wrong random string gets no response at all.
				socket.close();
			}
			
		} catch (com.soldevia.security.exceptions.SecurityException e) {
			Log.e(HTTP_SERVER_TAG, e.getMessage()+", File Name ::"+fileName, e);
		} catch (IOException e) {
			Log.e(HTTP_SERVER_TAG, e.getMessage(), e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				// Output is closed before the socket so that buffered response bytes are flushed
				// first.
				SecurityUtility.closeOutputStream(output);
				if(socket != null){
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Checks that the file resolves to a location inside the shared path.
	 * @param file
	 * @return true if the file lies inside the shared path.
	 * @throws IOException
	 */
	private boolean isWithinSharedPath(final File file) throws IOException {
		// An empty sharedPath accepts any file.
		if (SecurityUtility.length(sharedPath) == 0) {
			return true;
		}
		String base = new File(sharedPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended so that "/data/app2" does not count as inside "/data/app".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns the random String.
	 * @param request
	 * @return random String.
	 */
	private String getRandomStringFromRequest(final String request) {
		String result = "";
		if(!isHtml){
			// In video mode the whole path after the leading slash must match. Example: "/abc%20d"
			// decodes to "abc d".
			result = URLDecoder.decode(request.substring(1));
		} else {
			// In HTML mode only the first path segment is used. Example: "/abc/x.html" splits into
			// "", "abc", "x.html", giving "abc".
			result = request.split("/", -1)[1];
		}
		return result;
	}

	/**
	 * Get encrypted key from file.
	 * @param inStream
	 * @return encrypted key.
	 * @throws SecurityException
	 */
	private byte[] getEncryptedKey(final BufferedInputStream inStream) throws com.soldevia.security.exceptions.SecurityException {
		
		// The file starts with a 22-byte block whose bytes 6 to 21 form the 16-byte key. Reading
		// it leaves the stream at byte 22, where decryption begins.
		byte[] encKeyData = new byte[16];
		byte[] encKeyBlock = new byte[22];
		
		try {
			inStream.read(encKeyBlock, 0, 22);
			System.arraycopy(encKeyBlock,6, encKeyData, 0, 16);
		} catch (IOException e) {
			Log.e(HTTP_SERVER_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage());
		}
		
		return encKeyData;
	}

	/**
	 * Stream is decrypted and write to Output stream.
	 * @param provider
	 * @param reader
	 * @param writer
	 * @throws com.soldevia.security.exceptions.SecurityException
	 */
	private void decryptAndWriteToOutputStream(CipherProvider provider, BufferedInputStream reader,
			BufferedOutputStream writer) throws com.soldevia.security.exceptions.SecurityException {
		try {
		
			int numread;
			byte[] buf = new byte[READ_LENGTH];
			byte[] decryptBuf;
			// The header goes out before any content, so a later failure leaves a 200 response
			// with a truncated body.
			writer.write(responseHeader.getBytes());
			writer.flush();
			
			while ((numread = reader.read(buf, 0, buf.length)) > 0) {
				// Each chunk is decrypted as it is read. decryptDoFinal after the loop emits
				// whatever the cipher still holds.
				decryptBuf = provider.decryptContent(buf, 0, numread);
				writer.write(decryptBuf, 0, decryptBuf.length);
				writer.flush();
			}
			
			decryptBuf = provider.decryptDoFinal();
			
			writer.write(decryptBuf, 0, decryptBuf.length);
			
			writer.flush();
		} catch (IOException e) {
			// A client disconnect mid-stream is only logged; run then closes the streams and the
			// socket.
			Log.e(HTTP_SERVER_TAG, "Connection closed from reading end. " + e.getMessage());
		} 
		
	}
	/**
	 * Write stream to Output.
	 * @param reader. BufferedInputStream
	 * @param writer. BufferedOutputStream
	 * @throws com.soldevia.security.exceptions.SecurityException
	 */
	private void writeToOutputStream(BufferedInputStream reader, BufferedOutputStream writer) throws com.soldevia.security.exceptions.SecurityException {
		try{
			
			int numread;
			byte[] buf = new byte[16*1024];
			
			writer.write(responseHeader.getBytes());
			writer.flush();
			
			// Copies the file unchanged until read reports end of stream.
			while ((numread = reader.read(buf)) > 0) {
				writer.write(buf, 0, numread);
				writer.flush();
			}
			
			writer.flush();	
			
			
		} catch (IOException e) {
			Log.e(HTTP_SERVER_TAG, "Connection closed from reading end. " + e.getMessage());		
		}
	}
}
