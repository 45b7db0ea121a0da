/*
 * Pairs a clip number with its frame name; fileNo can be set but never read back, and defaults to
 * 0.
 */
package com.velvinor.players.model;

/**
 * One clip of a chapter's start.xml (FileVideoListParse).
 */
public class VideoModuleModel {
	private int fileNo;
	private String frameName;

	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
	}

	public String getFrameName() {
		return frameName;
	}

	public void setFrameName(String frameName) {
		this.frameName = frameName;
	}
}
