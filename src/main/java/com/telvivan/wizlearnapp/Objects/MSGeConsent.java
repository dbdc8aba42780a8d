/*
 * Plain holder of one eConsent form's fields, filled through setters and read back through
 * getters. No value is checked, parsed or converted here, so each getter returns exactly the text
 * that was set, or null if its setter was never called. The three date fields stay as strings, so
 * any comparison or formatting of them has to parse the server's text first.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * One eConsent form of the server's list (an MSGMessage element). Dates are kept as the server's
 * text.
 */
public class MSGeConsent {

	private String id;
	private String title;
	private String createDate;
	private String createOn;
	private String endDate;
	private String message;
	private String creatorPUID;
	private String creatorName;
	/**
	 * Path relative to the LMS host.
	 */
	private String creatorPhotoUrl;

	/**
	 * Every field starts as null until its setter is called.
	 */
	public MSGeConsent() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateOn() {
		return createOn;
	}

	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreatorPUID() {
		return creatorPUID;
	}

	public void setCreatorPUID(String creatorPUID) {
		this.creatorPUID = creatorPUID;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatorPhotoUrl() {
		return creatorPhotoUrl;
	}

	public void setCreatorPhotoUrl(String creatorPhotoUrl) {
		this.creatorPhotoUrl = creatorPhotoUrl;
	}
}
