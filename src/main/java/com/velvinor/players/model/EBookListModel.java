/*
 * Holds one book's fields as strings set by the list parsers, plus a hasContent flag. key, isbn,
 * subtitle, displayName, booktype, version and hasContent have setters only, so nothing outside
 * can read them back. Values are stored exactly as given, with no trimming, parsing or checks.
 * Dates, durations and the book type stay text.
 */
package com.velvinor.players.model;

/**
 * One book of the book list (EBookListParser, EBookListDomParser).
 */
public class EBookListModel {
	private String key;
	private String isbn;
	private String title;
	private String subtitle;
	private String displayName;
	private String label;
	private String description;
	private String classname;
	private String subject;
	/**
	 * tags is kept as one string; splitting it into separate tags is left to whoever reads it.
	 */
	private String tags;
	private String updatedate;
	private String duration;
	private String icon;
	private String backgroundimage;
	private String foldername;
	/**
	 * fileLocation and foldername are independent strings; neither is derived from the other here.
	 */
	private String fileLocation;
	private String booktype;
	private String version;
	/**
	 * false until setHasContent is called; unset string fields stay null.
	 */
	private boolean hasContent;

	public void setKey(String key) {
		this.key = key;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBackgroundimage() {
		return backgroundimage;
	}

	public void setBackgroundimage(String backgroundimage) {
		this.backgroundimage = backgroundimage;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public void setBooktype(String booktype) {
		this.booktype = booktype;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}
}
