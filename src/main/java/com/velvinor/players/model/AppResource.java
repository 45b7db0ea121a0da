/*
 * Holds app-wide settings and loaded content in public static fields that loaders read and write.
 * Because every field is static, a value set by one component, such as FileLocation set by
 * EBookListLoader, is seen by all others.
 */
package com.velvinor.players.model;

import java.io.File;
import java.util.ArrayList;

public class AppResource {
		 
	public static boolean MediaPlayerAutoNextFrame = false;
	
	public static final String APP_STYLE_EPUB = "EPUB";
	public static final String APP_STYLE_EPUB1 = "EPUB1";
	
	public static final String URL_TYPE_AMAZON = "AMAZON";
	public static final String URL_TYPE_LOCAL = "LOCAL";
	
	/**
	 * BitmapLoader compares this with URL_TYPE_AMAZON to decide whether to sign image URLs; until
	 * set it is null and no signing happens.
	 */
	public static String UrlTYPE;

	public static final String START_SCREEN_HOME = "HOME";
	public static final String START_SCREEN_VIDEOLIST = "VIDEO";	
	
	
	public static final String FILE_LOAD_PREFIX_LOCAL = "file://";
	public static final String FILE_LOAD_PREFIX_HTTP = "http://";
	
	public static String ContentPath;
	public static String FileLocation;
	/**
	 * Local is the default load mode for the start.xml loaders.
	 */
	public static String FileLocationPrefix = FILE_LOAD_PREFIX_LOCAL;
	
	public static String AppType;
	public static String eulaFilePath;
	public static String BaseURL;

	public static String appTitle;
	public static String appMode;
	public static String AppStyle;

	public static File contentLocation;

	public static Boolean isProtected;
	
	public static ArrayList<EBookListModel> eBookList;
	/**
	 * Starts empty; EBookListLoader parses books.xml inside each listed directory.
	 */
	public static ArrayList<File> eBookFileList = new ArrayList<File>();
	
	
	public static String homeScreen;
	public static String homeHeading;
	public static String homeBackGround;
	public static String homeIcon;

	/**
	 * Returned by VideoListLoader after parsing.
	 */
	public static ArrayList<VideoListModel> videoList;
	
	/**
	 * Starts on the home screen.
	 */
	public static String StartScreen = START_SCREEN_HOME; 
}
