package com.galberio.codegen;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;
import com.galberio.core.ClassifierData;
import com.galberio.core.Tag;
import com.galberio.core.VariableData;

/**
 * The code generator of one class stereotype; its options are edited on the project property pages.
 */
public abstract class CodeFactory extends AbstractConfigurableElement {

	protected CodeFactory() {
		super(null);
	}

	/**
	 * The kinds of user option, or null when there are none.
	 */
	public CodeGeneratorOptions getOptionTypes() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Applies the stored options to the project: folders, configuration files, build path and code.
	 */
	public void updateProject() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The default tag for a new tag on the class, or null.
	 */
	public Tag newClassTag(ClassifierData cl) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The default tag for a new tag on the variable, or null.
	 */
	public Tag newVariableTag(VariableData var) {
		throw new UnsupportedOperationException();
	}
}
