/*
 * Pairs an app name with its expiry date.
 */
package com.velvinor;

import java.util.Date;

public class AppsList {
	

	public String AppName;
	public Date ExpiryDate;
	}
