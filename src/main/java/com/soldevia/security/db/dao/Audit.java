/*
 * Holds one audit entry as plain fields (an integer id plus context, IMEI, device id, IP and a
 * date kept as text), which AuditHandler maps to and from rows of the audit table.
 */
package com.soldevia.security.db.dao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @ClassName: Audit
 * @Description: This POJO provides the attributes to create the Audit object
 *
 */
public class Audit {

	
	/**
	 * Until a constructor or setter replaces them, fields hold these placeholder values rather
	 * than null. The id of 1 is only a default, since AuditHandler.audit never writes the id.
	 */
	private int audit_id = 1;
	private String context = "context";
	private String imei = "imei";
	private String deviceId = "deviceId";
	private String ip = "ip";
	private String date = "date";
	public Audit(){
		
	}
	public Audit(int id, String context, String imei, String deviceId, String ip, String date){
		this.audit_id = id;
		this.context = context;
		this.imei = imei;
		this.deviceId = deviceId;
		this.ip = ip;
		// Concatenating an empty string turns a null date into the text "null" rather than leaving
		// the field null.
		this.date = date+"";
	}
	public Audit(String context, String imei, String deviceId,String ip){
		// Stamps the current time in the default locale and time zone as abbreviated month, day,
		// four-digit year and 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		this.context = context;
		this.imei = imei;
		this.deviceId = deviceId;
		this.ip = ip;
		this.date = currentDateandTime+"";
	}
	public Audit(String context, String imei, String deviceId,String ip, String date){
		this.context = context;
		this.imei = imei;
		this.deviceId = deviceId;
		this.ip = ip;
		this.date = date+"";
	}

	public int getAudit_id() {
		return audit_id;
	}

	public void setAudit_id(int audit_id) {
		this.audit_id = audit_id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * Leaves out the id and the IP.
	 */
	@Override
	public String toString() {
		return ( "Context: " + this.getContext() +
				" Device "+ this.getDeviceId() +
				 " IMEI: "+this.getImei() +
				"Date:"+this.getDate()
				);
	}
	
}
