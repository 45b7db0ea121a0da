/*
 * A mutable holder that pairs a request string with a Date; getDateTime and setDateTime map onto
 * the amazonTimeStamp field, and the Date reference is stored as given.
 */
package com.velvinor.security.model;

import java.util.Date;

public class AmazonWebServiceModel {

	private String amazonRequestString;
	private Date amazonTimeStamp;
	
	public Date getDateTime() {
		return amazonTimeStamp;
	}
	public void setDateTime(Date dateTime) {
		this.amazonTimeStamp = dateTime;
	}
	public String getAmazonRequestString() {
		return amazonRequestString;
	}
	public void setAmazonRequestString(String amazonRequestString) {
		this.amazonRequestString = amazonRequestString;
	}
	
}
