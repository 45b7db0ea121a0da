/*
 * Plays a sequence of video clips grouped into modules: AppResource.videoList holds the modules,
 * and loadFrameList fills videoList with the clips of the module at currentIndex, while
 * currentFrameIndex picks the clip. setCurrentFileDescriptor turns the current clip into a path or
 * URL and hands it to the MediaPlayer. Playback begins only once three callbacks have all arrived:
 * surface created, prepared, and a non-zero video size. mVideoState then decides whether to start
 * from the beginning, park at the end or return to a paused position. Toolbar buttons, horizontal
 * swipes and clip completion move between clips and modules, and a background task keeps the seek
 * bar in step with the player.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.ApplicationHelper;
import com.velvinor.SalConstants;
import com.velvinor.ctslib.R;
import com.velvinor.players.loader.VideoFileListLoader;
import com.velvinor.players.loader.VideoFileListLoaderLocal;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.model.VideoModuleModel;
import com.velvinor.players.persistence.AppSharedPreferences;
import com.velvinor.players.util.Util;
import com.velvinor.security.impl.ContentProviderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
															MediaPlayer.OnVideoSizeChangedListener,
															SurfaceHolder.Callback,
															MediaPlayer.OnCompletionListener,
															MediaPlayer.OnErrorListener,
															SeekBar.OnSeekBarChangeListener,
															View.OnClickListener, GestureDetector.OnGestureListener {
	private final String TAG = "VideoPlayerActivity";

	/**
	 * Index into AppResource.videoList of the module being played, taken from the "position"
	 * extra.
	 */
	private int currentIndex = 0;
	/**
	 * mReloadedClipUrl records the clip already retried after an error; onPrepared clears it.
	 */
	private String mCurrentClipUrl, mReloadedClipUrl;
	/**
	 * Pixel sizes; heights read in onCreate can be 0 because views are not yet laid out, so
	 * getVideoSize measures again when it finds 0.
	 */
	private int mFullScreenHeight, mFullScreenWidth, mNormalScreenHeight, mVideoHeight, mVideoWidth, mTopBarSize;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;

	/**
	 * The last three are the gate in setDetailsAndPlayVideo; setMediaPlayerDataSource clears the
	 * prepared and size flags for each new clip.
	 */
	private boolean mDeviceMayBeMuted, mIsVideoSizeKnown, mOnPreparedCalled, mSurfaceCreated;
	// one of the VIDEO_* states, or the paused position in milliseconds
	private int mVideoState;
	/**
	 * The states are negative so they cannot clash with a paused position, which is 0 or more; a
	 * pause at 4500 ms stores 4500.
	 */
	private static final int VIDEO_CHANGED = -1;
	private static final int VIDEO_PLAYABLE         = -2;
	private static final int VIDEO_COMPLETED        = -3;

	private View mTopBar;
	private SeekBar mVideoSeekBar;
	private VerticalSeekBar mVolumeSeekBar;
	private Button mPlayPauseBtn;
	private boolean mPlayOnSeekComplete;

	private AudioManager mAudioManager;
	private SeekBarUpdaterTask mUpdateSeekBarTask;
	private Toolbar mToolbar;

	private ArrayList<VideoModuleModel> videoList;
	/**
	 * Index into videoList, the clips of the current module.
	 */
	private int currentFrameIndex = 0;

	private VideoListModel videoListModelSelected;

	private Activity vActivity;
	private LinearLayout videoProgressBarArea;
	private int selectedIndex;
	private String folderPath;
	
	private TextView titleTextView;
	private TextView videoNumberingTextView;
	
	// swipe variables
	private GestureDetector gestureScanner;
    /**
     * Minimum horizontal distance in pixels and velocity in pixels per second for onFling to count
     * a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    
    private ContentProviderImpl contentProvider;
    private ApplicationHelper applicationHelper;
    
    /**
     * Path returned by the content provider for a protected clip; the file there is deleted when
     * the surface is destroyed and on each swipe.
     */
    private String decryptedPath ="";
    /**
     * Passed as the third argument to the remote clip-list loader.
     */
    private String amazonPath ="";

	@Override
	public void onCreate(Bundle icicle) {
		// Any failure during setup is logged and the activity is closed.
		try {
			super.onCreate(icicle);
			setContentView(R.layout.activity_player);
			
			vActivity = this;
			
			gestureScanner = new GestureDetector(getApplicationContext(), this);

			mTopBar = findViewById(R.id.topBar);
			
			titleTextView = (TextView) mTopBar.findViewById(R.id.headerTextView);
			
			videoNumberingTextView = (TextView) mTopBar.findViewById(R.id.headerVideoTextView);
			videoNumberingTextView.setVisibility(View.VISIBLE);
			
			Button helpButton = (Button) mTopBar.findViewById(R.id.btnHelp);
			helpButton.setOnClickListener(this);

			// Often 0 this early; getVideoSize reads it again when a size is still 0.
			mTopBarSize = mTopBar.getHeight();

			FrameLayout frame = (FrameLayout) findViewById(R.id.video_area_relative);
			mFullScreenHeight =  frame.getHeight() + mTopBarSize;
			mFullScreenWidth = frame.getWidth();

			// Without a "position" extra the index stays -1 and no clip list is loaded here.
			selectedIndex = getIntent().getIntExtra("position", -1);
			currentIndex=selectedIndex;
			if (selectedIndex != -1) {
				loadFrameList(currentIndex);
			}

			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
			
			videoProgressBarArea = (LinearLayout) findViewById(R.id.progressArea);
			mHolder = surfaceView.getHolder();
			// surfaceCreated, called later, is what first loads the current clip, so every player
			// callback must already be set before then.
			mHolder.addCallback(this);

			mNormalScreenHeight = surfaceView.getHeight();

			mToolbar = new Toolbar(this);
			mToolbar.setOnClickListener(this);

			mToolbar.updateResourceNavigations(currentIndex, AppResource.videoList.size());
			mToolbar.setControls();

			mToolbar.setPosition(0, (RelativeLayout) findViewById(R.id.activity_root_relative));

			mPlayPauseBtn = mToolbar.getPlayPauseBtn();
			mVideoSeekBar = mToolbar.getVideoSeekBar();
			mVolumeSeekBar = mToolbar.getVolumeSeekBar();

			mVideoSeekBar.setOnSeekBarChangeListener(this);
			mVolumeSeekBar.setOnSeekBarChangeListener(this);

			// Hardware volume keys act on the music stream, which is the stream the player and the
			// volume seek bar use.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);	

			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Created but not started; setMediaPlayerDataSource cancels it and playVideo starts a
			// fresh one.
			mUpdateSeekBarTask = new SeekBarUpdaterTask();

			videoProgressBarArea.setVisibility(View.VISIBLE);
			
			// Puts the activity at clip 0 in the VIDEO_CHANGED state, so the first prepared clip
			// plays from its start.
			displayCurrentResource();
		}
		catch(Exception excp) {
			Log.e(TAG, "onCreate: " + excp);
			finish();
		}
	}
	
	/**
	 * Clamps the clip index, updates the header, builds the clip's location and sends it to the
	 * player. With 3 clips, an index of 5 becomes 2 and -1 becomes 0. When videoList is still null
	 * because the remote loader has not finished, the call throws and is logged; the loader's
	 * onPostExecute calls this method again once the list is set.
	 */
	private void setCurrentFileDescriptor() {
		try {
			if (currentFrameIndex < 0) {
				currentFrameIndex = 0;
			}
			else if (currentFrameIndex >= videoList.size()) {
				currentFrameIndex = videoList.size() - 1;
			}

			// The title and numbering follow the module (currentIndex), not the clip.
			setTitleText(AppResource.appTitle + "- " + AppResource.videoList.get(currentIndex).getLabel());
			updateHeaderNumbering(currentIndex);

			if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL){							
				mCurrentClipUrl = Util.appendRootPath(folderPath + videoList.get(currentFrameIndex).getFrameName());
			}else{
							// Remote clips are FileLocation/folder/name, with the Amazon request
							// string appended as a suffix when that URL type is set.
							mCurrentClipUrl = AppResource.FileLocation + "/" 
									+ folderPath + "/" + videoList.get(currentFrameIndex).getFrameName();
							if (AppResource.UrlTYPE == AppResource.URL_TYPE_AMAZON){
								mCurrentClipUrl += (SalConstants.amazonServiceDetail.getAmazonRequestString());
							}
			}
				

				// For protected content the player gets the path returned by getPlayableContent
				// instead of the URL.
				if(AppResource.isProtected){
					Log.i(TAG, "Loadind encrypted video");
					Util.generateLog("Start loading encrypted video " + mCurrentClipUrl+ "time is : " + new Date());
					
					applicationHelper = ApplicationHelper.getInstance();
					// The helper gets the application context before the provider is requested
					// from it.
					applicationHelper.mApplicationContext = getApplicationContext();	
					contentProvider = applicationHelper.getContentProvider();
					if(null!=contentProvider){
						decryptedPath =contentProvider.getPlayableContent(mCurrentClipUrl);
					}
					Util.generateLog("loaded encrypted video " + mCurrentClipUrl + "time is : " + new Date());
					// An empty path returns early, so the toolbar's clip navigation is not updated
					// for this clip.
					if(decryptedPath ==""){return;}
					 setMediaPlayerDataSource(decryptedPath);
				}else{// not secured content
					Log.i(TAG, "Loadind unencrypted video");
					if(mCurrentClipUrl==""){return;}
					 setMediaPlayerDataSource(mCurrentClipUrl);
				}

			// Runs only after a data source was set, so the clip arrows match the clip now
			// loading.
			mToolbar.updateSubResourceNavigations(currentFrameIndex, videoList.size());
		}
		catch (Throwable excp) {
			Log.e(TAG, "Creating FileDescriptor: " + excp);
		}
	}

	/**
	 * Does nothing until the surface exists; surfaceCreated then calls setCurrentFileDescriptor,
	 * which comes back here.
	 */
	private void setMediaPlayerDataSource(String clipPath) {
		Log.d(TAG, "setMediaPlayerDataSource: mSurfaceCreated = " + mSurfaceCreated);
		if (mSurfaceCreated) {
			try {
				mMediaPlayer.setDisplay(mHolder);
				// MediaPlayer accepts setDataSource only in its idle state, which reset restores
				// whatever clip was loaded before.
				mMediaPlayer.reset();
				// The poller is stopped while the player is reset; playVideo starts a new one.
				mUpdateSeekBarTask.cancel(true);

				// Cleared so setDetailsAndPlayVideo waits for this clip's own onPrepared and size
				// callbacks.
				mOnPreparedCalled = mIsVideoSizeKnown = false;
				mVideoWidth = mVideoHeight = 0;
				mMediaPlayer.setDataSource(clipPath);
				mMediaPlayer.prepareAsync();
			}
			catch (Exception excp) {
				Log.e(TAG, "setMediaPlayerDataSource: " + excp);
			}
		}
	}

	/**
	 * Called from onPrepared and onVideoSizeChanged; only the later of the two passes the gate,
	 * and only while the surface exists.
	 */
	private void setDetailsAndPlayVideo() {
		Log.d(TAG, "setDetailsAndPlayVideo: SPV = " + mSurfaceCreated + "," + mOnPreparedCalled + "," + mIsVideoSizeKnown);
		if (mSurfaceCreated && mOnPreparedCalled && mIsVideoSizeKnown) {
			try {

				// Skips the layout and seek when a size change arrives during playback.
				if (!mMediaPlayer.isPlaying()) {

					String playerPref= AppSharedPreferences.getPlayerPref(getApplicationContext());
					if("fullscreen".equals(playerPref)){
					setVideoScreenFull();
					}else{
					setVideoScreenNormal();
					}
					// Duration is in milliseconds, the same unit the poller publishes as progress.
					mVideoSeekBar.setMax(mMediaPlayer.getDuration());

					if (mVideoState == VIDEO_CHANGED) {
						mVideoState = VIDEO_PLAYABLE;
						playVideo();
					}
					else if (mVideoState == VIDEO_COMPLETED) {
						// A completed clip is parked 20 ms before its end, paused, with the bar
						// full.
						seekVideo(mMediaPlayer.getDuration() - 20, false);
						mVideoSeekBar.setProgress(mVideoSeekBar.getMax());
					}
					else {
						// Any other state is a paused position and is restored without playing;
						// VIDEO_PLAYABLE (-2) lands here and seekVideo clamps it to 0.
						seekVideo(mVideoState, false);
					}
				}
			}
			catch (Exception excp) {
				Log.e(TAG, "setDetailsAndPlayVideo: " + excp);
			}
		}
	}

	private void playVideo() {
		try {
			videoProgressBarArea.setVisibility(View.GONE);
			mMediaPlayer.start();
			mPlayPauseBtn.setBackgroundResource(R.drawable.res_toolbar_pausebutton_selector);

			// An AsyncTask runs only once, so a cancelled poller is replaced by a new instance. A
			// running one is kept, so starting again after a seek never adds a second poller. The
			// task made in onCreate is cancelled by setMediaPlayerDataSource before the first
			// start, so it too goes through this branch. It runs on the thread pool, as it never
			// ends by itself: the tasks the player queues (the chapter loader) don't wait behind it.
			if (mUpdateSeekBarTask.isCancelled()) {
				mUpdateSeekBarTask = new SeekBarUpdaterTask();
				mUpdateSeekBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch (Exception excp) {
			Log.e(TAG, "playVideo(): " + excp);
		}
	}

	private void pauseVideo() {
		try {
			// The position is read before pausing and kept in mVideoState, so a later prepare of
			// the same clip resumes there.
			mVideoState = mMediaPlayer.getCurrentPosition();
			mPlayPauseBtn.setBackgroundResource(R.drawable.res_toolbar_play_selector);
			mUpdateSeekBarTask.cancel(true);
			mMediaPlayer.pause();
		}
		catch (Exception excp) {
			Log.e(TAG, "pauseVideo(): " + excp);
		}
	}

	/**
	 * Clamps the target to the clip: with a duration of 60000 ms, 70000 becomes 59980 and -5
	 * becomes 0; a target equal to the duration is not changed.
	 */
	private void seekVideo(int pSeekToPosition, boolean pPlayOnSeekComplete) {
		try {
			Log.i(TAG, "seekVideo(): " + pSeekToPosition + ", " + mMediaPlayer.getDuration() + ", " + pPlayOnSeekComplete);
			if (pSeekToPosition < 0) {
				pSeekToPosition = 0;
			}
			else if (pSeekToPosition > mMediaPlayer.getDuration()) {
				pSeekToPosition = mMediaPlayer.getDuration() - 20;
			}

			mPlayOnSeekComplete = pPlayOnSeekComplete;

			mMediaPlayer.seekTo(pSeekToPosition);

			// playVideo runs right after seekTo returns, without waiting for the seek to finish.
			if (mPlayOnSeekComplete) {
				playVideo();
			}
		}
		catch (Exception excp) {
			Log.e(TAG, "seekVideo(): " + excp);
		}
	}

	/**
	 * Polls the player's position every 100 ms on a worker thread and applies it to the seek bar
	 * on the UI thread.
	 */
	private class SeekBarUpdaterTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				int currentPosition;
				try {
					currentPosition = mMediaPlayer.getCurrentPosition();
				}
				catch (Exception excp) {
					Log.e(TAG, "doInBackground: " + excp);
					// A failing position read ends the loop, for example once onDestroy has
					// released the player and set the field to null.
					return null;
				}
				publishProgress(currentPosition);
				SystemClock.sleep(100);
			} // while
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mVideoSeekBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	} // private class SeekBarUpdaterTask extends AsyncTask<Void, Integer, Void>

	/**
	 * The checks are separate ifs, but a view has one id, so at most one branch runs for a click.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.res_toolbar_play_pause_btn) {
			if (mMediaPlayer.isPlaying()) {
				pauseVideo();
			}
			else if (mVideoState == VIDEO_COMPLETED) {
				mVideoState = VIDEO_CHANGED;

				FrameLayout frame = (FrameLayout) findViewById(R.id.video_area_relative);
				mVideoHeight = frame.getHeight() + mTopBar.getHeight();
				mVideoWidth = frame.getWidth();

				setCurrentFileDescriptor();
			}
			else {
				playVideo();
			}
		}

		// Each clip or module step resets the player, marks the state changed so onCompletion
		// ignores the reset, and shows the loading overlay before moving.
		if (vid == R.id.res_toolbar_prev_clip_btn) {
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);

			playPreviousFrame();
		}

		if (vid == R.id.res_toolbar_prev_resource_btn) {
			mToolbar.remove();
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);

			playPreviousModule();
		}

		if (vid == R.id.res_toolbar_next_clip_btn) {
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);

			playNextFrame();
		}

		if (vid == R.id.res_toolbar_next_resource_btn) {
			mToolbar.remove();
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);

			playNextModule();
		}

		if (vid == R.id.res_toolbar_close_btn) {
			mToolbar.remove();
			finish();
		}

		if (vid == R.id.res_toolbar_full_screen_btn) {
			Log.i(TAG, "Full Screen button clicked.");
			// Top bar visibility is the full-screen state: hidden means full screen, so a click
			// switches to the other mode.
			if (mTopBar == null) {return;}
			if (mTopBar.getVisibility() == View.GONE) {
				setVideoScreenNormal();
			}
			else if (mTopBar.getVisibility() == View.VISIBLE) {
				setVideoScreenFull();
			}
		}
		if (vid == R.id.btnHelp) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.helpMissing, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	//SurfaceListener method
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	//SurfaceListener method
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
		File playableCopy = new File(decryptedPath);
    if (playableCopy.delete()) {
      Log.i(TAG, "Video file deleted sucessfully : " + decryptedPath);
    }
	    mSurfaceCreated = false;
	}

	//SurfaceListener method
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Entry point for playback, both on first display and when a surface is created again,
		// which then reloads the current clip.
		Log.d(TAG, "surfaceCreated called");
		mSurfaceCreated = true;
		setCurrentFileDescriptor();
	}

	//MediaPlayerListener method
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared called");
		mOnPreparedCalled = true;
		// A clip that prepared successfully may be retried once more by onError if it fails later.
		mReloadedClipUrl = null;
		setDetailsAndPlayVideo();
	}

	//MediaPlayerListener method
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged called: " + width + "x" + height);
		// A 0 width or height means no size yet, so playback keeps waiting for a later call with
		// real dimensions.
		if (width == 0 || height == 0) {
			mIsVideoSizeKnown = false;
		}
		else {
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
			setDetailsAndPlayVideo();
		}
	}


	/**
	 * Reads the music volume before and after the default key handling, which applies the volume
	 * change, and copies the new value to the volume bar.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue;
		int oldVolume, changedVolume;

		oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		returnValue = super.onKeyUp(keyCode, event);
		changedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.i(TAG, "onKeyUp(): oldVolume: " + oldVolume + ", changedVolume: " + changedVolume);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mDeviceMayBeMuted) {
				mDeviceMayBeMuted = false;
			}
			mVolumeSeekBar.setProgress(changedVolume);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Reaching 0 with the down key sets the muted flag; for example 1 → 0 sets it, and the
			// next up key clears it.
			mDeviceMayBeMuted = changedVolume == 0;
			mVolumeSeekBar.setProgress(changedVolume);
			break;
		}
		return returnValue;
	} //	public boolean onKeyUp(int keyCode, KeyEvent event)

	//Listener method
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act; setProgress calls from code arrive with fromUser false, so
		// setProgress(0) below does not loop back into this method.
		if (fromUser) {
			mToolbar.show();
			if (seekBar.getId() == R.id.res_toolbar_video_seekbar) {
				// Each step of a drag seeks and starts playback.
				seekVideo(progress, true);
			}
			else {
				// While the muted flag is set, the volume bar snaps back to 0 and the stream
				// volume is not changed; only the volume-up key clears the flag.
				if (mDeviceMayBeMuted) {
					mVolumeSeekBar.setProgress(0);
				}
				else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.res_toolbar_video_seekbar) {
			// A final seek to where the drag stopped, with playback.
			seekVideo(seekBar.getProgress(), true);
		}
	}



	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onCompletion called");

		// A completion fired while in VIDEO_CHANGED comes from a clip switch and is ignored.
		if (mVideoState != VIDEO_CHANGED) {
			mVideoState = VIDEO_COMPLETED;

			mToolbar.show();
			mPlayPauseBtn.setBackgroundResource(R.drawable.res_toolbar_play_selector);

			mUpdateSeekBarTask.cancel(true);
			mVideoSeekBar.setProgress(mVideoSeekBar.getMax());

			// Advances when auto-next is on and this is not the module's last clip, or when this
			// is not the last module. Example: last clip of module 2 of 4, so playNextFrame
			// returns false and playNextModule opens module 3 at clip 0.
			if  ((AppResource.MediaPlayerAutoNextFrame && (currentFrameIndex != videoList.size()-1)) || (currentIndex != AppResource.videoList.size()-1)) {
				mMediaPlayer.reset();
				mVideoState = VIDEO_CHANGED;

				videoProgressBarArea.setVisibility(View.VISIBLE);

				if (!playNextFrame()) {
					playNextModule();
				}
			}
		}
	} // public void onCompletion(MediaPlayer mediaPlayer)

	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	// The current clip is loaded again once, and the error is handled so that onCompletion
    	// doesn't undo that; a second error in a row is left to onCompletion.
    	boolean reload = !mCurrentClipUrl.equals(mReloadedClipUrl);
    	if (reload) {
    		mReloadedClipUrl = mCurrentClipUrl;
    		setCurrentFileDescriptor();
    	}
    	Log.e(TAG, "onError:what: " + what + ", extra: " + extra);
    	return reload;
	}

	@Override
    protected void onPause() {
    	try {
      // Pausing stores the position, so when the surface is created again and the clip prepares,
      // it is restored paused at that point.
      if (mMediaPlayer.isPlaying()) {
        pauseVideo();
      }
    }
    catch (Exception excp) {
      Log.e(TAG, "onPause(): " + excp);
    }
    
    super.onPause();
  }

   @Override
	protected void onResume() {
		// The volume bar follows the stream's range; a current volume of 0 sets the muted flag.
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setMax(maxVolume);
		int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curVolume == 0) {
			mDeviceMayBeMuted = true;
		}
		mVolumeSeekBar.setProgress(curVolume);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null) {
			// Released and set to null, so anything still using the player afterwards throws; the
			// poller catches this and stops.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mUpdateSeekBarTask != null) {
			mUpdateSeekBarTask.cancel(true);
		}

		super.onDestroy();
	}


	/**
	 * Sets folderPath and videoList for the module at the given index; with -1 the previous
	 * selection is kept.
	 */
	private void loadFrameList(int currentIndex) {
		Log.i(TAG, "valid index " + selectedIndex);
		if (currentIndex != -1) {
			videoListModelSelected = AppResource.videoList.get(currentIndex);
		}


		folderPath = videoListModelSelected.getFolder();

	if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL){
		VideoFileListLoaderLocal frameListLoader = new VideoFileListLoaderLocal();
		// The local loader's doInBackground is called directly, so the list is read on the calling
		// thread and is ready on return.
		videoList = (ArrayList<VideoModuleModel>) frameListLoader.doInBackground(folderPath, getApplicationContext());
	}else{
		// The list is taken, and its clip loaded, when the loader has finished; null if it failed.
		VideoFileListLoader frameListLoader = new VideoFileListLoader(vActivity) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				videoList = (ArrayList<VideoModuleModel>) result;
				if (mSurfaceCreated) {
					setCurrentFileDescriptor();
				}
			}
		};
		// The remote list arrives later, so this returns without loading a clip; onPostExecute
		// does that.
		frameListLoader.execute(folderPath, getApplicationContext(), amazonPath);
		return;
	}	
	 
	// Only the local path reaches here, with the list already set.
	if (mSurfaceCreated) {
		setCurrentFileDescriptor();
	}
	}

	protected void displayCurrentResource() {
		try {
		currentFrameIndex = 0;
		mVideoState = VIDEO_CHANGED;
	} catch (Exception excp) {
    Log.e(TAG, "displayCurrentResource: " + excp);
    finish();
  }
	}



	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}


	/**
	 * Counts a fling as a swipe only when it is mostly horizontal and passes both thresholds.
	 * Example: diffX 150, diffY 40, velocityX 800 is a right swipe, so the previous clip plays;
	 * diffX 90 is ignored.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        this.onSwipeRight();
                    } else {
                        this.onSwipeLeft();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	/**
	 * Moves back one clip, or to the previous module at its first clip, after deleting the current
	 * playable copy. Ignored while the loading overlay is visible, and at the first clip of the
	 * first module.
	 */
	private void onSwipeRight() {
		
		File playableCopy = new File(decryptedPath);
	    if (playableCopy.delete()) {
	      Log.i(TAG, "Video file deleted sucessfully : " + decryptedPath);
	    }
    
    if(videoProgressBarArea.getVisibility()!=View.VISIBLE){
    if ((currentIndex ==0 && videoList.size()==1) ||
        (currentFrameIndex == 0 && currentIndex == 0)){
    }else{
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);
			
			if (!playPreviousFrame()) {
				playPreviousModule();
			}
		}
		}
	}


	/**
	 * Mirror of onSwipeRight: moves forward one clip or to the next module's first clip, and does
	 * nothing at the last clip of the last module.
	 */
	private void onSwipeLeft() {
	File playableCopy = new File(decryptedPath);
    if (playableCopy.delete()) {
      Log.i(TAG, "Video file deleted sucessfully : " + decryptedPath);
    }
	    
    if(videoProgressBarArea.getVisibility()!=View.VISIBLE){
    if ((currentIndex == AppResource.videoList.size()-1 && videoList.size()==1) ||
    	  (currentFrameIndex == videoList.size()-1 && 
    	      currentIndex == AppResource.videoList.size()-1)){
    }else{
			mMediaPlayer.reset();
			mVideoState = VIDEO_CHANGED;

			videoProgressBarArea.setVisibility(View.VISIBLE);

			if (!playNextFrame()) {
				playNextModule();
			}
		}
		}
	}




	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// show / hide tool bar
		boolean alwaysShown = false;
		// alwaysShown is a constant false here, so every tap toggles the toolbar once it exists.
		if ((null != mToolbar) && (!alwaysShown)) {	// toggle toolbar visibility unless it is always shown
			mToolbar.toggle();
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event){ 
		// All touches that reach the activity go through the gesture detector, which calls onFling
		// and onSingleTapUp.
		return gestureScanner.onTouchEvent(event);
	}
	
    /**
     * Returns false and leaves the index unchanged at the module's last clip, which callers use to
     * move to the next module.
     */
    private boolean playNextFrame() {
        boolean moved = false;
        if (currentFrameIndex < videoList.size()-1){
            currentFrameIndex++;
            setCurrentFileDescriptor();
            moved = true;
        }
        return moved;
      }
      
      private boolean playPreviousFrame() {
        boolean moved = false;
        if (currentFrameIndex > 0){
        	currentFrameIndex--;
        	setCurrentFileDescriptor();
            moved = true;
        }
        return moved;
      }
      
      /**
       * Moves to clip 0 of the next module; loadFrameList starts that clip at once for a local
       * list, or when the remote loader finishes.
       */
      private void playNextModule(){
        if (currentIndex != AppResource.videoList.size()-1) {
          if (currentIndex < AppResource.videoList.size()){
            currentIndex++;
            currentFrameIndex = 0;
            loadFrameList(currentIndex);
            mToolbar.updateResourceNavigations(currentIndex, AppResource.videoList.size());
          }
        }	        
      }
      
      /**
       * Going back also starts at clip 0 of the earlier module, not at its last clip.
       */
      private void playPreviousModule(){
        if (currentIndex > 0){
          currentIndex--;
          currentFrameIndex = 0;
          loadFrameList(currentIndex);
          mToolbar.updateResourceNavigations(currentIndex, AppResource.videoList.size());
        }
      }
      
      /**
       * Hiding the top bar gives its height to the video; the choice is saved and applied to each
       * later clip by setDetailsAndPlayVideo.
       */
      private void  setVideoScreenFull() {
	        mTopBar.setVisibility(View.GONE);
	        mToolbar.getFullScreenBtn().setBackgroundResource(R.drawable.res_toolbar_full_screen_off_selector);
	        AppSharedPreferences.setPlayerPref(getApplicationContext(), "fullscreen");
	        setVideoSize(VIDEO_FULL_SCREEN);	        
	      }
      
      /**
       * Shows the top bar and saves "normal", so later clips open in the scaled size.
       */
      private void setVideoScreenNormal(){
	        mToolbar.getFullScreenBtn().setBackgroundResource(R.drawable.res_toolbar_full_screen_on_selector);
	        mTopBar.setVisibility(View.VISIBLE);
	        mToolbar.getFullScreenBtn().setBackgroundResource(R.drawable.res_toolbar_full_screen_on_selector);
	        AppSharedPreferences.setPlayerPref(getApplicationContext(), "normal");
	        setVideoSize(VIDEO_SCALE);
	      }	      
	      
	      private void setVideoSize(int videoScale) {
	        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
	        FrameLayout.LayoutParams lp = getVideoSize(videoScale);
	        surfaceView.setLayoutParams(lp);
	      }

	      /**
	       * getVideoSize takes the full-screen branch only for VIDEO_FULL_SCREEN; any other value
	       * gets the scaled size.
	       */
	      public static final int VIDEO_FULL_SCREEN = 0;
	      public static final int VIDEO_SCALE                 = 1;
	      public static final int VIDEO_ACTUAL_SIZE   = 2;
	      
	      /**
	       * Full screen uses the frame's height plus the top bar's height, since the bar is
	       * hidden. The scaled size uses the normal height minus the top bar and takes its width
	       * from the video's aspect ratio. Both are centred in the frame.
	       */
	      private FrameLayout.LayoutParams getVideoSize(int pShowFullScreen) {
	      	
	    	  int lVideoWidth; int lVideoHeight;
	    	  FrameLayout.LayoutParams lp;
	      	if (pShowFullScreen==VIDEO_FULL_SCREEN) {
	      		if (mFullScreenHeight == 0) {
	      			mTopBarSize = mTopBar.getHeight();

	      			FrameLayout frame = (FrameLayout) findViewById(R.id.video_area_relative);
	      			mFullScreenHeight = frame.getHeight() + mTopBarSize;
	          mFullScreenWidth = frame.getWidth();
	        }

	        mVideoHeight = mFullScreenHeight;
	        mVideoWidth = mFullScreenWidth;
	        lp = new FrameLayout.LayoutParams(mVideoWidth, mVideoHeight);
	        lp.gravity = Gravity.CENTER;
	      }
	      else {
		        if (mNormalScreenHeight == 0) {
		      		FrameLayout frame = (FrameLayout) findViewById(R.id.video_area_relative);
		            mNormalScreenHeight = frame.getHeight();
		      		mTopBarSize = mTopBar.getHeight();
		      	}
		        
		      	mVideoHeight = mNormalScreenHeight - mTopBarSize;
	    		mVideoWidth = mHolder.getSurfaceFrame().width();

		      lVideoWidth = mMediaPlayer.getVideoWidth();
		      lVideoHeight = mMediaPlayer.getVideoHeight();

				// keep the video's aspect ratio at the available height
				if ((mMediaPlayer.getVideoWidth() != 0) && (mMediaPlayer.getVideoHeight() != 0)){
					// Integer division truncates: a height of 600 with a 1280x720 video gives 600
					// * 1280 / 720 = 1066.
					mVideoWidth = mVideoHeight * lVideoWidth / lVideoHeight;
				}
			
			lp = new FrameLayout.LayoutParams(mVideoWidth, mVideoHeight);
			lp.gravity = Gravity.CENTER;
		}
		
		return lp;
	}
      
      private void setTitleText(String title){	    	
	    	titleTextView.setText(title);	    	
	    }
      
      private void updateHeaderNumbering(int currVideo){
    	  // Shows the module number counting from 1, so index 0 of 5 modules reads "1 of 5".
    	  videoNumberingTextView.setText(""+(currVideo+1)+" of "+AppResource.videoList.size());
      }
}
