package com.velvinor.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import com.velvinor.ApplicationHelper;
import com.velvinor.epubs.ISBN9788192666389.R;
import com.velvinor.players.loader.EBookListLoader;
import com.velvinor.players.loader.VideoListLoader;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.views.ErrorActivity;
import com.velvinor.players.views.HomeActivity;
import com.velvinor.players.views.VideoListActivityEpub1;
import com.velvinor.players.xmlparser.TeacherVideoSettingParser;
import com.velvinor.security.AmazonWebServicesManager;

/**
 * Splash screen. It fills the shared AppResource settings, then after a delay loads the video and
 * e-book lists and opens the next screen.
 */
public class MainActivity extends Activity {
	private final String TAG = "Splash Activity";
	private ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
	private long splashDelay = 3000;
	TeacherVideoSettingParser teacherVideoSettingParser = new TeacherVideoSettingParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Slide; //style - defined in styles.xml
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_HTTP;
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB1;
		AppResource.MediaPlayerAutoNextFrame = true;
		
		// UrlTYPE picks the server block below, and whether list URLs go through
		// AmazonWebServicesManager before loading.
		AppResource.UrlTYPE = AppResource.URL_TYPE_AMAZON;
		
		//Server URL used for loading the content lists and media from the server
		if(AppResource.UrlTYPE == AppResource.URL_TYPE_AMAZON){
			AppResource.FileLocation = "http://content.example/b201306008";
			AppResource.BaseURL = "http://content.example";
		}else{
			AppResource.FileLocation = "http://192.168.2.25:9006/b201306008";
			AppResource.BaseURL = "http://192.168.2.25:9006";
		}
		
		Log.i(TAG, " created");  

		// Window features must be requested before setContentView; Android throws if they are
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		// The adapters and startHomeActivity read these settings later; homeScreen "FALSE" sends
		// the user to VideoListActivityEpub1.
		AppResource.isProtected = false;
		AppResource.AppType = "DemoVideos";
		AppResource.StartScreen = AppResource.START_SCREEN_VIDEOLIST;
		AppResource.homeScreen="FALSE";
		AppResource.appTitle = getString(R.string.app_title);
		/** Loads the lists, then starts the next activity and closes this splash screen after a delay.*/
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// This runs on the main thread after splashDelay (3000 ms); the lists load in
				// background tasks, and the book list's loader, the last of them, opens the next screen.
				loadVideoXML();
				loadEBookList();
			}
		}, splashDelay);
		// This replaces the handler for the whole process, so an uncaught exception on any thread
		// shows ErrorActivity and then ends the process with status 2.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("Uncaught exception", " Uncaught Exception!" + ex.getMessage() + ex.getStackTrace());
				startErrorActivity();
				
				System.exit(2);
			}
		});
	}

	private void loadVideoXML() {
		Log.i(TAG, "Going to populate video list");
		VideoListLoader videoListLoader = new VideoListLoader(MainActivity.this);
		String fileURL = AppResource.FileLocation + "/chapters.xml";
		if(AppResource.UrlTYPE == AppResource.URL_TYPE_AMAZON){
			// The list loads once the task has the URL; on failure that is the plain URL.
			AmazonWebServicesManager amazonManager = new AmazonWebServicesManager(MainActivity.this) {
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					videoListLoader.execute((String) result);
				}
			};
			amazonManager.execute(fileURL);
			return;
		}
		videoListLoader.execute(fileURL);
	}
	
	private void loadEBookList() {
		Log.i(TAG, "Populate EBookList");
		// Tasks run one after another, so this loader ends after the video list's and opens the next screen.
		EBookListLoader ebookListLoader = new EBookListLoader(MainActivity.this) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				startHomeActivity();
				MainActivity.this.finish();
			}
		};
		String fileURL = AppResource.FileLocation + ".xml";
		if(AppResource.UrlTYPE == AppResource.URL_TYPE_AMAZON){
			AmazonWebServicesManager amazonManager = new AmazonWebServicesManager(MainActivity.this) {
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					ebookListLoader.execute(result);
				}
			};
			amazonManager.execute(fileURL);
			return;
		}
		ebookListLoader.execute(fileURL); 
	}

	/* Show Home Activity*/
	public void startHomeActivity(){
		// The application context is stored in the singleton before leaving, so it outlives this
		// splash activity, which finishes next.
		applicationHelper.mApplicationContext =  getApplicationContext();
		Intent mainIntent = new Intent();
		// Any case of "true" opens HomeActivity whatever the shared preference holds; any other
		// value opens VideoListActivityEpub1.
		if(AppResource.homeScreen.equalsIgnoreCase("true")){

			if(applicationHelper.isFirstLaunch()){
				mainIntent.setClass(MainActivity.this, HomeActivity.class);
			}else{
				mainIntent.setClass(MainActivity.this, HomeActivity.class);	
			}}
		else
		{
			mainIntent.setClass(MainActivity.this, VideoListActivityEpub1.class);
		}
		startActivity(mainIntent);
	}
	
	/* Show Error Activity*/
	public void startErrorActivity(){
		applicationHelper.mApplicationContext =  getApplicationContext();
		Intent mainIntent = new Intent();
		mainIntent.setClass(MainActivity.this, ErrorActivity.class);
		startActivity(mainIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
