/*
 * Holds one resource of a course section and carries it across a Parcel. The private constructor
 * reads nine strings, six flags stored as ints, then status and access, in exactly the order
 * writeToParcel writes them, so a field added to one side must be added at the same place on the
 * other. Section rebuilds its resource list through this class's CREATOR. Status and access are
 * set after construction through their setters, and like every other field they stay null, or
 * false, until set.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource of a course section. Its resource type picks how it opens; status and access come from
 * the section's status reply (access is "true" when it may be opened, otherwise the message to show).
 */
public class SectionResource implements Parcelable {
	private String id;
	private String sectionId;
	private String title;
	private String description;
	private String url;
	/**
	 * The four type fields below are kept as the server's text; nothing here turns them into
	 * numbers.
	 */
	private String ownType;
	private String resRefTypeId;
	private String resType;
	private String resTypeName;
	/**
	 * The six flags below travel as ints: 1 for true, 0 for false.
	 */
	private boolean refToLearnObject;
	private boolean hidden;
	private boolean downloadedFile;
	private boolean completed;
	private boolean encrypted;
	private boolean downloading;
	private String status;
	private String access;

	public SectionResource() {
	}

	/**
	 * The order is nine strings, six ints, then two strings, matching writeToParcel one for one.
	 */
	private SectionResource(Parcel in) {
		id = in.readString();
		sectionId = in.readString();
		title = in.readString();
		description = in.readString();
		url = in.readString();
		ownType = in.readString();
		resRefTypeId = in.readString();
		resType = in.readString();
		resTypeName = in.readString();
		// Only 1 reads as true; any other value reads as false.
		refToLearnObject = in.readInt() == 1;
		hidden = in.readInt() == 1;
		downloadedFile = in.readInt() == 1;
		completed = in.readInt() == 1;
		encrypted = in.readInt() == 1;
		downloading = in.readInt() == 1;
		// Status and access go last on both sides, so any value set before parcelling survives the
		// trip.
		status = in.readString();
		access = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOwnType() {
		return ownType;
	}

	public void setOwnType(String ownType) {
		this.ownType = ownType;
	}

	public String getResRefTypeId() {
		return resRefTypeId;
	}

	public void setResRefTypeId(String resRefTypeId) {
		this.resRefTypeId = resRefTypeId;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResTypeName() {
		return resTypeName;
	}

	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}

	public boolean isRefToLearnObject() {
		return refToLearnObject;
	}

	public void setRefToLearnObject(boolean refToLearnObject) {
		this.refToLearnObject = refToLearnObject;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isDownloadedFile() {
		return downloadedFile;
	}

	public void setDownloadedFile(boolean downloadedFile) {
		this.downloadedFile = downloadedFile;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with the Parcel constructor. Swapping two string fields would
		// not fail, but would silently swap their values.
		dest.writeString(id);
		dest.writeString(sectionId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(ownType);
		dest.writeString(resRefTypeId);
		dest.writeString(resType);
		dest.writeString(resTypeName);
		dest.writeInt(refToLearnObject ? 1 : 0);
		dest.writeInt(hidden ? 1 : 0);
		dest.writeInt(downloadedFile ? 1 : 0);
		dest.writeInt(completed ? 1 : 0);
		dest.writeInt(encrypted ? 1 : 0);
		dest.writeInt(downloading ? 1 : 0);
		dest.writeString(status);
		dest.writeString(access);
	}

	/**
	 * Section's Parcel constructor passes this to createTypedArrayList to rebuild its resources.
	 */
	public static final Parcelable.Creator<SectionResource> CREATOR = new Parcelable.Creator<SectionResource>() {
		@Override
		public SectionResource createFromParcel(Parcel source) {
			return new SectionResource(source);
		}

		@Override
		public SectionResource[] newArray(int size) {
			return new SectionResource[size];
		}
	};
}
