/*
 * Rebuilds a ClassesInput from stored diagram data. Its ID is the one that
 * ClassesEditorPersistable reports as its factory.
 */
package com.galberio.classesui;

import com.galberio.classes.ClassDiagram;
import com.galberio.core.DiagramData;
import com.galberio.ui.DiagramEditorFactory;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Create editor inputs for class diagrams.
 */
public class ClassesEditorFactory extends DiagramEditorFactory<ClassDiagram> {
	static final String ID = "com.galberio.classesui.ClassesEditorFactory";
	
	protected IAdaptable createInput(DiagramData diagram) {
		// An unchecked cast: the diagram data must be a ClassDiagram.
		return new ClassesInput((ClassDiagram)diagram);
	}
}
