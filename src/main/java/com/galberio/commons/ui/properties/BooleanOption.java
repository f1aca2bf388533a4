package com.galberio.commons.ui.properties;

import java.util.Map;

/**
 * A checkbox option, stored as the string "true" or "false".
 */
public class BooleanOption extends Option<Boolean> {

	public BooleanOption(String key, String label, Map<Object, Object> properties) {
		super(key, label, properties);
	}

	public BooleanOption(BooleanUserOption option, Map<Object, Object> properties) {
		this(option.key, option.name, properties);
	}
}
