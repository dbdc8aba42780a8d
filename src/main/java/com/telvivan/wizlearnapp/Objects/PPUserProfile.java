package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/** 
  * PPUserProfile class stores the user info
  */
public class PPUserProfile implements Parcelable{

	public String UserName; 	// contact's userName
	public String GroupName; 	// contact's userCategory
	public String Email; 		// contact's emailId
	public String Telephone; 	// contact's telephone
	public String DepartmentPUID; // contact's departmentId
	public String PhotoFilePath; 	// contact's photoUrl
	public String MobileNo; 	// contact's mobile
	public String OfficeExtNo; 	// contact's office
	public String Designation; 	// contact's position
	
	/**
	 * This enumerator stores the String used for the contact fields 
	 * and their corresponding XMLTag names
	 */
	enum ContactField{
		USER_PROFILE{public String toString(){return "PPUserProfile";}},
		USERNAME{public String toString(){return "UserName";}},
		GROUPNAME{public String toString(){return "GroupName";}},
		/**
		 * EMAIL returns the same text as GROUPNAME, so looking up either gives the GroupName tag.
		 */
		EMAIL{public String toString(){return "GroupName";}},
		TELELPHONE{public String toString(){return "Telephone";}},
		DEPARTMENT_PUID{public String toString(){return "DepartmentPUID";}},
		PHOTO_PATH{public String toString(){return "PhotoFilePath";}},
		MOBILE_NO{public String toString(){return "MobileNo";}},
		OFFICEEXT_NO{public String toString(){return "OfficeExtNo";}},
		DESIGNATION{public String toString(){return "Designation";}}
	};

	public PPUserProfile() {
	}

	
	/**
	 * Reads nine strings in the same order as writeToParcel; a new field must be added at the same
	 * position in both.
	 */
	public PPUserProfile(Parcel source) {
		UserName = source.readString();
		GroupName = source.readString();
		Email = source.readString();
		Telephone = source.readString();
		DepartmentPUID = source.readString();
		PhotoFilePath = source.readString();
		
		MobileNo = source.readString();
		OfficeExtNo = source.readString();
		Designation = source.readString();
	}


	/** 
	 * Returns userName as string
	 * @return Returns userName
	 */
	public String getUserName() {
		return UserName;
	}

	/** 
	 * This method assigns _userName to userName
	 * 
	 * @param _userName is the contact's userName
	 */
	public void setUserName(String _userName) {
		this.UserName = _userName;
	}
	
	/** 
	 * Returns groupName as string
	 * @return Returns groupName
	 */
	public String getGroupName() {
		return GroupName;
	}

	/** 
	 * This method assigns _groupName to groupName
	 * 
	 * @param _groupName is the contact's groupName
	 */
	public void setGroupName(String _groupName) {
		this.GroupName = _groupName ;
	}
	
	/** 
	 * Returns emailId as string
	 * @return Returns emailId
	 */
	public String getEmail() {
		return Email;
	}

	/** 
	 * This method assigns _email to email
	 * @param _email  is the contact's email
	 */
	public void setEmail(String _email) {
		this.Email = _email;
	}
	
	/** 
	 * Returns telephone as string
	 * @return Returns telephone
	 */
	public String getTelephone() {
		return Telephone;
	}

	/** 
	 * This method assigns _telephone to phone
	 * @param _telephone is the contact's phone
	 */
	public void setTelephone(String _telephone) {
		this.Telephone = _telephone ;
	}
	
	/** 
	 * Returns departmentId as string
	 * @return Returns departmentId
	 */
	public String getDepartmentId() {
		// The department ID getter and setter act on DepartmentPUID, so the accessor names differ
		// from the field.
		return DepartmentPUID;
	}

	/** 
	 * This method assigns _departmentId to departmentId
	 * @param _departmentId is the contact's departmentId
	 */
	public void setDepartmentId(String _departmentId) {
		this.DepartmentPUID = _departmentId;
	}
	
	/** 
	 * Returns photoUrl as string
	 * @return Returns photoUrl
	 */
	public String getPhotoUrl() {
		// The photo URL accessors act on PhotoFilePath; the stored value is whatever text the
		// caller sets.
		return PhotoFilePath ;
	}

	/** 
	 * This method assigns _photoUrl to photoUrl
	 * @param _photoUrl is the contact's photoUrl
	 */
	public void setPhotoUrl(String _photoUrl) {
		this.PhotoFilePath = _photoUrl;
	}
	
	/** 
	 * Returns mobile as string
	 * @return Returns mobile
	 */
	public String getMobile() {
		return MobileNo;
	}

	/** 
	 * This method assigns _mobile to mobile
	 * @param _mobile is the contact's mobile
	 */
	public void setMobile(String _mobile) {
		this.MobileNo= _mobile;
	}
	
	/** 
	 * Returns office as string
	 * @return Returns office
	 */
	public String getOffice() {
		return OfficeExtNo;
	}

	/** 
	 * This method assigns _office to office
	 * @param _office is the contact's office
	 */
	public void setOffice(String _office) {
		this.OfficeExtNo = _office;
	}
	
	/** 
	 * Returns position as string
	 * @return Returns position
	 */
	public String getPosition() {
		return Designation;
	}

	/** 
	 * This method assigns _position to position
	 * @param _position is the contact's position
	 */
	public void setPosition(String _position) {
		this.Designation = _position;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(UserName);
		dest.writeString(GroupName);
		dest.writeString(Email);
		dest.writeString(Telephone);
		dest.writeString(DepartmentPUID);
		dest.writeString(PhotoFilePath);
		
		dest.writeString(MobileNo);
		dest.writeString(OfficeExtNo);
		dest.writeString(Designation);
		
	}

	public final static Creator<PPUserProfile> CREATOR = new Creator<PPUserProfile>() {
		
		public PPUserProfile[] newArray(int size) {
			
			return new PPUserProfile[size];
		}
		
		public PPUserProfile createFromParcel(Parcel parcel) {
			return new PPUserProfile(parcel);
		}
	};

}
