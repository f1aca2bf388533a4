package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;

import java.util.Map;

/**
 * Project-wide settings: options "root-package", "conf-dir", "create-hibernate-properties" and
 * "create-log4j-properties", and the new-project wizard's options. Like the base class,
 * this and the other settings classes of this package take their initial options (null for none)
 * as constructor argument, not an owner project.
 */
public class ProjectProperties extends AbstractConfigurableElement {

	public ProjectProperties(Map<?, ?> options) {
		super(options);
	}

	/**
	 * The root package, or null while none is set.
	 */
	public String getRootPackage() {
		return getOptions().getProperty("root-package");
	}

	public void put(String key, String value) {
		getOptions().setProperty(key, value);
	}
}
