/*
 * Lists the videos in AppResource.videoList and shows a detail panel for the selected one. Tapping
 * a row fills in its label, message, duration and thumbnail and records the row in videoPosition.
 * Tapping the large icon then starts VideoPlayerActivity with that position as the "position"
 * extra. onCreate clicks row 0 itself so the panel is filled on launch; the back image finishes
 * the activity, and any other clicked view shows a help-missing toast.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.ctslib.R;
import com.velvinor.players.adapter.VideoListAdapter;
import com.velvinor.players.loader.BitmapLoader;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.util.Util;

import java.util.List;

public class VideoListActivityEpub extends Activity implements View.OnClickListener {
	private List<VideoListModel> videoList;
	String TAG;
	int videoPosition;
	private TextView bookName;
	private RelativeLayout topBar;
	private TextView duration;
	private ImageView backImage;
	private Activity videoListActivity;
    private TextView  description,contentName;
    private LinearLayout videoLayout;
    private ListView listView;
    private ImageView imageVideoIcon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Slide;
		setContentView(R.layout.activity_video_listepub);
		TAG = "Video List  Activity";
		videoListActivity = this;

		topBar = (RelativeLayout) findViewById(R.id.topBar);
		
		// GONE, so the top bar and its help button take no space and cannot be tapped.
		topBar.setVisibility(View.GONE);

		setTitle(AppResource.appTitle);

		// Video List
		videoList = AppResource.videoList;

		VideoListAdapter videoListAdapter = new VideoListAdapter(
				VideoListActivityEpub.this, AppResource.videoList);
		listView = (ListView) findViewById(R.id.list);
		imageVideoIcon = (ImageView)findViewById(R.id.iconVideoLarge);
		backImage = (ImageView) findViewById(R.id.imageback);
		
		videoLayout=(LinearLayout)findViewById(R.id.linearLayoutVideo);
		contentName = (TextView)findViewById(R.id.tvContentName);
		bookName = (TextView) findViewById(R.id.bookname);
		
		description = (TextView) findViewById(R.id.tvDescriptionValue);
		duration = (TextView) findViewById(R.id.tvDurationValue);
		// Stays hidden until the first row click, which onCreate triggers at its end.
		videoLayout.setVisibility(View.INVISIBLE);
		imageVideoIcon.setOnClickListener(this);
		backImage.setOnClickListener(this);
		listView.setAdapter(videoListAdapter);
		// The title comes from the first e-book, so AppResource.eBookList must hold at least one
		// entry; get(0) on an empty list throws.
		bookName.setText(AppResource.eBookList.get(0).getTitle());
		// Selecting Item in List
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// A row tap does not start playback here. It only fills the panel and stores the
				// position that the large icon's click will pass on.
				videoLayout.setVisibility(View.VISIBLE);
			
				Intent videoPlayerIntent = new Intent();
				videoPlayerIntent.putExtra("position",
						position);
				videoPosition = position;
				videoPlayerIntent.setClass(VideoListActivityEpub.this,
						VideoPlayerActivity.class);
				contentName.setText(videoList.get(
						position).getLabel());
				description.setText(videoList.get(
						position).getMessage());
				duration.setText(videoList.get(position)
						.getDuration());
				
				
				// Over HTTP the thumbnail is fetched by path: FileLocation, then the video's
				// folder, then "00.jpg", e.g. folder "v1" gives FileLocation + "/v1/00.jpg".
				// Otherwise the icon field is turned into a Drawable, passing the isProtected
				// flag.
				if (AppResource.FILE_LOAD_PREFIX_HTTP.equals(AppResource.FileLocationPrefix)) {
					BitmapLoader bitmapLoader = new BitmapLoader(
							videoListActivity);
					String imageUrl = AppResource.FileLocation +"/"+
							videoList.get(position)
							.getFolder() +"/"+"00.jpg";
					bitmapLoader.executeSigned(imageVideoIcon, imageUrl);
				} else {
					Drawable image = Util.getDrawableFromURL(
							videoList.get(position).getIcon(),
							AppResource.isProtected);
					imageVideoIcon.setImageDrawable(image);
				}
			}

		});

		Button helpButton = (Button) topBar.findViewById(R.id.btnHelp);

		helpButton.setOnClickListener(this);
		
		// Simulates a tap on row 0 so the detail panel and videoPosition are set on launch. This
		// needs a non-empty adapter, since it builds the row view for position 0.
		listView.performItemClick(
				   listView.getAdapter().getView(0, null, null), 
				    0, 
				    listView.getAdapter().getItemId(0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no menu items added.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iconVideoLarge) {
			Intent videoPlayerIntent = new Intent();

			videoPlayerIntent.putExtra("position",
					videoPosition);
			videoPlayerIntent.setClass(VideoListActivityEpub.this,
					VideoPlayerActivity.class);
			startActivity(videoPlayerIntent);
		} else if (v.getId() == R.id.imageback) {
			finish();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.helpMissing, Toast.LENGTH_SHORT);

			toast.show();
		}

	}
}
