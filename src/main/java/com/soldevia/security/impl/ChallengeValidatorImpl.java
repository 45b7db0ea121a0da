package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.challengeactivities.ValidationService;
import com.soldevia.security.db.dbhandler.DataBaseHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.ChallengeValidator;
import com.soldevia.security.util.SecurityUtility;

/**
 * Challenge Validator
 * Handle the Device Authentication to the Server
 */
public class ChallengeValidatorImpl implements ChallengeValidator {
	
	private String serverUrl;
	private final String TAG = "ChallengeValidatorImpl";
	private Context validatorContext=null;
    private boolean isHardwareBased = false;
	
	/**
	 * Creates Instance of ChallengeValidatorImpl
	 * @param context Android application context
	 */
	public ChallengeValidatorImpl(Context context){
		// The one-argument form leaves isHardwareBased false, so it always yields the
		// software-based validator.
		this.validatorContext=context;
		// The database is opened here, at construction, so it is open before validate reaches the
		// ValidationService.
		DataBaseHandler dbHandler = new DataBaseHandler(validatorContext);
		dbHandler.openDataBase();
	}
	
	/**
	 * Creates Instance of ChallengeValidatorImpl
	 * @param context Android application context
	 * @param isHardwareBased if <code>true</code> then returns HardwareBased ChallengeValidator otherwise returns Software based ChallengeValidator
	 */
	public ChallengeValidatorImpl(Context context, boolean isHardwareBased){
		this.validatorContext=context;
        this.isHardwareBased = isHardwareBased;
		DataBaseHandler dbHandler = new DataBaseHandler(validatorContext);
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
	 * This method is used to authenticate the client from the server.
	 * 
	 * @throws SecurityException if error occurs
	 */
	@Override
	public boolean validate() throws SecurityException {
		try{
			// An empty URL is rejected before any ValidationService is built, so setServerUrl must
			// be called before validate.
			if(SecurityUtility.length(serverUrl)==0)
				throw new SecurityException("Server URL has to be provided.");
			
			ValidationService clientValidation= new ValidationService(validatorContext, serverUrl, isHardwareBased);
			return clientValidation.validate();
		}catch(SecurityException securityException){
			Log.e(TAG, "Exception occured while validating device with server\n"+ securityException.getMessage(),
					securityException);
			throw securityException;
		}
		
	}
	
	

}
