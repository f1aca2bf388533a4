package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;

import java.util.Map;

/**
 * Settings that every code generator uses: options "source-compatibility", "grammar" and
 * "generate-equals-and-hashcode". The source levels are 1.8, 11 and 17, and the grammars
 * are "none" (names kept) and "English" (add- and remove-methods made singular).
 */
public class CodeGenerationProperties extends AbstractConfigurableElement {
	public static final String[] SOURCE_LEVEL_VALUES = { "1.8", "11", "17" };
	public static final String[] GRAMMAR_VALUES = { "none", "English" };

	public CodeGenerationProperties(Map<?, ?> options) {
		super(options);
	}
}
