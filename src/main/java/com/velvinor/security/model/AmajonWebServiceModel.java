package com.velvinor.security.model;

import java.util.Date;

public class AmajonWebServiceModel {

	private String amajonRequestString;
	private Date amajonTimeStamp;
	
	public Date getDateTime() {
		return amajonTimeStamp;
	}
	public void setDateTime(Date dateTime) {
		this.amajonTimeStamp = dateTime;
	}
	public String getAmajonRequestString() {
		return amajonRequestString;
	}
	public void setAmajonRequestString(String amajonRequestString) {
		this.amajonRequestString = amajonRequestString;
	}
	
}
