package com.telvivan.wizlearnapp.Objects;

/**
 * A teacher of the student's class who can be told of a record.
 */
public class Teacher {

	public String TeacherPUID;
	/**
	 * Read through getTeacher, as no getTeacherName exists.
	 */
	public String TeacherName;

	public String getTeacherPUID() {
		return TeacherPUID;
	}

	/**
	 * The teacher's name.
	 */
	public String getTeacher() {
		return TeacherName;
	}
}
