/*
 * Holds one tag record for a blog post as four public string fields, which can be used directly or
 * through getter and setter pairs, plus a checked flag.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class BlogPostTags {

	public String getBlogPostTagsID() {
		return BlogPostTagsID;
	}
	public void setBlogPostTagsID(String blogPostTagsID) {
		BlogPostTagsID = blogPostTagsID;
	}
	public String getBlogPostID() {
		return BlogPostID;
	}
	public void setBlogPostID(String blogPostID) {
		BlogPostID = blogPostID;
	}
	public String getTags() {
		return Tags;
	}
	public void setTags(String tags) {
		Tags = tags;
	}
	public String getTagCount() {
		return TagCount;
	}
	public void setTagCount(String tagCount) {
		TagCount = tagCount;
	}
	public  String BlogPostTagsID;
    public  String BlogPostID;
    public  String Tags;
    public  String TagCount;
    
    /**
     * Starts false on every new instance; unlike the four data fields it carries the FieldExclude
     * marker and has no accessor.
     */
    @FieldExclude
    public boolean isChecked = false;
    	
}
