/*
 * Plain holder of one retailerKeys row. The no-argument constructor leaves every string null and
 * id at 0, for rows filled through setters. The identifier has no setter, so only the two-argument
 * constructor sets it.
 */
package com.soldevia.security.db.dao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @ClassName: RetailerKeys
 * @Description: This POJO is one row of the retailerKeys table: a key or date value with the
 *               identifier that tags it (retailer_key, server_date, client_code, sw_file_key)
 *
 */
public class RetailerKeys {

	private int id;
	private String retailerKey;
	private String createdDate;
	private String identifier;

	public RetailerKeys() {

	}

	/**
	 * The created date is taken from the device clock, as Audit does.
	 */
	public RetailerKeys(String retailerKey, String identifier) {
		// The pattern gives an abbreviated month in the default locale, a two-digit day, a
		// four-digit year and a 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy HH:mm:ss");
		this.retailerKey = retailerKey;
		this.identifier = identifier;
		this.createdDate = sdf.format(new Date());
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRetailerKey() {
		return retailerKey;
	}

	public void setRetailerKey(String retailerKey) {
		this.retailerKey = retailerKey;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getIdentifier() {
		return identifier;
	}
}
