/*
 * Lets the workbench store an open class diagram editor. getFactoryId names ClassesEditorFactory,
 * which restores the input, and saveState writes the diagram through the base class.
 */
package com.galberio.classesui;

import com.galberio.classes.ClassDiagram;
import com.galberio.ui.DiagramEditorPersistable;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ClassesEditorPersistable extends DiagramEditorPersistable<ClassDiagram> implements IPersistableElement {
	private final ClassDiagram diagram;

	
	public ClassesEditorPersistable(ClassDiagram diagram) {
		this.diagram = diagram;
	}
	
	public String getFactoryId() {
		return ClassesEditorFactory.ID;
	}

	public void saveState(IMemento memento) {
		saveElement(memento, diagram);
	}


}
