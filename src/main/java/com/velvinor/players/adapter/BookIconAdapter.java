/*
 * Supplies cells that show each book's cover image. getView reuses a recycled cell's view holder
 * or inflates a new one, choosing the layout from the app style. It then loads the cover either
 * asynchronously over HTTP or directly through Util. getItem returns null and getItemId returns
 * zero, so book data cannot be fetched through the adapter.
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

import com.velvinor.ctslib.R;
import com.velvinor.players.loader.BitmapLoader;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;
import com.velvinor.players.util.Util;

import java.util.List;

public class BookIconAdapter extends BaseAdapter {

	private List<EBookListModel> bookListModels;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call; it only carries the current cell's holder within that
	 * call.
	 */
	private BookViewHolder holder;
	@Override
	public int getCount() {
		return bookListModels.size();
	}
	
	public BookIconAdapter(Activity act, List<EBookListModel> bookListModels){
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookListModels = bookListModels;
	}
	
	public BookIconAdapter() {}
	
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
		View vi = convertView;
		EBookListModel book = bookListModels.get(position);
		if(convertView == null){
			// The layout is fixed when the view is first inflated; a recycled view keeps whatever
			// layout it was built with.
			if(AppResource.AppStyle == AppResource.APP_STYLE_EPUB){
				vi = inflater.inflate(R.layout.book_iconepub, null);				
			}else{
				vi = inflater.inflate(R.layout.book_icon, null);
			}
			holder = new BookViewHolder();
			holder.imageView = (ImageView)vi.findViewById(R.id.imgBookIcon);
			vi.setTag(holder);
		}else{
			holder = (BookViewHolder)vi.getTag();
		}
		if(AppResource.AppStyle == AppResource.APP_STYLE_EPUB){
			if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_HTTP){
				BitmapLoader bitmapLoader = new BitmapLoader();
				// Joins the base URL, folder name and image name with slashes, so folder b1 and
				// image c.png give BaseURL/b1/c.png.
				String coverUrl  = AppResource.BaseURL + "/" +book.getFoldername() + "/"+ book.getBackgroundimage();
				// BitmapLoader puts the bitmap into the image view once it has loaded.
				bitmapLoader.execute(holder.imageView, coverUrl);
			}else{
				Drawable image = Util.getDrawableFromURL(book.getBackgroundimage(), AppResource.isProtected);
				holder.imageView.setImageDrawable(image);
			}
		}else{
			// Outside the EPUB style the image is always loaded with the protection flag off,
			// whatever isProtected holds.
			Drawable image = Util.getDrawableFromURL(book.getBackgroundimage(), false);
			holder.imageView.setImageDrawable(image);
		}
		return vi;
	}
}
