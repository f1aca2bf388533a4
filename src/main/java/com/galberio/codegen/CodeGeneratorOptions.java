package com.galberio.codegen;

import com.galberio.commons.ui.properties.UserOption;

/**
 * Describes the user options that a code factory offers.
 */
public class CodeGeneratorOptions {
	private final UserOption[] options;

	public CodeGeneratorOptions(UserOption... options) {
		this.options = options;
	}

	/**
	 * The options, or null or empty when there are none.
	 */
	public UserOption[] getOptions() {
		return options;
	}
}
