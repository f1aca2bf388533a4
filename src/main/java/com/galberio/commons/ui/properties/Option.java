package com.galberio.commons.ui.properties;

import java.util.Map;

/**
 * One labelled input widget bound to a key of a properties map; T is the value type.
 */
public abstract class Option<T> {
	protected final String key;
	protected final String label;
	protected final Map<Object, Object> properties;

	protected Option(String key, String label, Map<Object, Object> properties) {
		this.key = key;
		this.label = label;
		this.properties = properties;
	}
}
