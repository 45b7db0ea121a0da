package com.soldevia.security.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.monitor.helper.SecurityWhiteListHelper;
import com.soldevia.security.samaccess.validate.util.Utility;
import com.soldevia.security.services.impl.WhiteListProcessService;
import com.soldevia.security.spi.SecurityLauncher;
import com.soldevia.security.util.SecurityUtility;

import java.util.Calendar;
import java.util.List;

/**
 * This class provides APIs for Launching the security services and manages and
 * maintains the security services.
 */
public class SecurityLauncherImpl implements SecurityLauncher {
	private static final String LAUNCHER_TAG = "LauncherTag";
	/**
	 * Repeat interval of the whitelist alarm in milliseconds: 10000 ms means the service is
	 * started every 10 seconds.
	 */
	private static final long INTERVAL = 10000;
	
	private Context context = null;
	private SecurityWhiteListHelper helper;
    private boolean isHardwareBased = false;
    
	/**
	 * Creates Instance of SecurityLauncherImpl
	 * 
	 * @param applicationContext - The android Application Context.
	 *            
	 */
	public SecurityLauncherImpl(Context applicationContext) {
		this.context = applicationContext;
		 // isHardwareBased is still false here, so the helper is software-based.
		 this.helper = new SecurityWhiteListHelper(this.context,isHardwareBased);
	}
	
	/**
	 * Creates Instance of SecurityLauncherImpl
	 * 
	 * @param applicationContext - The android Application Context.
     * @param isHardwareBased if <code>true</code> then returns HardwareBased SecurityLauncher otherwise returns Software based SecurityLauncher
	 *            
	 */
	public SecurityLauncherImpl(Context applicationContext, boolean isHardwareBased) {
		this.context = applicationContext;
        this.isHardwareBased = isHardwareBased;
		 this.helper = new SecurityWhiteListHelper(this.context,isHardwareBased);
	}

	/**
	 * This function is responsible for checking the white listed applications
	 * 
	 * @param whiteListAppsFilePath
	 *            Path of file containing list of white listed applications
	 * 
	 * @return List<String> : The list of processes of files that are running in
	 *         the system
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public List<String> checkWhiteListingApps(String whiteListAppsFilePath)
			throws SecurityException {
		Utility.debug("checkWhiteListingApps started:::::::::::::::::::::::::::");
		// A missing file raises "File Not Found." before the helper reads it.
		isFileExistInPath(whiteListAppsFilePath);	
		return helper.getUnknownProcesses(whiteListAppsFilePath);
	}

	/**
	 * This function is responsible for checking the white listed applications
	 * 
	 * @param whiteList
	 *            List of white listed applications
	 * 
	 * @return List<String> : The list of processes of files that are running in
	 *         the system
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public List<String> checkWhiteListingApps(String[] whiteList)
			throws SecurityException {
		Utility.debug("checkWhiteListingApps started:::::::::::::::::::::::::::");
		return helper.getUnknownProcesses(whiteList);
	}
	/**
	 * This function is responsible for starting the security services, which
	 * are available like white listing of applications.
	 * 
	 * @param whiteListAppsFilePath
	 *            Path of file containing list of white listed applications
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public void startSecurityServices(String whiteListAppsFilePath)
			throws SecurityException {
		isFileExistInPath(whiteListAppsFilePath);
		Intent intent = new Intent(context, WhiteListProcessService.class);
		// The service receives the file path under "WhiteListProcesses"; the array form uses
		// "WhiteListProcessesList" instead.
		intent.putExtra("WhiteListProcesses", whiteListAppsFilePath);
		intent.putExtra("IsHardwareBased", isHardwareBased);
		Log.i(LAUNCHER_TAG, "Started all security services.");
		
		// Request code 0: a matching PendingIntent that already exists gets this intent's extras.
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// The first trigger is the current time, so the service starts at once and then every
		// INTERVAL milliseconds.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// RTC_WAKEUP wakes the device when the alarm fires.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),INTERVAL, pintent);
	}
		

	@Override
	public void startSecurityServices(String[] whiteList) throws SecurityException {
		Intent intent = new Intent(context, WhiteListProcessService.class);
		// The array is joined into one string by the helper before being put in the intent.
		intent.putExtra("WhiteListProcessesList",helper.concatProcesses(whiteList));
		intent.putExtra("IsHardwareBased", isHardwareBased);
		Log.i(LAUNCHER_TAG, "Started all security services.");
		
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),INTERVAL, pintent);
		
	}
	
	
	/**
	 * This function is responsible for shutdown the security services,
	 * which are available like white listing of applications.
	 */
	@Override
	public void shutdownSecurityServices() {
		// No extras are added: PendingIntent matching ignores extras, so this intent matches the
		// one scheduled by either startSecurityServices.
		Intent intent = new Intent(context, WhiteListProcessService.class);
		
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is cancelled and the alarm using it is removed, so no further starts
		// are scheduled.
		pintent.cancel();
		alarmManager.cancel(pintent);
	}
	
	
	private void isFileExistInPath(String filePath)throws SecurityException{
		if (!SecurityUtility.isFileExist(filePath)) {
			throw new SecurityException("File Not Found.");
		}
	}

}
