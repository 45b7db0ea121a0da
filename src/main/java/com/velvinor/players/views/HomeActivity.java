/*
 * Sets a slide window animation and the app title, fills a grid with one BookIconAdapter cell per
 * entry of the shared static book list, and answers every tap by starting Video_Details.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvinor.ctslib.R;
import com.velvinor.players.adapter.BookIconAdapter;
import com.velvinor.players.model.AppResource;

/**
 * Home screen, opened when AppResource.homeScreen is "true": the book shelf of
 * AppResource.eBookList (BookIconAdapter). Tapping a book opens its details (Video_Details).
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Changes this window's own layout attributes, so the Slide style's enter and exit
		// animations apply to this screen only.
		getWindow().getAttributes().windowAnimations = R.style.Slide;
		setContentView(R.layout.books_shelf);
		setTitle(AppResource.appTitle);
		GridView shelf = (GridView) findViewById(R.id.grid_view_bookshelf);
		shelf.setAdapter(new BookIconAdapter(this, AppResource.eBookList));
		shelf.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The intent carries no extras, so which cell was tapped is not handed on to
		// Video_Details.
		Intent detailsIntent = new Intent();
		detailsIntent.setClass(this, Video_Details.class);
		startActivity(detailsIntent);
	}
}
