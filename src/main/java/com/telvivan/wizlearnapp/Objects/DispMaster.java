package com.telvivan.wizlearnapp.Objects;

/**
 * A discipline master of the school who can be told of a record.
 */
public class DispMaster {

	/**
	 * Public fields filled from outside; the getters only return them.
	 */
	public String Puid;
	public String UserName;

	public String getPuid() {
		return Puid;
	}

	public String getUserName() {
		return UserName;
	}
}
