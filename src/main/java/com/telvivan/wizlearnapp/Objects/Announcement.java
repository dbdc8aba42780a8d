/*
 * Holds announcement fields through getters and setters and implements Parcelable, so lists of
 * announcements can go through intent extras. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. The static parseXml4SubscribeStatus turns the subscribe reply
 * into a boolean.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One announcement of the server list. Every field crosses a parcel, so the screens it is handed
 * to see the same flags.
 */
public class Announcement implements Parcelable {

	private String id;
	private String title;
	private String author;
	/**
	 * Path relative to the portal host, e.g. "photos/P1002.png".
	 */
	private String authorPhotoUrl;
	private boolean read;
	private int attachCount;
	private boolean enableComment;
	private boolean subscribe;
	/**
	 * Announcement type the server groups a teacher's announcements by.
	 */
	private String type;

	public Announcement() {
	}

	/**
	 * The read order must match writeToParcel field by field; a field added to one must be added
	 * at the same place in the other, or every later field is misread.
	 */
	private Announcement(Parcel source) {
		id = source.readString();
		title = source.readString();
		author = source.readString();
		authorPhotoUrl = source.readString();
		// Booleans travel as bytes: 1 reads as true and any other value reads as false.
		read = source.readByte() == 1;
		attachCount = source.readInt();
		enableComment = source.readByte() == 1;
		subscribe = source.readByte() == 1;
		type = source.readString();
	}

	/**
	 * The subscribe reply is a single boolean element, e.g. &lt;boolean&gt;true&lt;/boolean&gt;,
	 * holding the new state; an unreadable reply counts as not subscribed.
	 */
	public static boolean parseXml4SubscribeStatus(String xml) {
		try {
			// Boolean.parseBoolean is true only for "true", ignoring case. For example, a root
			// text of " true " trims to "true" and gives true, while "1" gives false. Any parse
			// exception also gives false.
			return Boolean.parseBoolean(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement().getTextContent().trim());
		} catch (Exception e) {
			return false;
		}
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorPhotoUrl() {
		return authorPhotoUrl;
	}

	public void setAuthorPhotoUrl(String authorPhotoUrl) {
		this.authorPhotoUrl = authorPhotoUrl;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getAttachCount() {
		return attachCount;
	}

	public void setAttachCount(int attachCount) {
		this.attachCount = attachCount;
	}

	public boolean isEnableComment() {
		return enableComment;
	}

	public void setEnableComment(boolean enableComment) {
		this.enableComment = enableComment;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(authorPhotoUrl);
		dest.writeByte((byte) (read ? 1 : 0));
		dest.writeInt(attachCount);
		dest.writeByte((byte) (enableComment ? 1 : 0));
		dest.writeByte((byte) (subscribe ? 1 : 0));
		dest.writeString(type);
	}

	/**
	 * Rebuilds announcements from a parcel, for example when a receiving screen reads a parcelable
	 * list extra.
	 */
	public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {

		@Override
		public Announcement createFromParcel(Parcel parcel) {
			return new Announcement(parcel);
		}

		@Override
		public Announcement[] newArray(int size) {
			return new Announcement[size];
		}
	};
}
