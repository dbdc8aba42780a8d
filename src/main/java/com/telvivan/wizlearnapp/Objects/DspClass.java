package com.telvivan.wizlearnapp.Objects;

/**
 * A class of a level; ChildPUID names the class when its students' reports are asked for.
 */
public class DspClass {

	/**
	 * Public and unchecked; null until something assigns it.
	 */
	public String ChildPUID;
	public String Name;

	public String getChildPUID() {
		return ChildPUID;
	}

	public String getName() {
		return Name;
	}
}
