/*
 * Static helpers for the players: joining a relative path onto the shared content root, turning an
 * image file into a Drawable (protected files are read as decrypted bytes from the application's
 * content provider), and writing debug log lines under the tag Util.
 */
package com.velvinor.players.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.velvinor.ApplicationHelper;
import com.velvinor.players.model.AppResource;

import java.io.File;

/**
 * Path, image and log helpers of the players.
 */
public class Util {

	private static final String TAG = "Util";

	/**
	 * Puts the content root (AppResource.FileLocation) in front of a path relative to it.
	 */
	public static String appendRootPath(String path) {
		// With the Android separator "/", a root R and path "img/a.png" give R + "/img/a.png"; a
		// path that already starts with "/" gets a doubled separator.
		return AppResource.FileLocation + File.separator + path;
	}

	/**
	 * Reads an image file; a protected one is decrypted through the application's content
	 * provider first. Returns null when the image can't be had.
	 */
	public static Drawable getDrawableFromURL(String path, boolean isProtected) {
		if (!isProtected) {
			return Drawable.createFromPath(path);
		}
		byte[] data = ApplicationHelper.getInstance().getContentProvider().getDecryptedData(path);
		if (data == null || data.length == 0) {
			return null;
		}
		return new BitmapDrawable(null, BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public static void generateLog(String message) {
		Log.d(TAG, message);
	}
}
