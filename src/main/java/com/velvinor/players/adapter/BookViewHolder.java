/*
 * Holds a row's views so getView skips repeated findViewById lookups.
 */
package com.velvinor.players.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class BookViewHolder {
	TextView bookName;
	TextView className;
	TextView textView;
	ImageView imageView;
}
