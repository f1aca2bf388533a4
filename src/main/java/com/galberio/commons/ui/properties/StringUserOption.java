package com.galberio.commons.ui.properties;

/**
 * A free-text code-generator option.
 */
public class StringUserOption extends UserOption {

	public StringUserOption(String key, String name) {
		super(key, name);
	}
}
