/*
 * Holds a course section with its list of SectionResource, and carries both across a Parcel. The
 * section's own fields are written and read in one fixed order, and the nested resources go
 * through SectionResource's writeToParcel and CREATOR, so a section and all of its resources
 * travel as one object.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A section of a course and its resources.
 */
public class Section implements Parcelable {
	private String id;
	private String courseId;
	private String title;
	private String description;
	/**
	 * Kept as text; nothing here parses it as a number.
	 */
	private String sectionOrder;
	private boolean hidden;
	private List<SectionResource> resources;

	public Section() {
	}

	/**
	 * Reads five strings, the hidden flag, then the resource list, in the order writeToParcel
	 * writes them.
	 */
	private Section(Parcel in) {
		id = in.readString();
		courseId = in.readString();
		title = in.readString();
		description = in.readString();
		sectionOrder = in.readString();
		// Only 1 reads as true.
		hidden = in.readInt() == 1;
		// Comes back as an ArrayList whatever List type was set. A null list written by
		// writeTypedList comes back null.
		resources = in.createTypedArrayList(SectionResource.CREATOR);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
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

	public String getSectionOrder() {
		return sectionOrder;
	}

	public void setSectionOrder(String sectionOrder) {
		this.sectionOrder = sectionOrder;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public List<SectionResource> getResources() {
		return resources;
	}

	public void setResources(List<SectionResource> resources) {
		this.resources = resources;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(courseId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(sectionOrder);
		dest.writeInt(hidden ? 1 : 0);
		// Each SectionResource is written through its own writeToParcel; a null list is written as
		// null.
		dest.writeTypedList(resources);
	}

	/**
	 * Android finds this by the name CREATOR when it rebuilds a Section from a Parcel.
	 */
	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
		@Override
		public Section createFromParcel(Parcel source) {
			return new Section(source);
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};
}
