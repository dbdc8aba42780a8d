/*
 * Holds one permission row of a lesson and carries it across a Parcel as five strings and one int.
 * The private constructor reads them in the order writeToParcel writes them, and Lesson rebuilds
 * its permission list through this class's CREATOR.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who may open a lesson and when. Only a lesson's first permission is used: its number decides
 * whether the lesson is listed (1) or is a preview (4, 7, 135), and its start and end dates (ISO
 * text) bound when it can be opened.
 */
public class Permission implements Parcelable {

	private String id;
	private String lessonId;
	private String userType;
	/**
	 * An int, unlike the other fields, so it travels with writeInt and readInt.
	 */
	private int permissionNum;
	/**
	 * The start and end stay as ISO text; nothing in this class parses or checks them.
	 */
	private String startDateTime;
	private String endDateTime;

	public Permission() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; the int in fourth place must stay there on
	 * both sides.
	 */
	private Permission(Parcel in) {
		id = in.readString();
		lessonId = in.readString();
		userType = in.readString();
		permissionNum = in.readInt();
		startDateTime = in.readString();
		endDateTime = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getPermissionNum() {
		return permissionNum;
	}

	public void setPermissionNum(int permissionNum) {
		this.permissionNum = permissionNum;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order without changing the Parcel constructor makes every later field read
		// back wrong.
		dest.writeString(id);
		dest.writeString(lessonId);
		dest.writeString(userType);
		dest.writeInt(permissionNum);
		dest.writeString(startDateTime);
		dest.writeString(endDateTime);
	}

	/**
	 * Lesson's Parcel constructor passes this to createTypedArrayList to rebuild its permissions.
	 */
	public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
		@Override
		public Permission createFromParcel(Parcel source) {
			return new Permission(source);
		}

		@Override
		public Permission[] newArray(int size) {
			return new Permission[size];
		}
	};
}
