/*
 * Holds one school's id, name and path, and carries them across a Parcel as three strings. The
 * private constructor reads them in the order writeToParcel writes them, so both must change
 * together, or the name and path come back swapped. Each field is null until its setter is called.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One school of the server list; groupID is the instance id used as the URL path segment.
 */
public class School implements Parcelable {

	private String groupID;
	private String groupName;
	private String path;

	public School() {
	}

	private School(Parcel source) {
		groupID = source.readString();
		groupName = source.readString();
		path = source.readString();
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupID);
		dest.writeString(groupName);
		dest.writeString(path);
	}

	/**
	 * Android looks this field up by the name CREATOR to rebuild a School, for example from an
	 * Intent extra.
	 */
	public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {

		@Override
		public School createFromParcel(Parcel parcel) {
			return new School(parcel);
		}

		@Override
		public School[] newArray(int size) {
			return new School[size];
		}
	};
}
