package com.galberio.codegen;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Helpers on the Java model of a project.
 */
public class ASTUtil {

	/**
	 * The project-relative paths of the project's source folders ("/" for the project itself), in a
	 * modifiable list.
	 */
	public static List<String> getPackageFragmentRoots(IJavaProject javaProject) throws JavaModelException {
		throw new UnsupportedOperationException();
	}
}
