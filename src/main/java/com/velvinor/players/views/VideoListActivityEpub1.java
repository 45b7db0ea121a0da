/*
 * Shows a detail screen for the first entry of AppResource.eBookList, with its title, description,
 * a category line, tags, duration and background image. Below it sits a horizontal list of the
 * videos in AppResource.videoList, and tapping one starts VideoPlayerActivity at once with its
 * index as the "position" extra. onCreate also installs a process-wide handler for uncaught
 * exceptions.
 */
package com.velvinor.players.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.ctslib.R;
import com.velvinor.players.adapter.VideoListAdapter;
import com.velvinor.players.loader.BitmapLoader;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;
import com.velvinor.players.util.Util;

import java.util.List;

public class VideoListActivityEpub1 extends Activity implements View.OnClickListener {
	private List<EBookListModel> eBookList;
	String TAG;
	int videoPosition;
	HorizontalListView hListView;
	private TextView bookName;
	private TextView tag;
	private RelativeLayout topBar;
	private TextView category;
	private TextView description;
	 private TextView bookDuration;
	 private ImageView backImage;
	private ImageView bookimage;
	private Activity videoListActivityEpub1;
	private TextView headerText;

	@SuppressLint("ResourceAsColor")@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Slide;

		setContentView(R.layout.activity_video_list_epub1);

		TAG = "Video List  Activity";

		topBar = (RelativeLayout) findViewById(R.id.topBar);

		setTitle(AppResource.appTitle);

		// Book List
		eBookList = AppResource.eBookList;
		videoListActivityEpub1 = this;

		VideoListAdapter videoListAdapter = new VideoListAdapter(
				VideoListActivityEpub1.this, AppResource.videoList);
		bookimage = (ImageView) findViewById(R.id.imagebook);
		backImage=(ImageView)findViewById(R.id.imageback);
		// The back image is GONE, so it cannot be tapped even though a listener is attached below.
		backImage.setVisibility(View.GONE);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		bookName = (TextView) findViewById(R.id.bookname);
		description = (TextView) findViewById(R.id.tvDescriptionValue);
		category = (TextView) findViewById(R.id.tvCategoreyValue);
		bookDuration = (TextView) findViewById(R.id.tvBookDuration);
		tag = (TextView) findViewById(R.id.tvTagsValue);
		headerText = (TextView) findViewById(R.id.headerTextView);
		headerText.setText("");
		
		eBookList = AppResource.eBookList;
		
		// With fewer than three videos, e.g. two, the list gets a black background; with three or
		// more it keeps its layout background.
		if(videoListAdapter.getCount() < 3)
			hListView.setBackgroundColor(getResources().getColor(R.color.black));
		hListView.setAdapter(videoListAdapter);
		// Every field comes from the first e-book, so the list must be non-empty; get(0) throws
		// otherwise.
		bookName.setText(eBookList.get(0).getTitle());
		description.setText(eBookList.get(0).getDescription());
		// The parts are joined with ", " and a null update date becomes empty. For example, class
		// "5", subject "Math" and no date give "5, Math, ", keeping the trailing separator.
		category.setText(eBookList.get(0).getClassname()+", "+eBookList.get(0).getSubject()+ ", "+(eBookList.get(0).getUpdatedate() == null?"":eBookList.get(0).getUpdatedate()));
		tag.setText(eBookList.get(0).getTags());
		
		bookDuration.setText(eBookList.get(0).getDuration());
		if(backImage!=null)
		backImage.setOnClickListener(this);

		// Over HTTP the background image path is appended to FileLocation after "/". Otherwise it
		// is loaded as a Drawable, passing the isProtected flag.
		if (AppResource.FILE_LOAD_PREFIX_HTTP.equals(AppResource.FileLocationPrefix)) {
			BitmapLoader bitmapLoader = new BitmapLoader(videoListActivityEpub1);
			String imageUrl = AppResource.FileLocation + "/"
					+ eBookList.get(0).getBackgroundimage();
			bitmapLoader.executeSigned(bookimage, imageUrl);
		} else {
			Drawable image = Util.getDrawableFromURL(eBookList.get(0)
					.getBackgroundimage(), AppResource.isProtected);
			bookimage.setImageDrawable(image);
		}

		// Unlike the list screen, a tap here plays at once. The position is an index into
		// AppResource.videoList, the list the adapter was given.
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent videoPlayerIntent = new Intent();

				videoPlayerIntent.putExtra("position",
						position);
				videoPosition = position;
				videoPlayerIntent.setClass(VideoListActivityEpub1.this,
						VideoPlayerActivity.class);
				startActivity(videoPlayerIntent);

			
			}

		});

		Button helpButton = (Button) topBar.findViewById(R.id.btnHelp);

		// The help button lookup returns null if the top bar has no view with that id, hence the
		// check.
		if (helpButton != null)

		{
			helpButton.setOnClickListener(this);
		}
		
		// This replaces the default handler for every thread in the process, and it stays
		// installed after this activity finishes. Any uncaught exception is logged with its
		// throwable and ends the process with status 2.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread,
					Throwable throwable) {
				Log.e("Uncaught exception",
						"Uncaught Exception!", throwable);
				System.exit(2);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// videoPosition is 0 until a list item has been clicked.
		if (v.getId() == R.id.iconVideoLarge) {
			Intent videoPlayerIntent = new Intent();

			videoPlayerIntent.putExtra("position",
					videoPosition);
			videoPlayerIntent.setClass(VideoListActivityEpub1.this,
					VideoPlayerActivity.class);
			startActivity(videoPlayerIntent);
		} else if (v.getId() == R.id.imageback) {
			finish();
		} else {
			// Any other view, here the help button, shows a help-missing toast.
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.helpMissing, Toast.LENGTH_SHORT);

			toast.show();
		}

	}
}
