/*
 * Stores one string in a private preferences file and returns "normal" when nothing has been saved
 * yet.
 */
package com.velvinor.players.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's remembered choices: the screen mode, "fullscreen" or "normal".
 */
public class AppSharedPreferences {

	private static final String PREFS_NAME = "playerInfo";
	private static final String KEY_PLAYER = "player";

	public static String getPlayerPref(Context context) {
		// Any stored value is returned as is; it is not checked against the two modes.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PLAYER, "normal");
	}

	public static void setPlayerPref(Context context, String playerPref) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_PLAYER, playerPref);
		// commit writes synchronously and blocks until the file is saved; its boolean result is
		// ignored.
		edit.commit();
	}
}
