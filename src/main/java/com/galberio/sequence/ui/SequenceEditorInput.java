/*
 * Wraps one SequenceDiagram, possibly null, as workbench editor input. It answers name, title,
 * tooltip, existence and adapter queries from that diagram, with fixed fallbacks when the diagram
 * is null or no longer exists. Two inputs are equal only when they hold the very same diagram
 * object. Saving editor state goes through SequenceEditorPersistable.
 */
package com.galberio.sequence.ui;

import com.galberio.core.Project;
import com.galberio.graphics.Diagram;
import com.galberio.project.EclipseObjectAdapterFactory;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.ui.DiagramInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Input for the SequenceEditor. Hold the SequenceDiagram loaded into the editor.
 */
public class SequenceEditorInput extends DiagramInput {

    private SequenceDiagram diagram;

    public SequenceEditorInput(SequenceDiagram d) {
        diagram = d;
    }

    @Override
    public boolean equals(Object object) {
        // Diagrams are compared by reference, so two distinct diagram objects with equal names are
        // not equal inputs.
        if (object instanceof SequenceEditorInput && ((SequenceEditorInput) object).diagram == diagram) {
            return true;
        }
        return false;
    }

    @Override
    public boolean exists() {
        if (diagram != null && diagram.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        // A diagram that no longer exists is shown under the generic name, just like a null one.
        if (diagram != null && diagram.exists()) {
            return diagram.getName();
        } else {
            return "Sequence Diagram";
        }
    }

    @Override
    public String getTitle() {
        String diagramName = getName();
        // Drops everything from the last dot onward: "Flow.seq" gives "Flow", "a.b.c" gives "a.b",
        // and a name without a dot is returned unchanged.
        int ix = diagramName.lastIndexOf('.');
        return ix >= 0 ? diagramName.substring(0, ix) : diagramName;
    }

    @Override
    public IPersistableElement getPersistable() {
        // The SequenceEditorFactory knows how to recover from diagram == null.
        return new SequenceEditorPersistable(diagram);
    }

    @Override
    public String getToolTipText() {
        // For a diagram "D" in package "p", the tooltip reads "D in p"; without a diagram or
        // package, a fixed text is used.
        if (diagram == null || diagram.getPackage() == null) {
            return "Sequence diagram";
        } else {
            return diagram.getNameStatic() + " in " + diagram.getPackage().getNameStatic();
        }
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        if (diagram == null)
            return null;

        // A request for Object yields the diagram itself, IFile the project's corresponding
        // resource, and IResource the Eclipse project. Every other type is handed to the adapter
        // factory.
        if (adapter.equals(Object.class)) {
            return diagram;
        }

        Project project = diagram.getProject();

        if (adapter.equals(IFile.class)) {
            return project.getCorrespondingResource();
        }
        if (adapter.equals(IResource.class)) {
            return project.getEclipseProject();
        }

        return EclipseObjectAdapterFactory.adapt(diagram, adapter);
    }

    @Override
    public Diagram getDiagram() {
        return diagram;
    }
}
