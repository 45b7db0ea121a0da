/*
 * Models a parsed license and decides whether the running app may use it. IsValid checks, in
 * order: a parse error message; rooting, which is skipped for STB, development, sales and the
 * educompwidget app; for license version 6 and later, the app name and SKU against ValidApps and
 * SkuCodes; and finally expiry and generation date. Each failure stores its reason through
 * setMessage, readable with getMessage. AppName and SkuCode must be set before IsValid is called,
 * and the static helpers need VelvinorKeyGenerator.AppContext.
 */
package com.velvinor.security.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvinor.AppsList;
import com.velvinor.UserInfo;
import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.impl.ContentProviderImpl;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This will be model which represents the License Information for 
 * the tablet.
 * 
 */
public class LicenseInfo {
	
	private static final String TAG = "Smartclass Licence";
	private static final String TAG_MSG = "Invalid Licence File.";

	public   String    SchoolID;
	public   String    BoardID;
	public   Date    	ExpiryDate;
	public   String    Product;
	public   byte[]    Key;
	public   String    ShowWarning; 
	public   Date    	LicenseGenerationDate;
	public   String	   ActCode;
	/**
	 * Set by ContentProviderImpl when reading the license fails; a message here makes IsValid
	 * return false on its first branch.
	 */
	public   String    ParsingErrorMessage = "";
	public   String    EnableSidePanel = "true";
	/**
	 * Null until addSkuCode is first called; a null list makes isValidSKU fail for any non-STB
	 * device.
	 */
	public   List<String>     SkuCodes;
	/**
	 * A value of "stb" in any case makes IsSTB true, which skips the root check and accepts any
	 * SKU.
	 */
	public   String     DeviceType = "tablet";
	/**
	 * Null until addValidApp is first called; a null list fails isValidApp for every app name.
	 */
	public   List<AppsList> ValidApps;
	
	private  int LicenseVersion;
	private  String   Message;
	private  String   ClassID;
		
	
	public String getLicenseMode() {
		return LicenseMode;
	}
	public void setLicenseMode(String licenseMode) {
		LicenseMode = licenseMode;
	}
	private  String   LicenseMode = "";
	private  String   SkuCode = "";
	private  String   AppName;
	
	/**
	 * Caches the root check per instance, so RootTools is queried only on the first IsRooted call.
	 */
	private boolean _isRootedChecked =   false;
	private boolean _isRooted = false;
	private UserInfo   userInfo;
	
	/**
	 * Licenses with a lower version skip the app and SKU checks but are still tested for expiry.
	 */
	private final int LASTEST_VERSION_NO = 6;
	
	
	
	public static final String LICENCE_MODE_DEVELOPMENT = "D0";
	public static final String LICENCE_MODE_SALES = "D1";
	public static final String LICENCE_USER_TYPE="TP";
    public static final String LICENCE_MODE_RETAIL_TEACHER = "TT";
    public static final String LICENCE_MODE_RETAIL_STUDENT = "R1";   
    public static final String LICENCE_MODE_PRINCIPAL = "TP";
	
	
	@Override
	public String toString(){
		return String.format("School:%s\nExpires:%s\nProduct:%s\nClass:%s",this.SchoolID,this.ExpiryDate,this.Product,this.getClassID());
		
	}
	
	public boolean IsValid(){
		
	  boolean isvalid = false;
	  String msg = "";
	  
	  if(this.ParsingErrorMessage != ""){

		   msg = TAG_MSG  + this.ParsingErrorMessage;
		   this.setMessage(msg);

		   Log.e(TAG,  this.ParsingErrorMessage);
	   }	  
	  else if ( !IsSTB() && !IsDevelopment() && !IsSales() && ContentProviderImpl.APPNAME.equalsIgnoreCase("educompwidget") == false &&   
			    this.IsRooted()) {
		  msg =  TAG_MSG + "; Tab is Rooted. This application is not allowed to run in Rooted tablets."; 
		  this.setMessage(msg);
		  Log.e(TAG,  msg);
	   }
	  else{
		    // For example, a version 5 license skips to the expiry test with an "Old License File"
		    // message, and that message stays set even when the method returns true.
		    if(this.getLicenseVersion() >= this.LASTEST_VERSION_NO)
              { 
		    	if(!isValidApp()){
		    		msg = TAG_MSG + "; Wrong App. This App [" + AppName  + "] is not licensed / active" ;
		        	 this.setMessage(msg);
		    		 Log.e(TAG, msg);
		    		 isvalid =  false;
		    		 return isvalid;
		    	}
		    	
		    	// A null or empty SkuCode skips the SKU check, so an app that sets no SKU passes
		    	// with any listed SKUs.
		    	if(SkuCode  !=  null  &&  !SkuCode.equals("")){
		    		if(!isValidSKU()){
		    		   isvalid =  false;
		    		   msg = TAG_MSG + "; Wrong Class / SKU. [" + SkuCode  + "]";
		    		   this.setMessage(msg);
		    		   Log.e(TAG, msg);
		    		   return isvalid;
		    		 }
		    	}	    	
              } else {
        	     msg = TAG_MSG + "; Old License File... ignoring SKU / App checks";
        	     this.setMessage(msg);
        	     Log.e(TAG, msg);
              }
		    if(this.isExpired()) {
		    	isvalid = false;
		    }
		   	else  	{ isvalid =  true; }
		  }
	  return isvalid;
	}
	
	/**
	 * A null expiry counts as expired, and so does a past expiry. A generation date later than now
	 * is treated as a modified system clock.
	 */
	public Boolean isExpired(){
		
		if(ExpiryDate  ==  null){
			 this.setMessage(TAG_MSG + "; Unable to get License Expiry date.");
			 Log.e(TAG_MSG, this.getMessage());
			 return  true;
		  }
		
		if(ExpiryDate.before(new Date())){
			this.setMessage(TAG_MSG + "; Expired on:" + ExpiryDate.toString());
			Log.e(TAG, this.getMessage());
			return  true;
		 }
		
		if(this.LicenseGenerationDate.after(new Date())){
			this.setMessage(this.TAG_MSG + "; System Date Modified.");
			Log.e(TAG, this.getMessage());
			return  true;
		}
		return   false;
		
	}
	
	/**
	 * Root is reported when RootTools finds root available or granted, but test tablets are never
	 * counted as rooted.
	 */
	public boolean IsRooted(){
		
		if(!this._isRootedChecked){
			
			this._isRooted = (RootTools.isRootAvailable()  ||  RootTools.isAccessGiven())   && !isTestTablet();
			this._isRootedChecked =  true;
			
			return _isRooted;
		      
		  } else
			 return this._isRooted;
	}
	
	/**
	 * STB devices always pass. Otherwise SkuCode must match a listed code ignoring case, so "abc"
	 * matches "ABC".
	 */
	private boolean isValidSKU(){
		
		if(this.IsSTB())
			return true;
		
		if(SkuCodes == null)
          return  false;
		
		else {
			for(String code :  SkuCodes){
			  if(code.equalsIgnoreCase(SkuCode)){
				 return true;
			  }
			}
		 }
		
		return false;
	}
	/**
	 * Matches AppName against each entry's name ignoring case; the entries' own expiry dates are
	 * not consulted here.
	 */
	private boolean isValidApp(){
		if(ValidApps  ==  null){
			return false; 
		}else{
			for(AppsList app : ValidApps){
				if(app.AppName.equalsIgnoreCase(AppName)){
					return true;
				}
			}
		}
		return false;
	}

	
	public boolean IsStudent(){
		return LicenseMode.equalsIgnoreCase(LICENCE_MODE_RETAIL_STUDENT);}
	
	/**
	 * Requires teacher mode "TT" and a user type of "TP" from userInfo, so setUserInfo must be
	 * called first.
	 */
	public  boolean  IsPrincipal(){
		return LicenseMode.equalsIgnoreCase(LICENCE_MODE_RETAIL_TEACHER) && userInfo.getUserType().equalsIgnoreCase(LICENCE_USER_TYPE);    
    }
	
	public boolean IsTeacher(){
		return LicenseMode.equalsIgnoreCase(LICENCE_MODE_RETAIL_TEACHER);
	}

	public boolean IsDevelopment(){
		return LicenseMode.equalsIgnoreCase(LICENCE_MODE_DEVELOPMENT);
	}
	
	public boolean IsSales(){
		return LicenseMode.equalsIgnoreCase(LICENCE_MODE_SALES);
	}

	public boolean IsSidebarEnabled(){
		return EnableSidePanel.equalsIgnoreCase("true");
	}

	public boolean IsSTB(){
		return DeviceType.equalsIgnoreCase("stb");
	}
	
	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		this.ClassID = classID;
	}
	
	public String getSkuCode() {
		return SkuCode;
	}

	public void setSkuCode(String skuCode) {
		this.SkuCode = skuCode;
	}
	
	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}
	
	public int getLicenseVersion() {
		return LicenseVersion;
	}

	public void setLicenseVersion(int licenseVersion) {
		LicenseVersion = licenseVersion;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	   
	public String getEnableSidePanel() {
		return EnableSidePanel;
	}


	public void setEnableSidePanel(String enableSidePanel) {
		EnableSidePanel = enableSidePanel;
	}

	
	public String getDeviceType() {
		return DeviceType;
	}


	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
	
	public String getBoardID() {
			return BoardID;
	}
	
	public void setBoardID(String boardID) {
			this.BoardID = boardID;
	}
	
	public String getActivationCodes() {
		return ActCode;
	}

	public void setActivationCodes(String activationCodes) {
		ActCode = activationCodes;
	}

	/**
	 * Test tablets skip this check. On other devices getPackageInfo throws NameNotFoundException
	 * when the activation package is absent.
	 */
	public static void checkForActivationApp(PackageManager pm) throws PackageManager.NameNotFoundException {
		if(!isTestTablet()) {
			pm.getPackageInfo("com.velvinor.gentabletkey", PackageManager.GET_ACTIVITIES);
		}
	}
	
	/**
	 * Compares the telephony device id, with null treated as "", and Build.SERIAL against the
	 * fixed values below, ignoring case.
	 */
	public static Boolean isTestTablet(){
		TelephonyManager tmgr = (TelephonyManager)VelvinorKeyGenerator.AppContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		String serialNo = Build.SERIAL;
		String deviceIMEI = tmgr.getDeviceId(); 
		

    	if(deviceIMEI == null) deviceIMEI = "";
    			
    	// known test tablets, identified by IMEI or serial number
    	if(deviceIMEI.equalsIgnoreCase("353346054322672")){
          	return true;
        } else if (deviceIMEI.equalsIgnoreCase("357149050012362")){
          	return true;
        }
		if(serialNo.equalsIgnoreCase("11512652715")){
			return true;
	    }
          return false;
	  }
	
	/**
	 * Newlines are removed and the name trimmed, so " Reader\n" is stored as "Reader" and still
	 * matches in isValidApp.
	 */
	public void addValidApp(String pAppName, Date pExpiryDate){
	      if(this.ValidApps ==  null) { this.ValidApps =  new ArrayList<AppsList>(); }
	      AppsList app =  new AppsList();
	      app.AppName = pAppName.replace("\n", "").trim();
	      app.ExpiryDate =  pExpiryDate;
	      this.ValidApps.add(app);
	}
	
	/**
	 * SKU codes are stored exactly as given, without the trimming that addValidApp applies to
	 * names.
	 */
	public void addSkuCode(String pSkucode){
	      if(this.SkuCodes ==  null) { this.SkuCodes =  new ArrayList<String>(); }		  
	      this.SkuCodes.add(pSkucode);
	}

	
	public  String getMessage(){
		return this.Message;
	}
	
	public  void setMessage(String value){
		this.Message = value;
	}

}
