/*
 * Downloads the whole resource at a URL into a byte array on a background thread. When built with
 * an activity, a non-cancelable progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute, around the read in doInBackground. The no-argument constructor leaves the dialog
 * null, so both steps skip it.
 */
package com.velvinor.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppFileLoader extends AsyncTask<String, Integer, byte[]>{
	private ProgressDialog dialog;
	public AppFileLoader(Activity ownerActivity){
		dialog = new ProgressDialog(ownerActivity);
	}
	public AppFileLoader(){ }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(dialog!=null){
			dialog.setCancelable(false);
			dialog.setMessage("File download in progress");
			dialog.show();
		}
    }
	
	@Override
	protected byte[] doInBackground(String... params) {
		// Only the first parameter is read; any further URLs are ignored.
		String fileUrl = params[0];
		try {
			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			InputStream is = connection.getInputStream();
			
			Log.d("AppFileLoader", fileUrl);
			Log.d("AppFileLoader", "bytes available[" + is.available() + "]");
			// This first connection only feeds the two log lines; the content itself is read from
			// the separate stream opened next.
			is.close();
			
			InputStream inputStream = new BufferedInputStream(url.openStream());
		    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		    byte[] byteChunk = new byte[1024];
		    
		    int n;
		    try {
		    	while ((n = inputStream.read(byteChunk)) != -1) {
		    		byteArrayOutputStream.write(byteChunk, 0, n);
		    	}
		    } finally {
		    	inputStream.close();
		    }
		    byteArrayOutputStream.flush();
		    byteArrayOutputStream.close();
		    return byteArrayOutputStream.toByteArray();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when any IOException, including a malformed URL, is caught, so the caller
		// receives null rather than an exception.
		return null;
	}
     @Override
     protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        if(dialog!=null){
			dialog.dismiss();
		}
    }
}
