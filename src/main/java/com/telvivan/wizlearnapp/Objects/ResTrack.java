/*
 * Plain holder of one resource_track row. Its lesson id and resource id are ints here, while
 * Resource and Lesson keep their ids as strings, so the two must be converted when one is matched
 * against the other.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * Minutes spent on one resource of a lesson, kept in the resource_track table.
 */
public class ResTrack {

	private int lessonId;
	private int resourceId;
	private int duration;
	private String dateTime;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
