package com.galberio.ui;

import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.Project;

import org.eclipse.ui.IMemento;

/**
 * Persistable element for a diagram editior.
 *
 * @param <T> Model diagram type
 */
public abstract class DiagramEditorPersistable<T extends DiagramData> {
    /**
     * Attribute name to find the project.
     */
    private static final String PROJECT = "project";
    /**
     * Attribute name to find the package.
     */
    private static final String PACKAGE = "package";
    /**
     * Attribute name to find the diagram.
     */
    private static final String DIAGRAM = "diagram";

    /**
     * Constructor.
     */
    public DiagramEditorPersistable() {
    }

    /**
     * Writes nothing when the diagram, its package or its project is null. The keys must stay
     * equal to those read by DiagramEditorFactory.
     */
    public void saveElement(IMemento memento, DiagramData diagram) {
        if (diagram==null) return;
        DesignedPackage pack = diagram.getPackage();
        if (pack==null) return;
        Project project = pack.getProject();
        if (project==null) return;

        memento.putString(PROJECT, project.getNameStatic() );
        memento.putString(PACKAGE, pack.getNameStatic() );
        memento.putString(DIAGRAM, diagram.getNameStatic() );
    }

}
