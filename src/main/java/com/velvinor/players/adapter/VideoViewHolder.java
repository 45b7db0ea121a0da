/*
 * Caches one video row's views so getView avoids repeated lookups.
 */
package com.velvinor.players.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class VideoViewHolder {
	TextView textView;
	TextView textViewVideoDesc;
	TextView textViewduration;
	ImageView imageView;
}
