package com.telvivan.wizlearnapp.Objects;

/**
 * A school level of the discipline records; XMLParser fills the public fields from the
 * elements of the same name.
 */
public class Level {

	/**
	 * Kept as text, though it names an id; nothing here parses or checks it.
	 */
	public String Id;
	public String Name;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}
}
