package com.galberio.commons.ui.properties;

import java.util.Map;

/**
 * A text-field option, optionally a password field.
 */
public class StringOption extends Option<String> {
	private boolean password;

	public StringOption(String key, String label, Map<Object, Object> properties) {
		super(key, label, properties);
	}

	public String getText() {
		throw new UnsupportedOperationException();
	}

	public void setText(String text) {
		throw new UnsupportedOperationException();
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
