/*
 * Parses a teacher video list XML on a background thread with a TeacherVideoListParser made in
 * onPreExecute, then returns AppResource.videoList. With no argument it reads eBookContent.xml
 * under AppResource.contentLocation; otherwise it reads the first string given.
 */
package com.velvinor.players.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.xmlparser.TeacherVideoListParser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VideoListLoader extends AsyncTask<String, Object, Object> {
	private TeacherVideoListParser teacherVideoListParser;
	private Activity activity;
	private ProgressDialog pdialog;

	public VideoListLoader(Activity activity) {
		super();
		this.activity = activity;
	}

	public VideoListLoader() {
		super();
	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			String path;
			// For a content location "C" and no arguments, the path becomes "C" + separator +
			// "eBookContent.xml".
			if (params.length == 0)
				path = AppResource.contentLocation.getAbsolutePath()
						+ File.separator + "eBookContent.xml";
			else
				path = params[0];

			teacherVideoListParser.startParsing(path);
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {
 
			e.printStackTrace();
		} catch (IOException e) {
 
			e.printStackTrace();
		}
		// Returned after a failed parse too, so the caller gets whatever the list held at that
		// point.
		return AppResource.videoList;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (activity != null) {
			pdialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		// Made before doInBackground so each execution gets a fresh parser.
		teacherVideoListParser = new TeacherVideoListParser();
		super.onPreExecute();
		if (activity != null) {
			pdialog = new ProgressDialog(activity);
			pdialog.setMessage("Loading...");
			pdialog.show();
		}

	}
}
