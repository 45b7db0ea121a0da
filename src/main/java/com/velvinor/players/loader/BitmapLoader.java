/*
 * Downloads an image from a URL on a background thread, decodes it with BitmapFactory and sets it
 * on an ImageView on the UI thread, showing an indeterminate progress dialog when an Activity was
 * given. Callers either execute it with an ImageView and a URL string, or call executeSigned,
 * which for Amazon-type URLs first runs a signing task and starts this task from that task's
 * onPostExecute.
 */
package com.velvinor.players.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velvinor.players.model.AppResource;
import com.velvinor.security.AmazonWebServicesManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends AsyncTask<Object, Object, Object> {
	
	/**
	 * When null, no progress dialog is created or dismissed.
	 */
	Activity activity;
	/**
	 * Set in doInBackground from params[0] so onPostExecute can reach the same view.
	 */
	ImageView imageView;

	private ProgressDialog pdialog;
	
	public BitmapLoader(Activity activity) {
		super();
		this.activity = activity;
	}
	/**
	 * Leaves activity null, so the load runs without a dialog.
	 */
	public BitmapLoader() {
		super();
	}

	/**
	 * Loads imageUrl into imageView. With Amazon URLs the load starts once the URL-signing task
	 * has signed it; if signing fails, that is the unsigned URL.
	 */
	public void executeSigned(ImageView imageView, String imageUrl) {
		if (AppResource.URL_TYPE_AMAZON.equals(AppResource.UrlTYPE)) {
			AmazonWebServicesManager urlSigner = new AmazonWebServicesManager() {
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// The signer's result becomes params[1], which doInBackground casts to String.
					BitmapLoader.this.execute(imageView, result);
				}
			};
			urlSigner.execute(imageUrl);
		} else
			execute(imageView, imageUrl);
	}

	@Override
	protected void onPreExecute() {
		if(activity!=null)
		{
			pdialog = new ProgressDialog(activity);
		    pdialog.setMessage("Loading...");
		    pdialog.setIndeterminate(true);
		    pdialog.show();
		}

	}	
	@Override
	protected Object doInBackground(Object... params) {
		
		Bitmap bitmap = null;
		// Parameter order is fixed: the ImageView first, then the URL string.
		imageView = (ImageView) params[0]; 
		String imageUrl = (String) params[1];
		try {
			URL url = new URL(imageUrl);
			InputStream in = url.openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(imageView!=null)
		{
			imageView.setImageBitmap((Bitmap)result);
		}
		if(activity!=null)
		{
			// Guarded by the same check that created the dialog in onPreExecute.
			pdialog.dismiss();	
		}		
	}

}
