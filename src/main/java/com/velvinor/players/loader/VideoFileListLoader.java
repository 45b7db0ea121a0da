/*
 * Finds the start.xml for a start screen on a background thread and returns what
 * FileVideoListParse produces, or null when the file is missing or parsing fails. In local mode
 * the path comes from Util.appendRootPath, and protected content is decrypted into memory through
 * the ApplicationHelper content provider before parsing. In any other mode the path is built from
 * AppResource.FileLocation, with the Amazon request string added when the URL type is Amazon. A
 * progress dialog is shown while it runs when an Activity was supplied.
 */
package com.velvinor.players.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvinor.ApplicationHelper;
import com.velvinor.SalConstants;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.util.Util;
import com.velvinor.players.xmlparser.FileVideoListParse;
import com.velvinor.security.impl.ContentProviderImpl;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VideoFileListLoader extends AsyncTask<Object, Object, Object> {
	/**
	 * Null with the no-arg constructor, which disables the dialog.
	 */
	Activity activity;

	private ProgressDialog pdialog;

	final String TAG = "VideoFileListLoader";

	public VideoFileListLoader(Activity activity) {
		super();
		this.activity = activity;
	}

	public VideoFileListLoader() {
		super();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null) {
			pdialog = new ProgressDialog(activity);
			pdialog.setMessage("Loading...");
			pdialog.setIndeterminate(true);
			pdialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (activity != null) {
			pdialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// params[0] is the start screen path. params[1] must be a Context, but it is read only
		// for protected local content.
		String startScreenPath = (String) params[0];
		String filePath;

		FileVideoListParse fileVideoListParse = new FileVideoListParse();

		// Local mode is the default, since FileLocationPrefix starts as FILE_LOAD_PREFIX_LOCAL.
		if (AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL) {
			// start.xml is joined with no separator, so a start screen path of "videos/" gives
			// "videos/start.xml" before the root path is applied.
			filePath = Util
					.appendRootPath(startScreenPath + "start.xml");

			File contentFile = new File(filePath);

			// A missing file skips parsing and falls through to return null.
			if (contentFile.exists()) {
				Log.i(TAG, "start xml exists");

				try {

					// Protected files are decrypted to a byte array and parsed from memory rather
					// than from the path.
					if (AppResource.isProtected) {
						Log.i(TAG, "Loadind encrypted start.xml");

						ApplicationHelper applicationHelper = ApplicationHelper
								.getInstance();
						// The Context is stored on the shared helper before the content provider
						// is fetched, replacing any context it held.
						applicationHelper.mApplicationContext = (Context) params[1];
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
					// Parse and IO failures are only logged, so the method falls through to return
					// null.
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
		} else {
			// For FileLocation "B" and start screen path "S" this gives "B/S/start.xml".
			filePath = AppResource.FileLocation + "/"+startScreenPath+"/start.xml";
			
			if(AppResource.UrlTYPE==AppResource.URL_TYPE_AMAZON){
				// The request string is appended directly after start.xml.
				filePath  =filePath+SalConstants.amazonServiceDetail.getAmazonRequestString();
			}
			
			Log.i(TAG, "Loadind open start.xml from online");
			try {
				// The online path goes to the same startParsing method as a local file path.
				return fileVideoListParse.startParsing(filePath);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
