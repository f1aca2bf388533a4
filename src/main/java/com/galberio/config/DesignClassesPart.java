/*
 * Shows the class-diagram option that links diagrams with the Java editor; it edits the project's
 * diagram properties or, without a project, a new DiagramProperties built with null.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.BooleanOption;
import com.galberio.commons.ui.properties.Option;
import com.galberio.core.Project;

import org.eclipse.swt.widgets.Composite;

public class DesignClassesPart extends AbstractProjectPart<DiagramProperties> {

    public DesignClassesPart(Composite pg, boolean createGroups, Project project) {
        super(pg, createGroups, "Class Diagrams", project != null ? project.getDiagramProperties() : new DiagramProperties(null));

        add(new BooleanOption("link-with-java-editor", "Link with Java Editor", properties));
    }

    @Override
    public void store(Object where) {
        super.store(where);
        // Copies the edited map into the diagram properties after the base store.
        data.setOptions(properties);
    }
}
