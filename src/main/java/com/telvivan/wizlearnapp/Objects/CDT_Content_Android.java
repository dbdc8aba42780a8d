/*
 * Carries one lesson content item as public fields and lets Android pass it between components
 * through Parcelable. writeToParcel writes the ten fields in a fixed order, and the Parcel
 * constructor, called from CREATOR.createFromParcel, reads them back in that same order; the two
 * booleans travel as single bytes. Getters and setters only wrap the public fields.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CDT_Content_Android implements Parcelable {

	public CDT_Content_Android(){
		
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; swapping two string reads would
	 * silently put one value into another field, and a misplaced byte read would shift every later
	 * value.
	 */
	public CDT_Content_Android(Parcel source) {
		ID = source.readString();
		LessonID = source.readString();
		Title = source.readString();
		Type = source.readString();
		SortValue = source.readString();
		// A byte of 1 means true; any other byte value reads as false.
		IsDisabled = source.readByte() == 1;
		Param = source.readString();
		IsViewed = source.readByte() == 1;
		Url = source.readString();
		CompletionStatus=source.readString();
	}
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getLessonID() {
		return LessonID;
	}
	public void setLessonID(String lessonID) {
		LessonID = lessonID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getSortValue() {
		return SortValue;
	}
	public void setSortValue(String sortValue) {
		SortValue = sortValue;
	}
	public boolean isIsDisabled() {
		return IsDisabled;
	}
	public void setIsDisabled(boolean isDisabled) {
		IsDisabled = isDisabled;
	}
	public String getParam() {
		return Param;
	}
	public void setParam(String param) {
		Param = param;
	}
	public boolean isIsViewed() {
		return IsViewed;
	}
	public void setIsViewed(boolean isViewed) {
		IsViewed = isViewed;
	}
	
	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}


/**
	* @return the completionStatus
	*/
	
	public String getCompletionStatus() {
		return CompletionStatus;
	}
	/**
	 * @param completionStatus the completionStatus to set
	 */
	public void setCompletionStatus(String completionStatus) {
		CompletionStatus = completionStatus;
	}


	public  String ID;
    public  String LessonID;
    public  String Title;
    public  String Type;
    public  String SortValue;
    public  boolean IsDisabled;
    public  String Param;
    public  boolean IsViewed;
    public  String Url;
    public  String CompletionStatus;
    
    
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(LessonID);
		dest.writeString(Title);
		dest.writeString(Type);
		dest.writeString(SortValue);
		// Booleans are encoded as 1 or 0 to match the == 1 test on the read side, so IsDisabled
		// true becomes byte 1 and reads back as true.
		dest.writeByte((byte) (IsDisabled ? 1 : 0));
		dest.writeString(Param);
		dest.writeByte((byte) (IsViewed ? 1 : 0));
		dest.writeString(Url);
		dest.writeString(CompletionStatus);
		
	}
	
	/**
	 * The Android framework uses this to rebuild instances from a parcel and to allocate typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<CDT_Content_Android> CREATOR = new Parcelable.Creator<CDT_Content_Android>() {
		public CDT_Content_Android[] newArray(int size) {
			return new CDT_Content_Android[size];
		}

		public CDT_Content_Android createFromParcel(Parcel parcel) {
			return new CDT_Content_Android(parcel);
		}
	};
    
    
}
