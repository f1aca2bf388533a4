/*
 * Writes the project, package and diagram names of an existing diagram into the memento. The
 * workbench passes that memento back to SequenceEditorFactory, which it finds through the ID from
 * getFactoryId.
 */
package com.galberio.sequence.ui;

import com.galberio.core.DesignedPackage;
import com.galberio.sequence.SequenceDiagram;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Used by Workbench to save the editor when it is closed before
 * a JVM exit.
 */
public class SequenceEditorPersistable implements IPersistableElement {

    private final SequenceDiagram diagram;

    public SequenceEditorPersistable(SequenceDiagram diagram) {
        this.diagram = diagram;
    }

    public String getFactoryId() {
        return SequenceEditorFactory.ID;
    }

    public void saveState(IMemento memento) {
        // A null or no longer existing diagram writes nothing, so the factory reads null for all
        // three keys.
        if (diagram != null && diagram.exists()) {
            DesignedPackage pack = diagram.getPackage();
            memento.putString("project", pack.getProject().getNameStatic());
            memento.putString("package", pack.getNameStatic());
            memento.putString("diagram", diagram.getNameStatic());
        }
    }
}
