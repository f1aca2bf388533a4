package com.galberio.config;

import com.galberio.commons.ui.properties.StringUserOption;

/**
 * A code-generator option whose value is a source folder of the project.
 */
public class SourceDirUserOption extends StringUserOption {

	public SourceDirUserOption(String key, String name) {
		super(key, name);
	}
}
