package com.telvivan.wizlearnapp.Objects;

/**
 * Minutes spent on a lesson (or a course, whose id then stands in the lesson id), kept in the
 * lesson_track table.
 */
public class LessonTrack {

	private int lessonId;
	private int duration;
	/**
	 * Kept as text and not parsed here; its format is whatever the writer stores in the table.
	 */
	private String dateTime;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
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
