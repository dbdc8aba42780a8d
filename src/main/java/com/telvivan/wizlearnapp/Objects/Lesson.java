/*
 * Holds a lesson's fields with its lists of Resource and Permission, and carries them across a
 * Parcel by writing and reading every field in one fixed order. getResStatus parses an XML status
 * reply with the DOM parser and copies each entry's values onto the matching Resource in the
 * resources list, so that list must be set before it is called. A parse failure or a missing
 * element is only logged, and resources updated before the failure keep their new values.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A lesson or mobile project with its resources and permissions, as Lessons reads it from the
 * server or the database. It travels between screens as a Parcelable.
 */
public class Lesson implements Parcelable {

	private static final String TAG = "Lesson";

	private String lessonId;
	private String title;
	private String description;
	private String creatorPUID;
	private String creatorName;
	private Date dateTime;
	private String lessonMode;
	private String objective;
	private int duration;
	private boolean preview;
	private ArrayList<Resource> resources;
	private ArrayList<Permission> permissions;

	public Lesson() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
	 * means changing both, or every later read picks up the wrong value.
	 */
	private Lesson(Parcel in) {
		lessonId = in.readString();
		title = in.readString();
		description = in.readString();
		creatorPUID = in.readString();
		creatorName = in.readString();
		// A time of -1 is how writeToParcel marks a null date, so it is read back as null rather
		// than as a Date.
		long time = in.readLong();
		dateTime = time == -1 ? null : new Date(time);
		lessonMode = in.readString();
		objective = in.readString();
		duration = in.readInt();
		// preview travels as an int: 1 reads as true, any other value as false.
		preview = in.readInt() == 1;
		// A list that was null when written through writeTypedList comes back null here, not
		// empty.
		resources = in.createTypedArrayList(Resource.CREATOR);
		permissions = in.createTypedArrayList(Permission.CREATOR);
	}

	/**
	 * Sets status and access of this lesson's resources from the status reply: one
	 * ObjLessonResourceStatus per resource with ResourceID, Status and PrerquisitiesStatus ("true"
	 * or the reason it cannot be opened).
	 */
	public void getResStatus(String response) {
		try {
			// Searches the whole reply for ObjLessonResourceStatus elements, at any depth, in
			// document order.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(response))).getElementsByTagName("ObjLessonResourceStatus");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// If an entry lacks ResourceID, item(0) is null and the NullPointerException ends
				// the whole loop through the catch below.
				String resourceId = element.getElementsByTagName("ResourceID").item(0).getTextContent();
				// There is no break, so each resource whose id equals the entry's ResourceID gets
				// that status and access. For example, an entry with ResourceID "12" updates the
				// resource with id "12" and leaves the others unchanged.
				for (Resource resource : resources) {
					if (resourceId.equals(resource.getId())) {
						resource.setStatus(element.getElementsByTagName("Status").item(0).getTextContent());
						resource.setAccess(element.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent());
					}
				}
			}
		} catch (Exception e) {
			// Every failure ends here: a malformed reply, a missing element or a null resources
			// list. It is logged at verbose level only, and the caller gets no signal.
			Log.v(TAG, e.toString());
		}
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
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

	public String getLessonMode() {
		return lessonMode;
	}

	public void setLessonMode(String lessonMode) {
		this.lessonMode = lessonMode;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public ArrayList<Resource> getResources() {
		return resources;
	}

	public void setResources(ArrayList<Resource> resources) {
		this.resources = resources;
	}

	public ArrayList<Permission> getPermissions() {
		return permissions;
	}

	public void setPermissions(ArrayList<Permission> permissions) {
		this.permissions = permissions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must keep the same order as the Parcel constructor, which reads these values back.
		dest.writeString(lessonId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(creatorPUID);
		dest.writeString(creatorName);
		// A null date is written as -1 so that the reader can tell it apart from a real time.
		dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
		dest.writeString(lessonMode);
		dest.writeString(objective);
		dest.writeInt(duration);
		dest.writeInt(preview ? 1 : 0);
		// Each Resource and Permission is written through its own writeToParcel.
		dest.writeTypedList(resources);
		dest.writeTypedList(permissions);
	}

	/**
	 * Android looks this field up by the name CREATOR when it rebuilds a Lesson from a Parcel, so
	 * the field must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
		@Override
		public Lesson createFromParcel(Parcel source) {
			return new Lesson(source);
		}

		@Override
		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};
}
