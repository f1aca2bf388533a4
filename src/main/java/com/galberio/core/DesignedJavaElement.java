package com.galberio.core;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A model element that corresponds to generated or imported Java code.
 */
public interface DesignedJavaElement {

	IJavaElement getJavaElement() throws JavaModelException;

	boolean isDesignedCode();

	boolean isImported();
}
