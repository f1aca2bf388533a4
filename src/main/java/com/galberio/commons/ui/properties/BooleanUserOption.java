package com.galberio.commons.ui.properties;

/**
 * A boolean code-generator option.
 */
public class BooleanUserOption extends UserOption {

	public BooleanUserOption(String key, String name) {
		super(key, name);
	}
}
