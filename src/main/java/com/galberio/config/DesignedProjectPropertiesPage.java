/*
 * Builds the main project property page: a checkbox that turns the designed-project nature on or
 * off, followed by parts for the project, class diagrams, generated code and one code generator
 * for each visible stereotype. Toggling the checkbox enables or disables the parts of all open
 * pages in the group. On save, SharedData calls createOrDeleteProject, which applies the checkbox
 * to the nature and returns the model to store into.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.core.ClassStereotype;
import com.galberio.core.DesignModel;
import com.galberio.core.Project;
import com.galberio.project.DesignedProjectNature;
import com.galberio.util.CompareWithNull;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Show properties for designed project
 */
public class DesignedProjectPropertiesPage extends AbstractProjectPropertiesPage {
    private Button enableNatureCheckbox;

    @Override
    protected void createPages(Composite page, List<AbstractProjectPart<?>> pages) throws Exception {
        enableNatureCheckbox = new Button(page, SWT.CHECK);
        enableNatureCheckbox.setText("Enable HiberObjects functionality");
        // Checked exactly when a model already exists for the project.
        enableNatureCheckbox.setSelection(getProject() != null);
        
        pages.add(new ProjectPart(page, true, getProject(), getEclipseProject()));
        
        pages.add(new DesignClassesPart(page, true, getProject()));
        pages.add(new GenerateCodePart(page, true, getProject()));

        // Add all class stereotypes as code generators, but not the persistent stereotypes
        List<ClassStereotype> stereotypes = ClassStereotype.getClassStereotypes();
        // Sorts the list returned by getClassStereotypes in place, with null entries first.
        Collections.sort(stereotypes, CompareWithNull.nullFirst());
        for (ClassStereotype stereotype : stereotypes) {
            if (ClassStereotype.PERSISTENT.equals(stereotype) ||ClassStereotype.PERSISTENT_TEST.equals(stereotype)||ClassStereotype.DAO.equals(stereotype)|| ClassStereotype.GWT_SERVICE.equals(stereotype)) continue; // Hidden stereotypes
            CodeGeneratorPart part = createCodeGeneratorPart(page, stereotype);
            // Stereotypes whose generator has no user options yield null and get no part.
            if (part != null) pages.add(part);
        }
        
        enableNatureCheckbox.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            public void widgetSelected(SelectionEvent e) {
                boolean enabled = enableNatureCheckbox.getSelection();
                enablePages(enabled);
            }});
    }

    protected Project createOrDeleteProject(Project project) throws Exception {
        boolean enableNature = enableNatureCheckbox.getSelection();
        // Sets the nature before the model is looked up or dropped.
        DesignedProjectNature.setOn(getEclipseProject(), enableNature);
        if (enableNature) {
            // An existing model is kept; only a missing one is fetched from DesignModel.
            if (project==null) project = DesignModel.getInstance().getProject(getEclipseProject());
        } else {
            project = null;
        }
        return project;
    }
}
