/*
 * Supplies the wizard's single page: createControl binds four options, project name, root package,
 * persistence platform and the create-model-diagram flag, to the Properties of a fresh
 * NewProjectProperties through a NewProjectPart. getProjectProperties stores the part's values
 * into that same Properties object and returns it, so it must be called only after createControl
 * has run.
 */
package com.galberio.config;

import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.BooleanOption;
import com.galberio.commons.ui.properties.ChoiceOption;
import com.galberio.commons.ui.properties.StringOption;
import com.galberio.commons.ui.wizard.AbstractWizardPage;

import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.widgets.Composite;

public class NewProjectWizardPage1 extends AbstractWizardPage {
	
	/**
	 * The object the options write into and the one getProjectProperties returns.
	 */
	private Properties properties;
	private NewProjectPart part;
	
	static class NewProjectPart extends AbstractProjectPart<NewProjectProperties> {
        public NewProjectPart(Composite page, NewProjectProperties data) {
			super(page, false, "New Project", data);
		}
	}
	
	public NewProjectWizardPage1() {
		super("Project Properties");
		setTitle("HiberObjects Project");
		setDescription("This wizard creates a new HiberObjects project.");				
	}

	public void createControl(Composite parent) {
		Composite page = createComposite(parent);
		
		NewProjectProperties projectProperties = new NewProjectProperties();
		properties = projectProperties.getOptions();
		part = new NewProjectPart(page, projectProperties);
		
		part.add(new StringOption("project-name", "Project name", properties));
		// Top-level package; e.g. com.mycompany.myapp
		part.add(new StringOption("root-package", "Root package", properties));
		// The persistence library best suited for this application.
		part.add(new ChoiceOption("platform", "Persistence platform", PersistentFactory.ALL_PLATFORMS, properties));
		// Create model diagram on project creation.
		part.add(new BooleanOption("create-model-diagram", "Create Model diagram", properties));
	}

	public Map<?,?> getProjectProperties() {
		// store is given null because no project exists yet; it writes the option values into
		// properties before they are returned.
		part.store(null);
		return properties;
	}
}
