/*
 * Holds one chapter's display data as plain fields. sNo and subtitle can be set but not read back,
 * while label, message, icon, folder and duration are returned as given. duration is text, not a
 * number, and unset strings stay null.
 */
package com.velvinor.players.model;

/**
 * One chapter of the chapter list (TeacherVideoListParser).
 */
public class VideoListModel {
	/**
	 * Defaults to 0 until setsNo is called.
	 */
	private int sNo;
	private String label;
	private String subtitle;
	private String message;
	private String icon;
	private String folder;
	private String duration;

	public void setsNo(int sNo) {
		this.sNo = sNo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
