package com.galberio.ui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.util.NamedObjects;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Creates a diagram editor persisted with an IMemento.
 *
 * @param <T> Model diagram type
 */
public abstract class DiagramEditorFactory<T extends DiagramData> implements IElementFactory {

    /**
     * Attribute name to find the project.
     */
    public static final String PROJECT = "project";
    /**
     * Attribute name to find the package.
     */
    public static final String PACKAGE = "package";
    /**
     * Attribute name to find the diagram.
     */
    public static final String DIAGRAM = "diagram";

    /**
     * Constructor.
     */
    public DiagramEditorFactory() {
    }

    /**
     * Restores an input from the names written by DiagramEditorPersistable. Any exception during
     * lookup shows an error dialog and still returns an input for a null diagram, so this method
     * never throws.
     */
    public IAdaptable createElement(IMemento memento) {
        String projectName = memento.getString(PROJECT);
        String packageName = memento.getString(PACKAGE);
        String diagramName = memento.getString(DIAGRAM);
        try {
            DesignModel model = DesignModel.getInstance();
            Project project = model.getProject(projectName);
            DesignedPackage pack = project.findPackage(packageName);
            DiagramData diagram = null;
            // Only a PackageData is searched; any other package kind leaves the diagram null.
            if (pack instanceof PackageData) {
                diagram = pack.findDiagram(diagramName);
            }
            return createInput(diagram);
        } catch (Exception e) {
            ErrorHandler errorHandler  = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Open diagram",
                    "Could not open editor: "
                    +"project="+projectName
                    +", package="+packageName
                    +", diagram="+diagramName,
                e);
            return createInput(null);
        }
    }

    /**
     * Create an input for the factory.
     * @param diagram Model diagram
     * @return Input
     */
    protected abstract IAdaptable createInput(DiagramData diagram);

}
