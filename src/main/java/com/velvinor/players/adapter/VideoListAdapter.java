/*
 * Supplies rows for the video list, showing each video's title and icon. In the two EPUB styles
 * each row also shows a description and a duration. getView reuses a recycled row's holder or
 * inflates one of three layouts chosen by the app style, and fills the text with empty strings in
 * place of nulls. It then loads the icon either through a BitmapLoader over HTTP or directly
 * through Util. A null list counts as zero rows.
 */
package com.velvinor.players.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.players.loader.BitmapLoader;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.util.Util;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private Activity ownerActivity;
	private List<VideoListModel> videoListModels;
	private LayoutInflater inflater;
	/**
	 * Shared across calls and reassigned in each getView; it holds the current row's holder only.
	 */
	private VideoViewHolder holder;

	@Override
	public int getCount() {
		return videoListModels == null ? 0 : videoListModels.size();
	}

	public VideoListAdapter(Activity act, List<VideoListModel> listModels) {
		videoListModels = listModels;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ownerActivity = act;
	}

	public VideoListAdapter() {
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (videoListModels == null) {
			// Pairs with getCount, which reports zero rows for a null list.
			return null;
		}
		View vi = convertView;
		VideoListModel video = videoListModels.get(position);
		/**   Use convertView which refer to the previous view of ListView   */
		if (convertView == null) {
			/**  Inflate the view from XML   */
			if (AppResource.AppStyle == AppResource.APP_STYLE_EPUB) {
				vi = inflater.inflate(R.layout.list_itemepub, null);
			} else if (AppResource.AppStyle == AppResource.APP_STYLE_EPUB1) {
				vi = inflater.inflate(R.layout.horizontal_list_item_epub, null);
			} else {
				vi = inflater.inflate(R.layout.list_item, null);
			}
			holder = new VideoViewHolder();
			holder.textView = (TextView) vi.findViewById(R.id.title_video); //Title video TextView
			holder.imageView = (ImageView) vi.findViewById(R.id.iconVideo); // Video icon ImageView
			// Description and duration views are looked up only for the two EPUB styles; for the
			// plain layout these holder fields stay null.
			if (AppResource.AppStyle == AppResource.APP_STYLE_EPUB || AppResource.AppStyle == AppResource.APP_STYLE_EPUB1) {
				holder.textViewVideoDesc = (TextView) vi.findViewById(R.id.desc_video); //Track description  TextView
				holder.textViewduration = (TextView) vi.findViewById(R.id.tvValueDuration); //Duration TextView
			}
			vi.setTag(holder);
		} else {
			holder = (VideoViewHolder) vi.getTag();
		}

		holder.textView.setText(video.getLabel() == null ? "" : video.getLabel());
		// This repeats the style test made at inflation. Binding relies on AppStyle not changing
		// between inflating a row and reusing it, since the description fields would otherwise be
		// null.
		if (AppResource.AppStyle == AppResource.APP_STYLE_EPUB || AppResource.AppStyle == AppResource.APP_STYLE_EPUB1) {
			// A null message yields "Item Description: " with nothing after it.
			holder.textViewVideoDesc.setText("Item Description: " + (video.getMessage() == null ? "" : video.getMessage()));
			holder.textViewduration.setText(video.getDuration() == null ? "" : video.getDuration());              
		}
		if (AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_HTTP) {
			// No progress dialog of its own: every row drawn starts one of these.
			BitmapLoader bitmapLoader = new BitmapLoader();
			// For example, folder ch1 and icon i.png give FileLocation/ch1/i.png.
			String iconUrl = AppResource.FileLocation + "/" + video.getFolder() + "/" + video.getIcon();
			bitmapLoader.executeSigned(holder.imageView, iconUrl);

		} else {
			// Here only the icon name is passed, without the folder, and the protection flag
			// follows isProtected.
			Drawable image = Util.getDrawableFromURL(video.getIcon(), AppResource.isProtected);
			holder.imageView.setImageDrawable(image);
		}
		return vi;
	}
}
