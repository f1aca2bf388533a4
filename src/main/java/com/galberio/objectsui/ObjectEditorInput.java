/*
 * Editor input wrapping one ObjectDiagram, which may be null. It answers the workbench's questions
 * about existence, name, title, tooltip, adapters and persistence. Equality is reference identity
 * of the wrapped diagram, and a null or non-existent diagram falls back to generic names.
 */
package com.galberio.objectsui;

import com.galberio.core.Project;
import com.galberio.graphics.Diagram;
import com.galberio.objects.ObjectDiagram;
import com.galberio.project.EclipseObjectAdapterFactory;
import com.galberio.ui.DiagramInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class ObjectEditorInput extends DiagramInput {
	private ObjectDiagram diagram;

	public ObjectEditorInput(ObjectDiagram d) {
		diagram= d;
	}

	/**
	 * Two {@link ObjectEditorInput} are equal if the diagram is the same.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ObjectEditorInput && ((ObjectEditorInput)o).diagram == diagram) {
			return true;
		}
		return false;
	}

	public boolean exists() {
		if(diagram == null || !diagram.exists()) return false;
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		if(diagram == null || !diagram.exists()) return "Object Diagram";
		return diagram.getName();
	}

	@Override
	public String getTitle() {
		String diagramName= getName();
		// Drops the last dot and everything after it, e.g. "orders.v2" gives "orders"; a name
		// without a dot is returned whole.
		int ix= diagramName.lastIndexOf('.');
		return (ix >= 0) ? diagramName.substring(0, ix) : diagramName;
	}
	
	public IPersistableElement getPersistable() {
		return new ObjectEditorPersistable(diagram);
	}

	public String getToolTipText() {
		if(diagram == null || diagram.getPackage() == null) return "Object diagram";
		return diagram.getNameStatic() + " in " + diagram.getPackage().getNameStatic();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if(diagram == null) return null;
		// Object.class yields the diagram itself, IFile the project's corresponding resource, and
		// IResource the project's Eclipse project; any other type goes to
		// EclipseObjectAdapterFactory.
		if(adapter.equals(Object.class)) return diagram;

		Project project= diagram.getProject();
		if(adapter.equals(IFile.class)) {
			return project.getCorrespondingResource();
		}
		if(adapter.equals(IResource.class)) {
			return project.getEclipseProject();
		}
		return EclipseObjectAdapterFactory.adapt(diagram, adapter);
	}

	/** Return a diagram object, or null */
	@Override
	public Diagram getDiagram() {
		return diagram;
	}

}
