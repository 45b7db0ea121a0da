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
import com.velvinor.security.AmazonWebServicesManager;


/**
 * Shows the title and description of entry 0 of AppResource.eBookList. The large icon opens
 * VideoListActivityEpub and the back image closes this screen.
 */
public class Video_Details  extends Activity implements View.OnClickListener {
	private ImageView backImage;
 int position;
	private ImageView imageVideoIcon;
	
	private RelativeLayout top_bar;
	private TextView conteName;
	private TextView Desription;
	private Activity videoDetailsactivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video__details);
		
		top_bar = (RelativeLayout)findViewById(R.id.topBar);
		top_bar.setVisibility(View.GONE);
		
		imageVideoIcon=(ImageView)findViewById(R.id.iconVideoLarge);
	    imageVideoIcon.setOnClickListener(this);

	    
		conteName = (TextView)findViewById(R.id.bookname);
		Desription =  (TextView)findViewById(R.id.tvDescriptionValue);
		// Always entry 0, so AppResource.eBookList must hold at least one book before this
		// activity starts, or get(0) throws.
		position = 0;
	    conteName.setText(AppResource.eBookList.get(position).getTitle());
	    Desription.setText(AppResource.eBookList.get(position).getDescription());
		
	    backImage= (ImageView)findViewById(R.id.imageback);
		videoDetailsactivity = this;
		backImage.setOnClickListener(this);
		
		
		if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_HTTP){
			BitmapLoader bmploader = new BitmapLoader(videoDetailsactivity);
			
			 // For example, BaseURL "Base", folder "b1" and image "bg.png" give "Base/b1/bg.png".
			 String p = AppResource.BaseURL + "/"+ AppResource.eBookList.get(position).getFoldername() + "/"+ AppResource.eBookList.get(position).getBackgroundimage();
			 if(AppResource.UrlTYPE == AppResource.URL_TYPE_AMAZON){
				 // The icon loads once the task has the URL; on failure that is the plain BaseURL path.
				 AmazonWebServicesManager amj = new AmazonWebServicesManager() {
					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						bmploader.execute(imageVideoIcon, result);
					}
				 };
				 amj.execute(p);
			 } else
			// The icon is loaded asynchronously into imageVideoIcon from p.
			bmploader.execute(imageVideoIcon,p);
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
