/*
 * Base wizard for importing model classes from a database. A connection page stores the JDBC
 * settings and fetches the schema names, a schema page lets the user pick one, and subclasses
 * supply the schema lookup and the progress title. The inner pages share the outer fields
 * schemaNames and schema, so the connection page must finish before the schema page can fill its
 * list. After the dialog returns OK, run passes the wizard itself to the progress handler as the
 * runnable that changes the model, and getNextPage passes over pages that ask to be skipped.
 */
package com.galberio.importjdbc;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.UnsafeRunnable;
import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.commons.ui.wizard.AbstractWizardPage;
import com.galberio.commons.ui.wizard.MyWizardDialog;
import com.galberio.config.DatabasePart;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.jdbcimporter.JDBCConnectionProperties;
import com.galberio.util.NamedObjects;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard for importing JDBC classes.
 * 
 */
public abstract class AbstractImportJDBCWizard extends Wizard implements UnsafeRunnable {
	/** Name of script file in project. */
	final static String GROOVY_SCRIPT = "ImportJDBC.groovy";
	protected Project project;
	protected PackageData pack;

	protected String[] schemaNames;
	protected String schema;

	static InputStream getGroovySource() {
		return AbstractImportJDBCWizard.class.getResourceAsStream(GROOVY_SCRIPT + ".src");
	}

	public AbstractImportJDBCWizard(PackageData pack) {
		this.pack = pack;
		project = pack.getProject();
		setWindowTitle("Import Classes from Database");
	}

	public int run(Shell shell) {
		MyWizardDialog dialog = createWizard(shell);

		int ret = dialog.open();
		if (ret == WizardDialog.OK) {
			// Now make some changes to the model with some feedback (progress meter and cancel button).
			Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			// The wizard is the runnable here, so its execute makes the model changes; a false
			// status becomes return code 2 instead of OK.
			boolean status = ProgressHandler.execute(workbenchShell, getExecuteTitle(), this);
			if (!status)
				return 2;
		}
		return ret;
	}

	protected MyWizardDialog createWizard(Shell shell) {
		return new MyWizardDialog(shell, this);
	}

	/**
	 * @return Title of execution progress bar window.
	 */
	abstract public String getExecuteTitle();

	/**
	 * @return All the schemas for the current database
	 */
	protected abstract String[] getSchemas() throws Exception;

	public IWizardPage getNextPage(IWizardPage currentPage) {
		AbstractWizardPage page = (AbstractWizardPage) currentPage;
		// loop until a wizard page next is not skipped.
		for (int i = 0; i < 1000; i++) {
			page = (AbstractWizardPage) super.getNextPage(page);
			// A null page means there is no later page and is returned as is; otherwise the walk
			// continues past each page whose skip returns true.
			if (page == null || !page.skip())
				return page;
		}
		// Reached only after a thousand pages in a row ask to be skipped, which turns a cycle in
		// the page order into an exception instead of a hang.
		throw new RuntimeException("Endless loop");
	}

	public boolean performFinish() {
		return true;
	}

	/** Wizard page for configuring the JDBC connection. */
	public class JDBCPage extends AbstractWizardPage implements UnsafeRunnable {

		protected DatabasePart part;

		public JDBCPage() {
			super("JDBC Connection");
			setDescription("Configure the JDBC connection");
			setNeedsProgressMonitor(true);
		}

		@Override
		protected void createControlsInComposite(Composite composite) {
			part = new DatabasePart(composite, false, project);
		}

		@Override
		public boolean complete() {
			// Connecting happens when the page is finished; any failure is shown in a dialog and
			// as the page error, and false is returned.
			try {
				execute();
				return true;
			} catch (Exception e) {
				errorHandler().showError(getTitle(), e.getMessage(), e);
				// The page error is the exception's simple class name plus its message if there is
				// one, e.g. an IOException with message "x" gives "IOException x".
				setErrorMessage(e.getClass().getSimpleName() + //
						(e.getMessage() != null ? " " + e.getMessage() : ""));
				return false;
			}
		}

		public void execute() throws Exception {
			setDescription("Connecting to database...");
			setErrorMessage(null);
			Project project = pack.getProject();
			// The settings are stored into the project before getSchemas runs, so the stored
			// connection is in place for the lookup.
			part.store(project);
			// An empty array later makes SelectSchemaPage skip itself, while null leaves its
			// prepare returning false.
			schemaNames = getSchemas();
		}

	}

	protected class SelectSchemaPage extends AbstractWizardPage implements SelectionListener {
		private List select;

		public SelectSchemaPage() {
			super("Select Database Schema");
			setDescription("Select which database schema to import");
			JDBCConnectionProperties jdbcData = project.getJDBCData();
			// The preselected schema comes from the project's saved JDBC settings; with none
			// saved, the page starts incomplete.
			schema = jdbcData != null ? jdbcData.getSchema() : null;
			setPageComplete(schema != null);
		}

		@Override
		public boolean skip() {
			// Skip this page if the database doesn't support schemas.
			if (schemaNames != null && schemaNames.length == 0) {
				this.setPageComplete(true); // pass the complete check

				return true;
			}
			return false;
		}

		@Override
		public boolean prepare() {
			// Until the connection page has filled schemaNames there is nothing to list, so false
			// is returned.
			if (schemaNames == null)
				return false;
			// The list is rebuilt on each prepare, so names from a new connection appear and the
			// saved schema is reselected if it is still present.
			setElements(select, schemaNames, schema);
			this.setPageComplete(schema != null);
			return true;
		}
		
		private void createList(Composite composite) {
			select = new List(composite, SWT.V_SCROLL | SWT.H_SCROLL);
			select.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			select.addSelectionListener(this);
		}

		private void setElements(List select, String array[], String element) {
			select.removeAll();
			// Stays -1 when the element is not found, e.g. element "public" in ["a", "public"]
			// selects index 1, while a missing element leaves nothing selected.
			int selection = -1;
			for (int i = 0; i < array.length; i++) {
				String s = array[i];
				select.add(s);
				if (s.equals(element))
					selection = i;
			}
			if (selection >= 0)
				select.setSelection(selection);
		}

		@Override
		public boolean complete() {
			// jdbcData is used without a null check, so JDBC settings must already exist in the
			// project when this page completes.
			JDBCConnectionProperties jdbcData = project.getJDBCData();
			jdbcData.setSchema(schema);
			project.setJDBCData(jdbcData);
			return true;
		}

		@Override
		protected void createControlsInComposite(Composite composite) {
			createList(composite);
		}
		
		public String getSchema() {
			return schema;
		}
		
		public void widgetDefaultSelected(SelectionEvent e) {
			storeSelection((List)e.widget);
		}
		
		public void widgetSelected(SelectionEvent e) {
			storeSelection((List)e.widget);
		}
		
		private void storeSelection(List select) {
			int selectionCount = select.getSelectionCount();
			// Only exactly one selected item counts; any other count clears the schema and marks
			// the page incomplete.
			if( selectionCount == 1 ) {
				schema = select.getSelection()[0];
			} else {
				schema = null;
			}
			
			this.setPageComplete(schema != null);
		}
	}

	/**
	 * Initialize a groovy script in the project if it does not exist.
	 */
	protected String initGroovyScript() throws IOException, CoreException {
		Project project = pack.getProject();
		IFile file = project.getFile(GROOVY_SCRIPT);
		// An existing script is left as it is, so edits to it in the project are kept; otherwise
		// it is created from the .src resource beside this class, and the name is returned either
		// way.
		if (!file.exists()) {
			InputStream inputStream = getGroovySource();
			project.createTextFile(file, inputStream);
		}
		return GROOVY_SCRIPT;
	}

	protected TableBuilder builder;

	protected void createTableBuilder() throws Exception {
		// Built only once per wizard, so later calls reuse the same builder and its settings.
		if (builder != null)
			return;
		builder = ImportJDBCClasses.getBuilder(project);
		setUpBuilder(builder);
	}

	protected void setUpBuilder(TableBuilder builder) {
		Project project = pack.getProject();
	
		// A project whose platform is JPA gets "jpa"; every other project gets "hibernate".
		if (PersistentFactory.platformIsJPA(project)) {
			builder.setPlatform("jpa");
		} else {
			builder.setPlatform("hibernate");
		}
	
		builder.setPackage(pack);
	}
	
	protected Text createLabel(Composite parent, String str) {
		// A read-only wrapping Text with the parent's background acts as a label whose text can
		// still be selected.
		Text label = new Text(parent, SWT.WRAP);
		label.setEditable(false);
		label.setBackground(parent.getBackground());
		label.setText(str);
		return label;
	}
	
	protected ErrorHandler errorHandler() {
		// Asks NamedObjects for an ErrorHandler, passing ErrorDialogHandler as the implementation
		// class.
		return NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
	}

}
