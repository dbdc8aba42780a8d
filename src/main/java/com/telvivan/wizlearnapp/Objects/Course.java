/*
 * Holds course fields and its sections, and implements Parcelable. writeToParcel and the parcel
 * constructor must keep the same field order. A nullable date travels as a long and the boolean as
 * an int. The sections list is written and read as a typed list through Section.CREATOR.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A course with its sections, as CourseHelper reads it; it travels between screens as a Parcelable.
 */
public class Course implements Parcelable {
	private String id;
	private String title;
	private String description;
	private String creatorPUID;
	private String creatorName;
	private Date dateTime;
	private boolean preview;
	/**
	 * Each Section must itself be Parcelable, since the list is written with writeTypedList.
	 */
	private ArrayList<Section> sections;

	public Course() {
	}

	private Course(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		creatorPUID = in.readString();
		creatorName = in.readString();
		long time = in.readLong();
		// A null date is written as -1, so -1 is read back as null; any other value becomes a Date
		// with that millisecond time.
		dateTime = time == -1 ? null : new Date(time);
		// The boolean is an int here: 1 means true and any other value false.
		preview = in.readInt() == 1;
		// Section.CREATOR builds each element. A null sections list is written as null by
		// writeTypedList and comes back null.
		sections = in.createTypedArrayList(Section.CREATOR);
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(creatorPUID);
		dest.writeString(creatorName);
		// Writes -1 when the date is absent; the constructor relies on that marker.
		dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
		dest.writeInt(preview ? 1 : 0);
		dest.writeTypedList(sections);
	}

	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
	};
}
