/*
 * Supplies list rows that show each book's label beside its icon. getView reuses a recycled row's
 * holder or inflates the single row layout. It then sets the title and takes the icon drawable
 * from Util before returning the row.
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
import com.velvinor.players.model.EBookListModel;
import com.velvinor.players.util.Util;

import java.io.File;
import java.util.List;

public class BookListAdapter extends BaseAdapter {

	private List<EBookListModel> bookListModels;
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call, so it holds only the holder of the row being bound.
	 */
	private BookViewHolder holder;
	
	@Override
	public int getCount() {
		return bookListModels.size();
	}
	
	public BookListAdapter(Activity act, List<EBookListModel> listModels){
		bookListModels = listModels;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public BookListAdapter() {}
	
	@Override
	public Object getItem(int position) {
		// Always null, so item data cannot be fetched through the adapter.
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
			vi = inflater.inflate(R.layout.book_list_item, null);
			holder = new BookViewHolder();
			holder.textView = (TextView)vi.findViewById(R.id.title_Book);
			holder.imageView = (ImageView)vi.findViewById(R.id.iconBook);
			vi.setTag(holder);
		}else{
			holder = (BookViewHolder)vi.getTag();
		}
		holder.textView.setText(book.getLabel());
		// The path is the book's file location, the platform separator and the icon name; for
		// example books/b1 and icon.png give books/b1/icon.png. The protection flag is always off
		// here.
		Drawable image = Util.getDrawableFromURL(book.getFileLocation() + File.separator + book.getIcon(), false);
		holder.imageView.setImageDrawable(image);
		return vi;
	}
}
