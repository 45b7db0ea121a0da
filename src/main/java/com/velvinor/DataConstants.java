/*
 * String identifiers for the video and image application modes.
 */
package com.velvinor;

/**
 * This class is for constants 
 *
 */

public class DataConstants {

	//Application Mode
	public static final String APP_MODE_VIDEO = "video";
	public static final String APP_MODE_IMAGE = "image";
	
	
}
