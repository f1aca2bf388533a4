/*
 * Supplies the class diagram actions to the shared action-contributor base class.
 */
package com.galberio.classesui;

import com.galberio.ui.AbstractActionContributor;

public class ClassesActionContributor extends AbstractActionContributor {

	public ClassesActionContributor() {
		super(new ClassDiagramActions());
	}
}
