/*
 * Holds one resource of a lesson and carries it across a Parcel, reading the fields in the exact
 * order writeToParcel writes them. Lesson.getResStatus fills status and access through the setters
 * after the resource is built. getUploadedTypes is a separate parser for a homework type reply: it
 * returns its result and leaves the object unchanged.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One resource of a lesson. The type id picks how it opens; for homework (57 text, 58 media) the
 * url holds the homework id. Status and access come from the lesson's status reply: access is
 * "true" when the resource may be opened, otherwise the message to show.
 */
public class Resource implements Parcelable {

	private static final String TAG = "Resource";

	private String id;
	private String lessonId;
	private String resourceTypeID;
	private String title;
	private String description;
	private String url;
	private String learnObjectRefID;
	private String type;
	private int sortOrder;
	/**
	 * The four flags below travel as ints, 1 for true and 0 for false.
	 */
	private boolean download;
	private boolean completed;
	private boolean encrypted;
	private boolean isDownloading;
	/**
	 * Status and access stay null until a status reply sets them.
	 */
	private String status;
	private String access;

	public Resource() {
	}

	/**
	 * Reads eight strings, one int, four flag ints, then two strings, matching writeToParcel
	 * exactly.
	 */
	private Resource(Parcel in) {
		id = in.readString();
		lessonId = in.readString();
		resourceTypeID = in.readString();
		title = in.readString();
		description = in.readString();
		url = in.readString();
		learnObjectRefID = in.readString();
		type = in.readString();
		sortOrder = in.readInt();
		// Only 1 reads as true; any other value reads as false.
		download = in.readInt() == 1;
		completed = in.readInt() == 1;
		encrypted = in.readInt() == 1;
		isDownloading = in.readInt() == 1;
		status = in.readString();
		access = in.readString();
	}

	/**
	 * The homework type reply, an ArrayOfString: [0] the file types allowed (e.g.
	 * "Picture,Audio,Video"), [1] the most files one may hand in. Entries the reply lacks stay
	 * null.
	 */
	public String[] getUploadedTypes(String response) {
		// There are always two entries, whether or not the reply is parsed.
		String[] typeAndMax = new String[2];
		try {
			// Collects every element named "string" anywhere in the reply, in document order.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(response))).getElementsByTagName("string");
			// Copies at most two entries. A reply with three strings leaves the third unused, and
			// a reply with one string leaves [1] null.
			for (int i = 0; i < typeAndMax.length && i < nodes.getLength(); i++) {
				typeAndMax[i] = nodes.item(i).getTextContent();
			}
		} catch (Exception e) {
			// On any failure, such as a malformed or null reply, the exception is logged and the
			// entries filled so far are still returned.
			Log.v(TAG, e.toString());
		}
		return typeAndMax;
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

	public String getResourceTypeID() {
		return resourceTypeID;
	}

	public void setResourceTypeID(String resourceTypeID) {
		this.resourceTypeID = resourceTypeID;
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

	public String getLearnObjectRefID() {
		return learnObjectRefID;
	}

	public void setLearnObjectRefID(String learnObjectRefID) {
		this.learnObjectRefID = learnObjectRefID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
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
		// The order here is the contract with the Parcel constructor; both must change together.
		dest.writeString(id);
		dest.writeString(lessonId);
		dest.writeString(resourceTypeID);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(learnObjectRefID);
		dest.writeString(type);
		dest.writeInt(sortOrder);
		dest.writeInt(download ? 1 : 0);
		dest.writeInt(completed ? 1 : 0);
		dest.writeInt(encrypted ? 1 : 0);
		dest.writeInt(isDownloading ? 1 : 0);
		// Status and access go last, so a resource parcelled after getResStatus keeps its status
		// and access.
		dest.writeString(status);
		dest.writeString(access);
	}

	/**
	 * Lesson's Parcel constructor passes this to createTypedArrayList to rebuild its resources.
	 */
	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		@Override
		public Resource createFromParcel(Parcel source) {
			return new Resource(source);
		}

		@Override
		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};
}
