/*
 * Rebuilds a sequence editor input from the project, package and diagram names that
 * SequenceEditorPersistable wrote into the memento. It looks up the project, then the package,
 * then the diagram by name.
 */
package com.galberio.sequence.ui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.util.NamedObjects;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Used by Workbench to re-create the editor when it is restored after
 * a JVM exit.
 */
public class SequenceEditorFactory implements IElementFactory {

    static final String ID = "com.galberio.sequence.SequenceEditorFactory";

    public IAdaptable createElement(IMemento memento) {
        String projectName = memento.getString("project");
        String packageName = memento.getString("package");
        String diagramName = memento.getString("diagram");

        try {
            Project project = DesignModel.getInstance().getProject(projectName);
            DesignedPackage pack = project.findPackage(packageName);

            SequenceDiagram diagram = null;
            // A missing diagram name, or a package that is not a PackageData, leaves diagram null,
            // giving an input whose exists returns false. A found diagram of another type fails
            // the cast, and the catch below reports it.
            if (diagramName != null && pack instanceof PackageData) {
                diagram = (SequenceDiagram) pack.findDiagram(diagramName);
            }
            return new SequenceEditorInput(diagram);
        } catch (Exception e) {
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Open diagram", "Could not open editor: project=" + projectName + ", package=" + packageName + ", diagram=" + diagramName, e);
        }
        // After an error, the factory still returns an input holding no diagram rather than
        // returning null.
        return new SequenceEditorInput(null);
    }
}
