/*
 * Describes one message attachment and makes it Parcelable so it can be handed between Android
 * components. Six string fields and the isDownLoaded flag are written and read in one fixed order;
 * isDownLoading and isCompleted are not part of the parcel, so a rebuilt copy always has them
 * false. getUrl and setUrl work on the DownloadLink field.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class MSGAttachmentMobile implements Parcelable {

    public MSGAttachmentMobile() {

	}

	/**
	 * Reads in the same order writeToParcel writes, ending with the isDownLoaded byte, where 1
	 * means true.
	 */
	public MSGAttachmentMobile(Parcel source) {

		Id = source.readString();
		MsgId = source.readString();
		FileId = source.readString();
		FileName = source.readString();
		AttachType = source.readString();
		DownloadLink=source.readString();

		isDownLoaded=source.readByte()==1;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getMsgId() {
		return MsgId;
	}

	public void setMsgId(String msgId) {
		MsgId = msgId;
	}

	public String getFileId() {
		return FileId;
	}

	public void setFileId(String fileId) {
		FileId = fileId;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getAttachType() {
		return AttachType;
	}

	public void setAttachType(String attachType) {
		AttachType = attachType;
	}

	
	public String getUrl() {
		return DownloadLink;
	}

	public void setUrl(String url) {
		DownloadLink = url;
	}

	public boolean isDownLoaded() {
		return isDownLoaded;
	}

	public void setDownLoaded(boolean isDownLoaded) {
		this.isDownLoaded = isDownLoaded;
	}

	public String  Id;
    public  String  MsgId;
    public  String  FileId;
    public  String  FileName;
    public  String  AttachType;
    public  String  DownloadLink;
    
    /**
     * The download-state flags are private, carry the FieldExclude marker and default to false.
     */
    @FieldExclude
    private boolean isDownLoaded=false;
    
    /**
     * Not written to the parcel, so it is false on any instance made by the Parcel constructor.
     */
    @FieldExclude
    private boolean isDownLoading=false;
    
    
    
    public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	
	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	/**
	 * Like isDownLoading, this flag is left out of the parcel and comes back false after a round
	 * trip.
	 */
	@FieldExclude
	private boolean isCompleted=false;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(MsgId);
		dest.writeString(FileId);
		dest.writeString(FileName);
		dest.writeString(AttachType);
		dest.writeString(DownloadLink);
		// Written last, matching the final read in the Parcel constructor; true becomes byte 1.
		dest.writeByte((byte) (isDownLoaded ? 1 : 0));
	}
	
	
	public static final Parcelable.Creator<MSGAttachmentMobile> CREATOR = new Parcelable.Creator<MSGAttachmentMobile>() {
		
			@Override
			public MSGAttachmentMobile createFromParcel(Parcel parcel) {
				return new MSGAttachmentMobile(parcel);
			}
		
			@Override
			public MSGAttachmentMobile[] newArray(int size) {
				return new MSGAttachmentMobile[size];
			}
		};
}
