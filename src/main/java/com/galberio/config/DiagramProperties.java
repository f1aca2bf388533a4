/*
 * Reads the diagram's link-to-editor setting from its options.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;

import java.util.Map;

/**
 * Diagram settings: option "link-with-java-editor" ("true" or "false").
 */
public class DiagramProperties extends AbstractConfigurableElement {

	public DiagramProperties(Map<?, ?> options) {
		super(options);
	}

	public boolean getLinkToEditorPreference() {
		// A missing value, or one other than "true", gives false; the comparison ignores case.
		return Boolean.parseBoolean(getOptions().getProperty("link-with-java-editor"));
	}
}
