/*
 * Holds shared names, mode numbers, product lists and global licensing state. The non-final
 * statics are mutable. licenseprojectdelivery and licenseBoard are set elsewhere and steer how
 * LicenseManager.ActivateTablet picks products and checks classes. ActivateTablet also writes
 * licensedProduct.
 */
package com.velvinor;

import com.velvinor.security.model.AmazonWebServiceModel;

import java.util.ArrayList;

public class SalConstants {
	public static final String KEYCHECK_FILE_NAME = "_.bin";
	
	public static final String APP_CTS = "ctstab";
	public static final String APP_NONE = "none";

	public static final String APP_VELVINOR_BOOKS = "educompbooks";
	public static final String APP_VELVINOR_WIDGET = "educompwidget";
	public static final String APP_VELVINOR_CLASSROOM_STUDENT = "educompclassroomstudent";
	public static final String APP_VELVINOR_CLASSROOM_TEACHER = "educompclassroomteacher";
	public static final String APP_EOL_MESSAGING = "eolmessagingapp";
	
	public static final String APP_PRINCIPAL_DASHBOARD = "principaldashboard";
	public static final String APP_TEACHER_VIDEOS = "teachervideos";

	public static final String KEY_FILE_NAME = "licence2key.key";
	public static enum Board {CBSE , Nigeria };
	
	/**
	 * ActivateTablet compares its ActivationMode argument with these values. Only OFFLINEQR
	 * changes how ActivationInfo is built.
	 */
	public static int APP_ACTIVATION_MODE_OFFLINE=1;
	public static int APP_ACTIVATION_MODE_ONLINE=2;
	public static int APP_ACTIVATION_MODE_OFFLINEQR=3;
	
	public static enum License_Project_Delivery {IND_TAB , IND_STB, NIG_TAB , NIG_STB };
	public static enum License_Device_Type {STB,Tablet};
	
	/**
	 * Used only when no delivery type is set. ActivateTablet then filters it by role against the
	 * APP_ constants whose values appear here.
	 */
	public static String[] productlist=new String[]{"ctstab","teachervideos","educompbooks","eolmessagingapp","educompclassroomstudent","educompwidget"};
	public static String[] productlist_IND_STB=new String[]{"ctstab"};
	public static String[] productlist_NIG_TAB=new String[]{"ctstab"};
	public static String[] productlist_IND_TAB=new String[]{"ctstab"};
	public static String[] productlist_NIG_STB=new String[]{"ctstab","educompbooks"};
	
	/**
	 * When null, ActivateTablet falls back to the role-filtered productlist.
	 */
	public static License_Project_Delivery licenseprojectdelivery;
	
	/**
	 * Null until an activation succeeds, and cleared again at the start of each ActivateTablet
	 * call.
	 */
	public static ArrayList<String> licensedProduct;
	public static Board licenseBoard;
	
	/**
	 * Compared case-insensitively with UserInfo.getUserType to confirm the decoded roles R1, TT
	 * and TP.
	 */
	public static String Licensing_APP_USER_TYPECODE_STUDENT="STU";
	public static String Licensing_APP_USER_TYPECODE_TEACHER="TE";
	public static String Licensing_APP_USER_TYPECODE_PRINCIPAL="TP";
	public static AmazonWebServiceModel amazonServiceDetail;
	
}
