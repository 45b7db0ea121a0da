package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.challengeactivities.ValidationService;
import com.soldevia.security.db.dbhandler.DataBaseHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.KeyRequester;
import com.soldevia.security.util.SecurityUtility;

/**
 * Key Requester
 * Requests the software file key from the Server
 */
public class KeyRequesterImpl implements KeyRequester {
	
	private String serverUrl;
	/**
	 * Log entries from this class use this tag.
	 */
	private final String TAG = "ChallengeValidatorImpl";
	private Context requesterContext=null;
    private boolean isHardwareBased = false;
	
	/**
	 * Creates Instance of KeyRequesterImpl
	 * @param context Android application context
	 */
	public KeyRequesterImpl(Context context){
		// The one-argument form leaves isHardwareBased false, so the key is requested the
		// software-based way.
		this.requesterContext=context;
		// The database is opened at construction, before retrieveSWFileKey reaches the
		// ValidationService.
		DataBaseHandler dbHandler = new DataBaseHandler(requesterContext);
		dbHandler.openDataBase();
	}
	
	/**
	 * Creates Instance of KeyRequesterImpl
	 * @param context Android application context
	 * @param isHardwareBased if <code>true</code> then returns HardwareBased KeyRequester otherwise returns Software based KeyRequester
	 */
	public KeyRequesterImpl(Context context, boolean isHardwareBased){
		this.requesterContext=context;
        this.isHardwareBased = isHardwareBased;
		DataBaseHandler dbHandler = new DataBaseHandler(requesterContext);
		dbHandler.openDataBase();
	}
	
	
	/**
	 * Set URL of Server 
	 * @param serverUrl The url of server where the new device has to be registered
	 * 
	 */
	public void setServerUrl(String serverUrl){
		this.serverUrl=serverUrl;
	}

	/**
	 * This method is used to retrieve the software file key from the server.
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public boolean retrieveSWFileKey() throws SecurityException {
		try{
			// An empty URL is rejected before any ValidationService is built, so setServerUrl must
			// be called first.
			if(SecurityUtility.length(serverUrl)==0)
				throw new SecurityException("Server URL has to be provided.");
			
			ValidationService clientValidation= new ValidationService(requesterContext, serverUrl, isHardwareBased);
			return clientValidation.retrieveSWFileKey();
		}catch(SecurityException securityException){
			Log.e(TAG, "Exception occured while validating device with server\n"+ securityException.getMessage(),
					securityException);
			throw securityException;
		}
		
	}
	
	

}
