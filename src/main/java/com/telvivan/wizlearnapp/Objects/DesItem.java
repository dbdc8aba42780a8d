package com.telvivan.wizlearnapp.Objects;

/**
 * One merit or demerit item of the school's list, worth Points.
 */
public class DesItem {

	/**
	 * Public fields filled from outside; the getters only return them.
	 */
	public String Id;
	public String Items;
	public int Points;

	public String getId() {
		return Id;
	}

	public String getItems() {
		return Items;
	}

	public int getPoints() {
		return Points;
	}
}
