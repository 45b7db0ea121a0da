/*
 * Runs the same local start.xml lookup as VideoFileListLoader, on the caller's thread and with the
 * Context passed directly rather than packed into params. It resolves the path with
 * Util.appendRootPath, decrypts protected content through the ApplicationHelper content provider,
 * and returns what FileVideoListParse produces. When FileLocationPrefix is not local, or the file
 * is missing or fails to parse, it returns null.
 */
package com.velvinor.players.loader;

import android.content.Context;
import android.util.Log;

import com.velvinor.ApplicationHelper;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.util.Util;
import com.velvinor.players.xmlparser.FileVideoListParse;
import com.velvinor.security.impl.ContentProviderImpl;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VideoFileListLoaderLocal {

	/**
	 * Same tag as VideoFileListLoader, so log lines from both look alike.
	 */
	final String TAG = "VideoFileListLoader";

	public VideoFileListLoaderLocal() {
		  
	}

	
	/**
	 * Blocks the calling thread for the file read, any decryption and the parse.
	 */
	public Object doInBackground(String startScreenPath, Context ctx) {

		String filePath;

		FileVideoListParse fileVideoListParse = new FileVideoListParse();

		// Unlike VideoFileListLoader there is no online branch, so non-local modes return null.
		if (AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL) {
			filePath = Util
					.appendRootPath(startScreenPath + "start.xml");

			File contentFile = new File(filePath);

			if (contentFile.exists()) {
				Log.i(TAG, "start xml exists");

				try {

					if (AppResource.isProtected) {
						Log.i(TAG, "Loadind encrypted start.xml");

						ApplicationHelper applicationHelper = ApplicationHelper
								.getInstance();
						// Replaces any Context held by the shared helper before the content
						// provider is fetched.
						applicationHelper.mApplicationContext = ctx;
						ContentProviderImpl contentProvider = applicationHelper
								.getContentProvider();

						byte[] decryptedXML = contentProvider
								.getDecryptedData(filePath);

						return fileVideoListParse
								.startParsingEncrypted(decryptedXML);
					} else {
						Log.i(TAG, "Loadind open start.xml");
						return fileVideoListParse.startParsing(filePath);
					}
				} catch (ParserConfigurationException e) {
					// Failures are only logged, leading to the null return below.
					Log.i(TAG, "Error in parsing  start xml " + e.getMessage());

					e.printStackTrace();
				} catch (SAXException e) {
					Log.i(TAG, "Error in parsing  start xml " + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.i(TAG, "Error in parsing  start xml " + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		return null;
	}
}
