package com.galberio.core;

import com.galberio.data.Data;

/**
 * A class or interface of the model, designed here or imported from Java code.
 */
public interface Classifier extends Data, TypeRef {

	boolean isImported();

	boolean isInterface();

	boolean isDesignedCode();

	Project getProject();

	/** A ClassStereotype at run time. */
	Stereotype getStereotype();

	Variable[] getVariables();

	/** The variables including the inherited ones. */
	Variable[] getAllVariables();

	Operation[] getAllMethods();

	Operation[] getConstructors();

	Tag[] getTags();
}
