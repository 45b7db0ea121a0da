/*
 * Parses e-book list XML on a background thread with an EBookListParser created in onPreExecute.
 * For the two EPUB styles it parses the single path given as params[0]; for any other style it
 * parses books.xml inside each directory of AppResource.eBookFileList. doInBackground returns null
 * on every path.
 */
package com.velvinor.players.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.xmlparser.EBookListParser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class EBookListLoader extends AsyncTask<Object, Object, Object>{
	private final static String TAG = "EBookListLoader";
	private EBookListParser eBookListParser;
	private Activity activity;
	private ProgressDialog pdialog;
	/**
	 * Leaves activity null, so no dialog is shown or dismissed.
	 */
	public EBookListLoader() {
		
	}
	public EBookListLoader(Activity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String path;
		try{
			Log.i(TAG,"Starting background task to load books");
			if( AppResource.AppStyle== AppResource.APP_STYLE_EPUB || 
					AppResource.AppStyle== AppResource.APP_STYLE_EPUB1)
			{
				path = (String)params[0];
				// Other styles ignore params entirely.
				eBookListParser.startParsing(path);
			}
			else
			{				
				for(  File file: AppResource.eBookFileList )
				{
					// Updated before each parse, so after the loop it holds the last directory:
					// for directories A then B it ends as B's path.
					AppResource.FileLocation = file.getAbsolutePath();
					// The try wraps the whole loop, so an exception on one file skips all
					// remaining files.
					eBookListParser.startParsing(file.getAbsolutePath()+File.separator+"books.xml");
				}
			}

		}
		catch (ParserConfigurationException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();

		} catch (SAXException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();

		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();

		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(activity!=null)
		{
			pdialog.dismiss();	
		}
	}
	
	
	@Override
	protected void onPreExecute() {
		// Created here, before doInBackground runs, so each execution gets a fresh parser.
		eBookListParser = new EBookListParser();
		super.onPreExecute();
		if(activity!=null)
		{
			pdialog = new ProgressDialog(activity);
			pdialog.setMessage("Loading...");
			pdialog.show();
		}
	}
	
}
