package com.galberio.commons.ui.properties;

/**
 * Describes one option of a code generator: key, display name and legal values. It has
 * no type parameter; the subclass tells the kind of value.
 */
public class UserOption {
	public String key;
	public String name;
	public String[] legalValues;

	public UserOption(String key, String name) {
		this.key = key;
		this.name = name;
	}
}
