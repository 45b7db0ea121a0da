/*
 * Builds web service endpoint URLs from a host and port kept in static state. initServer, or the
 * two setters, must run before any URL is built, because getServerPath reads ipAddress and port
 * directly. Each get...service method then appends its own WSDL path to that base. The other
 * static fields hold namespaces and SOAP method names for callers.
 */
package com.velvinor.classroom.model;

public class WebURL {
	
	public static  String SERVER_IP = "192.168.1.2";
	public static  String SERVER_PORT = "9092";

	public static  String NAMESPACE = "http://velvinor.com/smartclass";
	public static  String DEFAULT_NAMESPACE = "http://tempuri.org/";

	
	
	//TEMP APP PORT
	public static  String TEMP_SERVER_PORT = "96";


	//SERVICE	PATH     
	public static final  String USER_SERVICE = "/services/Users/UserServices.asmx?WSDL";
	private static final String STUDENT_SERVICE = "/Services/WebService_SAS.asmx?WSDL";
	private static final String ATTENDANCE_SERVICE = "/AttendanceService.asmx?WSDL";


	//SERVICE METHOD NAME

	public static final String LOGIN_METHOD_NAME = "Login";

	public static final String STUDENT_METHOD_NAME = "GetStudents";
	public static final String GET_CLASSLIST_METHOD_NAME = "GetClassList";
	public static final String GET_SECTIONLIST_METHOD_NAME = "GetSections";

	public static final String ATTENDANCE_METHOD_NAME = "MarkAttendance";
    
	
	
	public static Boolean isAdded = true;
	


	//Usage :WebURL.getUserservice();
	public static String getUserservice(){
		return getServerPath()+USER_SERVICE;
	}

	//Usage :WebURL.getStudentservice();
	public static String getStudentservice(){
		return getServerPath()+STUDENT_SERVICE;
	}
  //Usage :WebURL.getAttendanceservice();
	public static String getAttendanceservice() {
		return getServerPath()+ATTENDANCE_SERVICE;

	}

	/**
	 * Both start null and are set only through initServer or setIpAddress and setPort.
	 */
	private static String ipAddress ;
	private static String port ;
	
	
	public static String getIpAddress() {
		return ipAddress;
	}

	public static void setIpAddress(String ipAddress) {
		WebURL.ipAddress = ipAddress;
	}
	public static String getPort() {
		return port;
	}

	public static void setPort(String port) {
		WebURL.port=port;
	}

	//Usage :WebURL.getServerPath();
	public static String getServerPath(){

		return (!"".equals(port))? "http://"+ipAddress+":"+port : "http://"+ipAddress;
	}
	
	
	
	//Usage :WebURL.getTempServerPath();
	public static String getTempServerPath(){
		return (TEMP_SERVER_PORT!="")? "http://192.168.1.5:"+TEMP_SERVER_PORT : "http://"+ipAddress;
	}
	
	
	public static String getTemp1ServerPath(){
		return (TEMP_SERVER_PORT!="")? "http://192.168.1.5:98" : "http://"+ipAddress;
	}
	


	/**
	 * Sets both fields together; the URL is rebuilt on every getServerPath call, so later calls
	 * see the new values at once.
	 */
	public static void initServer(String serverIP, String portNumber) {
		ipAddress = serverIP;
		port = portNumber;	

	}



}
