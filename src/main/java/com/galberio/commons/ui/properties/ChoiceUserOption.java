package com.galberio.commons.ui.properties;

/**
 * A code-generator option with a fixed set of legal values.
 */
public class ChoiceUserOption extends UserOption {

	public ChoiceUserOption(String key, String name, String[] legalValues) {
		super(key, name);
		this.legalValues = legalValues;
	}
}
