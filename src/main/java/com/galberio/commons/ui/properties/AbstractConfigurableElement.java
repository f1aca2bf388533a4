package com.galberio.commons.ui.properties;

import java.util.Map;
import java.util.Properties;

/**
 * A settings object backed by string-keyed options. The constructor argument is the
 * initial options (null for none), and setOptions replaces the options with a copy of the map.
 */
public abstract class AbstractConfigurableElement {
	private Properties options = new Properties();

	protected AbstractConfigurableElement(Map<?, ?> options) {
		if (options != null)
			this.options.putAll(options);
	}

	public Properties getOptions() {
		return options;
	}

	public void setOptions(Map<?, ?> options) {
		Properties copy = new Properties();
		copy.putAll(options);
		this.options = copy;
	}
}
