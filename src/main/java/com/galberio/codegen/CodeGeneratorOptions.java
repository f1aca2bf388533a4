package com.galberio.codegen;

import com.galberio.commons.ui.properties.UserOption;

/**
 * Describes the user options that a code factory offers.
 */
public class CodeGeneratorOptions {

	/**
	 * The options, or null or empty when there are none.
	 */
	public UserOption[] getOptions() {
		throw new UnsupportedOperationException();
	}
}
