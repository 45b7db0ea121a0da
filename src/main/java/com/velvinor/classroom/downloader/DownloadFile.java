/*
 * Fetches one URL into a file on a background thread and reports on the UI thread. doInBackground
 * streams the response body to the output file and records any failure in isError. onPostExecute
 * then sets the shared DownloadNotification.isDownloaded flag and, for the "xml" type, starts
 * DownloadRequestManager's parsing. The Activity passed in is not kept.
 */
package com.velvinor.classroom.downloader;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.velvinor.classroom.model.DownloadNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file in the background: execute(type, url, outputFile). A downloaded "xml" file is
 * handed to DownloadRequestManager.parseAppXMLFile().
 */
public class DownloadFile extends AsyncTask<Object, Object, Object> {
	private static final String TAG = "DownloadFile";
	private boolean isError = false;
	private String type;

	public DownloadFile(Activity activity) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Parameters are positional: the type text, the URL text, then the File to write. A wrong
		// type or count throws a runtime exception that the IOException handler below does not
		// catch.
		type = params[0].toString();
		String url = params[1].toString();
		File outputFile = (File) params[2];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any final status other than 200 is treated as a failure and goes to the same
				// cleanup as a network error.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				}
				// The mkdirs result is ignored; if the folder cannot be made, FileOutputStream
				// throws and the download fails.
				outputFile.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(outputFile);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "Download failed: " + url, e);
			// The partial file is deleted, so a failed download leaves nothing at outputFile.
			outputFile.delete();
			isError = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// isError is written on the worker thread and read here; AsyncTask runs this method only
		// after doInBackground returns.
		if (!isError) {
			DownloadNotification.isDownloaded = true;
			if ("xml".equals(type)) {
				DownloadRequestManager.parseAppXMLFile();
			}
		}
	}
}
