/*
 * Holds the root folder name as a mutable static string.
 */
package com.velvinor.classroom.appconstants;

public class DataConstants {
	
	public static String ROOT_FOLDER = "Category";	
}
