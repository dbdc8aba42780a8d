/*
 * Holds one companion item together with one of its sections, and lets Android move it across
 * components as a Parcelable. Companion data comes first (ID, title, partial-submission flag,
 * creator), then section data (ID, title, order, description, audio path, passage, total mark),
 * then PUID and fileName. writeToParcel and the Parcel constructor walk the fields in this exact
 * sequence. Getters and setters only wrap the public fields.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class OCCommonMobile implements Parcelable {

    public OCCommonMobile() {

	}

	/**
	 * Each read must match the type and position of its write: ints use readInt, strings use
	 * readString and the single boolean uses a byte. Reading an int as a string, or skipping a
	 * field, would shift every later value.
	 */
	public OCCommonMobile(Parcel source) {
		CompanionID = source.readInt();
		OCTitle = source.readString();
		// Byte 1 becomes true; any other byte gives false.
		IsPartialSubmission = source.readByte() == 1;
		CreatedBy = source.readString();
		CreatedUserName = source.readString();
		
		
		// The section fields follow the five companion fields in the stream.
		SectionID = source.readInt();
		SectionTitle = source.readString();
		SectionOrder = source.readInt();
		SectionDescription = source.readString();
		
		AudioFilePath = source.readString();
		Passage = source.readString();
		TotalMark = source.readInt();
		PUID=source.readString();
		fileName=source.readString();
	}

	public int getCompanionID() {
		return CompanionID;
	}

	public void setCompanionID(int companionID) {
		CompanionID = companionID;
	}

	public String getOCTitle() {
		return OCTitle;
	}

	public void setOCTitle(String oCTitle) {
		OCTitle = oCTitle;
	}

	public boolean isIsPartialSubmission() {
		return IsPartialSubmission;
	}

	public void setIsPartialSubmission(boolean isPartialSubmission) {
		IsPartialSubmission = isPartialSubmission;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}

	public String getCreatedUserName() {
		return CreatedUserName;
	}

	public void setCreatedUserName(String createdUserName) {
		CreatedUserName = createdUserName;
	}

	public int getSectionID() {
		return SectionID;
	}

	public void setSectionID(int sectionID) {
		SectionID = sectionID;
	}

	public String getSectionTitle() {
		return SectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		SectionTitle = sectionTitle;
	}

	public int getSectionOrder() {
		return SectionOrder;
	}

	public void setSectionOrder(int sectionOrder) {
		SectionOrder = sectionOrder;
	}

	public String getSectionDescription() {
		return SectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		SectionDescription = sectionDescription;
	}

	

	public String getAudioFilePath() {
		return AudioFilePath;
	}

	public void setAudioFilePath(String audioFilePath) {
		AudioFilePath = audioFilePath;
	}

	public String getPassage() {
		return Passage;
	}

	public void setPassage(String passage) {
		Passage = passage;
	}

	public int getTotalMark() {
		return TotalMark;
	}

	public void setTotalMark(int totalMark) {
		TotalMark = totalMark;
	}
	
	

	public String getPUID() {
		return PUID;
	}

	public void setPUID(String pUID) {
		PUID = pUID;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Public fields read and written directly by the parcel code; ints default to 0 and strings to
	 * null until set, and a null string comes back as null after the round trip.
	 */
	public int CompanionID ;
	public String  OCTitle ;
	public  boolean IsPartialSubmission ;
	public  String  CreatedBy ;
	public String  CreatedUserName ;
	
    public int  SectionID ;
	public	String  SectionTitle ;
	public	int  SectionOrder ;
	public	String  SectionDescription ;
	public	String  AudioFilePath ;
	public	String  Passage ;
	public	int  TotalMark ;
	public	String  PUID;
	public	String  fileName;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CompanionID);
		dest.writeString(OCTitle);
		// IsPartialSubmission true is written as byte 1 and false as byte 0.
		dest.writeByte((byte) (IsPartialSubmission ? 1 : 0));
		dest.writeString(CreatedBy);
		dest.writeString(CreatedUserName);
		
		
		dest.writeInt(SectionID);
		dest.writeString(SectionTitle);
		dest.writeInt(SectionOrder);
		dest.writeString(SectionDescription);
		
		dest.writeString(AudioFilePath);
		dest.writeString(Passage);
		dest.writeInt(TotalMark);
		// PUID and fileName are the last two values, and the Parcel constructor reads them last.
		dest.writeString(PUID);
		dest.writeString(fileName);
		
	}

	/**
	 * Carries the FieldExclude marker; the Android framework uses it to rebuild instances and to
	 * allocate arrays.
	 */
	@FieldExclude
	public static final Parcelable.Creator<OCCommonMobile> CREATOR = new Parcelable.Creator<OCCommonMobile>() {
		public OCCommonMobile[] newArray(int size) {
			return new OCCommonMobile[size];
		}

		public OCCommonMobile createFromParcel(Parcel parcel) {
			return new OCCommonMobile(parcel);
		}
	};
	
	
}
