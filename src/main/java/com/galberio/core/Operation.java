package com.galberio.core;

/**
 * A method of a classifier, designed or imported.
 */
public interface Operation extends MemberInfo {

	String getShortSignature();

	Stereotype getStereotype();

	Tag[] getTags();

	boolean isConstructor();
}
