/*
 * Static helpers that ask the PackageManager about installed packages and load a Drawable from a
 * URL. Each package lookup catches NameNotFoundException and reports a missing package as false or
 * null instead of throwing, so callers branch on the return value.
 */
package com.velvinor.classroom.Util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Util {

	/**
	 * Returns true only when getPackageInfo succeeds; a package that is not installed ends in the
	 * catch and gives false.
	 */
	public static boolean appInstalledOrNot(String packageName, PackageManager pm) {
		boolean app_installed = false;
		try {
			Log.i("Util", "go for check + ");
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			Log.i("Util", pi.packageName);

			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("Util", "error" + e.getMessage());
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Returns null when the package is not installed, so callers must check for null, as
	 * getCurrentPackageVersion does.
	 */
	public static PackageInfo getPackageInfo(String packageName, PackageManager pm) {
		PackageInfo pi = null;
		try {
			Log.i("Util", "go for check + " + packageName);
			pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("Util", "error" + e.getMessage());
		}
		return pi;
	}
	
	/**
	 * Logs every installed application with its launch intent, which is null for packages that
	 * have no launcher activity.
	 */
	public static void listAllPackages(PackageManager pm) {
		final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
		    Log.i("Util", "Installed package :" + packageInfo.packageName);
		    Log.i("Util", "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName)); 
		}
	}
	
	
	public static Drawable getImageFromURL(String address){
	    InputStream content = null;
	    try {
	        URL url=new URL(address);

	        content=(InputStream) url.getContent();

	    } catch (MalformedURLException e) {
	        // this is thrown in "new URL(address)"
	        // obviously if address is invalid
	        e.printStackTrace();
	    }catch (IOException e) {
	        e.printStackTrace();
	    }
	    // If the URL was malformed or the fetch failed, content is still null here and is passed
	    // to createFromStream unchanged.
	    Drawable image = Drawable.createFromStream(content, "src");
	    try {
	        // The stream is closed only after decoding has read it; the null check covers the
	        // failed-fetch path.
	        if (content != null) content.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	return image;
	}}
