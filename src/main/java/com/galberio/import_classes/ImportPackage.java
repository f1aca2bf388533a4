package com.galberio.import_classes;

import com.galberio.core.Project;

/**
 * A project-independent model of imported packages, classes, ids, attributes and associations,
 * built into a project's packages and classes.
 */
public class ImportPackage {

	public void build(Project project) throws Exception {
		throw new UnsupportedOperationException();
	}
}
