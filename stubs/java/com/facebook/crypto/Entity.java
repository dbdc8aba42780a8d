// Small stand-in for the outside encryption library com.facebook.crypto (Entity), written from this
// project's callers: a name that Crypto binds to the encrypted data.
package com.facebook.crypto;

public class Entity {

	final String name;

	public Entity(String name) {
		this.name = name;
	}
}
