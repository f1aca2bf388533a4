/*
 * Edits a project's general settings: root package, conf directory chosen from the project's
 * source folders, and whether to create hibernate.properties and log4j.properties. When no Project
 * is given it edits a fresh ProjectProperties. store writes the options back into the Project
 * passed as where and builds the Hibernate helper the first time a root package is set.
 */
package com.galberio.config;

import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.BooleanOption;
import com.galberio.commons.ui.properties.StringOption;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Project;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

public class ProjectPart extends AbstractProjectPart<ProjectProperties> {
    public ProjectPart(Composite pg, boolean createGroups, Project project, IProject eclipseProject) {
		super(pg, createGroups, "Setup Project", 
		        project != null ? project.getProjectProperties() : new ProjectProperties(null));
		
		// Top-level package; e.g. com.mycompany.myapp
		add(new StringOption("root-package", "Root package", properties));
		
		// Configuration
        add(new SourceDirOption("conf-dir", "Conf directory", eclipseProject, properties));

		// Create a configuration file; e.g. for Hibernate.
		add(new BooleanOption("create-hibernate-properties", "Create hibernate.properties", properties));
		// Create initial log4j properties file?
		add(new BooleanOption("create-log4j-properties", "Create log4j.properties", properties));
	}

	@Override
	public void store(Object where) {
        // where must be a non-null Project; both the cast and the setProjectProperties call depend
        // on it.
        Project project = (Project)where;
        super.store(where);
        // The old root is read before setOptions overwrites it; for example, null before and
        // com.example after triggers the helper, while changing one package to another does not.
        String oldRoot = data.getRootPackage();
        data.setOptions(properties);
        project.setProjectProperties(data);
        
        // Setup Hibernate: build the helper class
        String newRoot = data.getRootPackage();
		if (oldRoot == null && newRoot != null) {
		    PersistentFactory persistentFactory = 
		        (PersistentFactory)project.getCodeFactory(ClassStereotype.PERSISTENT);
		    // A project without a persistent code factory skips the helper.
		    if (persistentFactory != null) {
                persistentFactory.buildHibernateHelper();
            }
		}
	}
}
