/*
 * Shows a details screen for the first entry of AppResource.eBookList. It fills a title and a
 * description from that entry and, in HTTP loading mode, loads the entry's background image into
 * the large icon. The activity is its own click listener: tapping the large icon opens
 * VideoListActivityEpub, and tapping the back image closes the screen. It reads shared static
 * state from AppResource and writes nothing back to it.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.players.loader.BitmapLoader;
import com.velvinor.players.model.AppResource;


public class Video_Details  extends Activity implements View.OnClickListener {
	private ImageView backImage;
 /**
  * Fixed at 0 in onCreate, so the screen always describes the first book; eBookList must hold at
  * least one entry or get(position) throws.
  */
 int position;
	private ImageView imageVideoIcon;
	
	private RelativeLayout topBar;
	private TextView bookName;
	private TextView description;
	private Activity videoDetailsactivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video__details);
		
		topBar = (RelativeLayout)findViewById(R.id.topBar);
		// The top bar stays in the layout but takes no space on this screen.
		topBar.setVisibility(View.GONE);
		
		imageVideoIcon=(ImageView)findViewById(R.id.iconVideoLarge);
	    imageVideoIcon.setOnClickListener(this);

	    
		bookName = (TextView)findViewById(R.id.bookname);
		description =  (TextView)findViewById(R.id.tvDescriptionValue);
		position = 0;
	    bookName.setText(AppResource.eBookList.get(position).getTitle());
	    description.setText(AppResource.eBookList.get(position).getDescription());
		
	    backImage= (ImageView)findViewById(R.id.imageback);
		videoDetailsactivity = this;
		backImage.setOnClickListener(this);
		
		
		if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_HTTP){
			BitmapLoader bitmapLoader = new BitmapLoader(videoDetailsactivity);
			
			 String imageUrl = AppResource.BaseURL + "/"+ AppResource.eBookList.get(position).getFoldername() + "/"+ AppResource.eBookList.get(position).getBackgroundimage();
			// The icon is loaded asynchronously into imageVideoIcon from imageUrl.
			bitmapLoader.executeSigned(imageVideoIcon,imageUrl);
		}
	     

	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    
	        return true;
	    }
	     
	    public void onClick(View v) {
	    	if (v.getId() == R.id.iconVideoLarge) {
	    		Intent chapterIntent = new Intent();
	    		chapterIntent.setClass(this, VideoListActivityEpub.class);
	            startActivity(chapterIntent);
			}else if (v.getId() == R.id.imageback) {
				finish();
				}
	    }	
}
