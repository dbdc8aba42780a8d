package com.telvivan.wizlearnapp.Objects;

/**
 * This Class represents rows in the Manage Accounts List
 * where each row has the login details of the user
 */

public class ManageAccountsRow {
	
	/**
	 * All fields start null, so getters return null until a setter or the full constructor assigns
	 * them.
	 */
	private String userId = null;

    private String password = null;

    private String userName = null;

    /**
     * Kept as a String rather than a boolean; callers compare its text to decide the account kind.
     */
    private String isParent = null;

    private String instance = null;

    private String imageUrl = null;

	/**
	 * Empty constructor leaves every field null for later filling through the setters.
	 */
	public ManageAccountsRow() {
	}
	
	/**
	 * This method is used as Constructor to assign values to this Object.
	 * assigns this Objects values using the given parameters.
	 * @param userId is a String object that represents the user ID
	 * @param password is a String object that represents the password
	 * @param userName is a String object that represents the user name
	 * @param isParent is a String object that represents whether isParent
	 * @param instance is a String object that represents the instance
	 * @param imageUrl is a String object that represents the imageUrl
	 */
	public ManageAccountsRow(String userId, String password, String userName,
			String isParent, String instance, String imageUrl) {
		// Assigns every field in one step, each parameter copied as given, including nulls.
		super();
		this.userId = userId;
		this.password = password;
		this.userName = userName;
		this.isParent = isParent;
		this.instance = instance;
		this.imageUrl = imageUrl;
	}

	
	/**
	 * This method returns the private attribute value userId
	 * @return it returns a String Object that is this Objects userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * This method is used to assign the attribute userId to private attribute userId in this Class
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * This method returns the private attribute value password
	 * @return it returns a String Object that is this Objects password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * This method is used to assign the attribute password to private attribute password in this Class
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * This method returns the private attribute value userName
	 * @return it returns a String Object that is this Objects userName.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * This method is used to assign the attribute userName to private attribute userName in this Class
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * This method returns the private attribute value isParent
	 * @return it returns a String Object that is this Objects isParent.
	 */
	public String getIsParent() {
		return isParent;
	}

	/**
	 * This method is used to assign the attribute isParent to private attribute isParent in this Class
	 */
	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}

	/**
	 * This method returns the private attribute value instance
	 * @return it returns a String Object that is this Objects instance.
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * This method is used to assign the attribute instance to private attribute instance in this Class
	 */
	public void setInstance(String instance) {
		this.instance = instance;
	}

	/**
	 * This method returns the private attribute value imageUrl
	 * @return it returns a String Object that is this Objects imageUrl.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * This method is used to assign the attribute imageUrl to private attribute imageUrl in this Class
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
