/*
 * Groups several Eclipse project property pages around one static SharedData holder, so that they
 * edit and save a single project model together. Each page constructor registers itself in the
 * holder. createContents on the first page resolves the Eclipse project and its designed project,
 * and every page then asks its subclass for parts, which join the shared list. When Ok is pressed,
 * performOk runs the holder through a progress dialog; the holder lets the designed-project page
 * create or drop the model, has every part store into it, and saves it. Disposing any page clears
 * the holder, so the next page opened builds a new one.
 */
package com.galberio.config;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.UnsafeRunnable;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Project;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.project.DesignedProjectNature;
import com.galberio.util.NamedObjects;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractProjectPropertiesPage extends PropertyPage {
    /**
     * Shared by every page instance; it is null until a page is constructed, and null again after
     * any page is disposed.
     */
    private static volatile SharedData sharedData = null;

    /**
     * Runs as the save job handed to ProgressHandler, and holds the state all open pages share:
     * the Eclipse project, its model, the pages and every part they created.
     */
    private static class SharedData implements UnsafeRunnable {
        private IProject eclipseProject;
        private Project project;
        private LinkedList<AbstractProjectPropertiesPage> openPages;
        private LinkedList<AbstractProjectPart<?>> allParts;
        /**
         * Tells whether parts are editable; it is set from whether a model exists, and later by
         * the enable checkbox through enablePages.
         */
        private boolean enabled;
        private boolean executed = false;

        public SharedData() {
            openPages = new LinkedList<AbstractProjectPropertiesPage>();
            allParts = new LinkedList<AbstractProjectPart<?>>();
        }

        public void setProject(Project project) {
            this.project = project;
            // A project without a model starts with its parts disabled.
            this.enabled = project != null;
        }

        public boolean projectIsEnabled() {
            return enabled;
        }

        public void enablePages(boolean enabled) {
            this.enabled = enabled;
            // Reaches the parts of all open pages, not just the parts of the page whose control
            // triggered it.
            for (AbstractProjectPart<?> page : allParts) {
                page.setEnabled(enabled);
            }
        }

        /** Runs when the properties are saved (Ok) */
        public void execute() throws Exception {
            // performOk runs on every open page with this same instance, so only the first call
            // that succeeds saves; after a failure the next Ok saves again.
            if (executed) return;
            // The last DesignedProjectPropertiesPage in the list decides whether the model exists;
            // without one, the current model is used as it is.
            DesignedProjectPropertiesPage mainPage = null;
            for (AbstractProjectPropertiesPage page : openPages) {
                if (page instanceof DesignedProjectPropertiesPage) mainPage = (DesignedProjectPropertiesPage) page;
            }
            Project oldProject = project;
            // May turn a null model into a new one or drop an existing one, depending on the
            // checkbox on that page.
            if (mainPage != null) project = mainPage.createOrDeleteProject(project);
            if (project != null) {
                // Store values from all property pages into project

                // 1st
                for (AbstractProjectPart<?> pg : allParts)
                    pg.store(project);

                // 2nd store default value for those stereotype-options that
                // had none:
                if (oldProject == null) {
                    // Only a newly created model gets this step: each stereotype that no
                    // CodeGeneratorPart covers gets its factory's current options stored, so every
                    // generator ends up with saved options.
                    List<ClassStereotype> stereotypes = ClassStereotype.getClassStereotypes();
                    for (ClassStereotype stereotype : stereotypes) {
                        CodeGeneratorPart part = findCodeGeneratorPart(stereotype);
                        if (part == null) CodeGeneratorPart.storeDefaultOptions(stereotype, project);
                    }
                }

                project.save();
                // Cleared after saving, so getProject returns null from here on until the holder
                // is rebuilt.
                project = null;
            }
            executed = true;
        }

        /**
         * Returns the first CodeGeneratorPart whose stereotype equals the given one, or null if no
         * part covers it.
         */
        protected CodeGeneratorPart findCodeGeneratorPart(ClassStereotype stereotype) {
            for (AbstractProjectPart<?> pg : allParts) {
                if (pg instanceof CodeGeneratorPart) {
                    CodeGeneratorPart cgPart = (CodeGeneratorPart) pg;
                    if (stereotype.equals(cgPart.stereotype)) return cgPart;
                }
            }
            return null;
        }
    }

    protected AbstractProjectPropertiesPage() {
        // Create a shared data holder for these property pages
        if (sharedData == null) sharedData = new SharedData();
        // Registration happens before createContents, so execute sees every page created in this
        // group.
        sharedData.openPages.add(this);
    }

    @Override
    public void dispose() {
        // Drops the holder for all pages of the group, not only for this one.
        sharedData = null;
        super.dispose();
    }

    /** Returns the project to work on. May return null if projecType != designed */
    protected Project getProject() {
        return sharedData.project;
    }

    /** Returns the eclipse project for this property page */
    protected IProject getEclipseProject() {
        return sharedData.eclipseProject;
    }

    /** Overridden from JFace */
    @Override
    protected Control createContents(Composite parent) {
        noDefaultAndApplyButton();

        Composite page = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        page.setLayout(layout);

        // Only the first page to build its contents looks up the project; later pages reuse the
        // values it stored.
        if (sharedData.eclipseProject == null) {
            // Find the connected model object
            sharedData.eclipseProject = (IProject) getElement();
            try {
                // Without this nature the model stays null, and the parts start disabled.
                if (sharedData.eclipseProject.hasNature("com.objectgeneration.core.com.galberio.core.project.designNature")) {
                    DesignedProjectNature projectNature = (DesignedProjectNature) sharedData.eclipseProject.getNature("com.objectgeneration.core.com.galberio.core.project.designNature");
                    sharedData.setProject(projectNature.getDesignedProject());
                }
            } catch (Exception e) {
                CorePlugin.error("Error creating project properties", e);
                Label label = new Label(page, SWT.LEFT);
                label.setText("Error creating this view");
                // On failure the page shows only an error label and adds no parts.
                return page;
            }
        }

        try {
            // Call the subtypes to add pages
            ArrayList<AbstractProjectPart<?>> parts = new ArrayList<AbstractProjectPart<?>>();
            createPages(page, parts);
            // Parts join the shared list only after createPages returns without error.
            sharedData.allParts.addAll(parts);

            // At the end, make sure pages are enabled/disabled as expected by shared data
            for (AbstractProjectPart<?> p : parts)
                p.setEnabled(sharedData.projectIsEnabled());
        } catch (Exception e) {
            CorePlugin.error("Error creating project properties", e);
            Label label = new Label(page, SWT.LEFT);
            label.setText("Error creating this view");
            return page;
        }

        return page;
    }

    /** Subclasses add their pages here */
    protected abstract void createPages(Composite page, List<AbstractProjectPart<?>> allParts) throws Exception;

    /** Enables/disables all pages in this group of pages */
    protected void enablePages(boolean enabled) {
        sharedData.enablePages(enabled);
    }

    protected CodeGeneratorPart createCodeGeneratorPart(Composite page, ClassStereotype stereotype) {
        return CodeGeneratorPart.createCodeGeneratorPart(page, getProject(), sharedData.eclipseProject, stereotype);
    }

    @Override
    public boolean performOk() {
        try {
            // A false result from the progress run keeps the dialog open; an exception is reported
            // in an error dialog and also keeps it open.
            if (!ProgressHandler.execute(this.getShell(), "Save Project Properties", sharedData))
                return false;
        } catch (Exception e) {
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Project Properties", "Could not save project properties.", e);

            return false;
        }
        return true;
    }
}
