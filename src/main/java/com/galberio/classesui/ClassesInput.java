/*
 * Editor input wrapping one ClassDiagram, which ClassesEditor reads when it builds its control. It
 * supplies the name, title, tool tip and persistable to the workbench, and adapts to the diagram,
 * the project's resources or a general adapter factory.
 */
package com.galberio.classesui;

import com.galberio.classes.ClassDiagram;
import com.galberio.core.DesignedPackage;
import com.galberio.core.Project;
import com.galberio.project.EclipseObjectAdapterFactory;
import com.galberio.ui.DiagramInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class ClassesInput extends DiagramInput {
	private ClassDiagram diagram;

	public ClassesInput(ClassDiagram d) {
		diagram = d;
	}
	
	public boolean exists() {
		if (diagram!=null && diagram.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compare that this has the same diagram as the other object.
	 */
	public boolean equals(Object object) {
		if (object instanceof ClassesInput) {
			// Diagrams are compared by identity, so two inputs are equal only when they wrap the
			// same diagram instance.
			if (((ClassesInput)object).diagram == diagram) {
				return true;
			}
		}
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// A deleted diagram falls back to the generic name.
		if (diagram == null || !diagram.exists()) {
			return "Class diagram";
		} else {
			return diagram.getName();
		}
	}
	
	public String getTitle() {
		if (diagram==null) {
			return "Class diagram";
		}
		DesignedPackage pack = diagram.getPackage();
		Project project = pack.getProject();
		return project.getName()+"/"+pack.getName()+"/"+diagram.getName();	}
	
	public ClassDiagram getDiagram() {
		return diagram;
	}

	public IPersistableElement getPersistable() {
		return new ClassesEditorPersistable(diagram);
	}

	public String getToolTipText() {
		if (diagram != null) {
			return diagram.getToolTipText();
		} else {
			return "Design classes";
		}
	}
	
	/**
	 * Returns nothing when there is no diagram or no project. Object gives the diagram, IFile the
	 * project's corresponding resource, IResource the Eclipse project; any other type goes to
	 * EclipseObjectAdapterFactory.
	 */
	public Object getAdapter(Class adapter) {
		if (diagram==null) {
			return null;
		}

		Project project = diagram.getProject();
		if (project==null) {
			return null;
		}
		
		if (adapter.equals(Object.class)) {
			return diagram;
		}
		if (adapter.equals(IFile.class)) {
			return project.getCorrespondingResource();
		}
		if (adapter.equals(IResource.class)) {
			return project.getEclipseProject();
		}
		return EclipseObjectAdapterFactory.adapt(diagram, adapter);
	}

}
