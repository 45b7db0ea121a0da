/*
 * Holds a user's school and class details as plain strings, with no checks. Each field stays null
 * until its setter runs. ActivateTablet reads the user type, the class ID, and the school and user
 * names from it.
 */
package com.velvinor;

public class UserInfo {

	/**
	 * Separate from Stream: getGetStream and getStream read different fields, so setting one never
	 * changes the other.
	 */
	private String GetStream;
	private String UserId;
	/**
	 * ActivateTablet needs this to be null, empty or a decimal integer. For role R1 it must also
	 * equal Byte.toString of the decoded class, so "5" matches and "05" does not.
	 */
	private String ClassId;
	private String ClassSection;
	private String TabletId;
	/**
	 * Matched case-insensitively against the type codes in SalConstants, so "stu" passes for the
	 * student role.
	 */
	private String UserType;
	private String VelvinorCustomerId;
	private String CTSStudentId;
	private String UserName;
	private String ClassDisplayName;	
	private String SchoolName;
	private String EnrollmentNo;
	private String MobileNo;
	private String EmailAddress;
	private String SchoolID;
	private String BoardID;
	/**
	 * Read and written only through getStream and setStream, apart from GetStream.
	 */
	private String Stream;
	
	public String getStream() {
		return Stream;
	}
	public void setStream(String stream) {
		Stream = stream;
	}
	public String getBoardID() {
		return BoardID;
	}
	public void setBoardID(String boardID) {
		BoardID = boardID;
	}
	public String getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}
	
	public String getEmailAddress() {
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}
	
	public String getEnrollmentNo() {
		return EnrollmentNo;
	}
	public void setEnrollmentNo(String enrollmentNo) {
		EnrollmentNo = enrollmentNo;
	}
	public String getMobileNo() {
		return MobileNo;
	}
	public void setMobileNo(String mobileNo) {
		MobileNo = mobileNo;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	public String getGetStream() {
		return GetStream;
	}
	public void setGetStream(String getStream) {
		GetStream = getStream;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public String getClassSection() {
		return ClassSection;
	}
	public void setClassSection(String classSection) {
		ClassSection = classSection;
	}
	public String getTabletId() {
		return TabletId;
	}
	public void setTabletId(String tabletId) {
		TabletId = tabletId;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getVelvinorCustomerId() {
		return VelvinorCustomerId;
	}
	public void setVelvinorCustomerId(String velvinorCustomerId) {
		VelvinorCustomerId = velvinorCustomerId;
	}
	public String getCTSStudentId() {
		return CTSStudentId;
	}
	public void setCTSStudentId(String cTSStudentId) {
		CTSStudentId = cTSStudentId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getClassDisplayName() {
		return ClassDisplayName;
	}
	public void setClassDisplayName(String classDisplayName) {
		ClassDisplayName = classDisplayName;
	}	
	
}
