/*
 * Holds one blog's listing data in public fields whose names differ from the accessors that wrap
 * them: getUserName reads BlogOwner_UserName and getEncryptedUserName reads BlogOwner. Besides
 * these, a private isMe flag marked with FieldExclude is reached only through its own accessors.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class Blogs {
	
	public String getUserName() {
		return BlogOwner_UserName;
	}
	public void setUserName(String userName) {
		BlogOwner_UserName = userName;
	}
	public int getBlogCount() {
		return BlogPost_Count;
	}
	public void setBlogCount(int blogCount) {
		BlogPost_Count = blogCount;
	}
	public int getPermission() {
		return BlogPermission_Permission;
	}
	public void setPermission(int permission) {
		BlogPermission_Permission = permission;
	}
	public String getTitle() {
		return BlogTitle;
	}
	public void setTitle(String title) {
		BlogTitle = title;
	}
	public int getBlogID() {
		return BlogID;
	}
	public void setBlogID(int blogID) {
		BlogID = blogID;
	}
	public String getEncryptedUserName() {
		return BlogOwner;
	}
	public void setEncryptedUserName(String encryptedUserName) {
		BlogOwner = encryptedUserName;
	}
	public int getType() {
		return BlogType;
	}
	public void setType(int type) {
		BlogType = type;
	}
	public String getCreatedTime() {
		return BlogCreateDate;
	}
	public void setCreatedTime(String createdTime) {
		BlogCreateDate = createdTime;
	}
	public boolean isParent() {
		return IsParent;
	}
	public void setParent(boolean isParent) {
		IsParent = isParent;
	}
	
	/**
	 * Accessor names do not match field names: getTitle, getType, getCreatedTime and getBlogCount
	 * read BlogTitle, BlogType, BlogCreateDate and BlogPost_Count.
	 */
	public int BlogID;
    public String BlogOwner;
    public String BlogOwner_UserName;
    public String BlogTitle;
    public int BlogType;
    public String BlogCreateDate;
    public int BlogPermission_Permission;
    public int BlogPost_Count;
    public boolean IsParent;
    
    /**
     * Defaults to false and has no public field form, so it changes only through setMe.
     */
    @FieldExclude
    private boolean isMe;

	public boolean isMe() {
		return isMe;
	}
	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}
}
