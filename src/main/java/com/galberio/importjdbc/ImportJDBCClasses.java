/*
 * Workbench action that opens the JDBC import wizard for the selected package, and a shared source
 * of table builders and table selection. getBuilder keeps one script class cache per project in a
 * weak map, so projects never share a builder class. refresh lets the user pick tables from a
 * schema and builds only those through the given builder.
 */
package com.galberio.importjdbc;

import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.dynamic_util.Converter;
import com.galberio.groovy.GroovyClassCache;
import com.galberio.jdbc.JDBCDriverNotFoundException;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbc.metadata.Table;
import com.galberio.ui.SelectDialog;
import com.galberio.ui.SelectText;
import com.galberio.util.NamedObjects;

import java.sql.SQLException;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Import JDBC classes into the model.
 * Handles the caching of the compiled groovy builder class per project.
 * 
 */
public class ImportJDBCClasses implements IObjectActionDelegate {
	private final static String TITLE = "Import Classes from Database";
	private final static Logger log = Logger.getLogger(ImportJDBCClasses.class);

	private static WeakHashMap<Project, GroovyClassCache> builderClasses = new WeakHashMap<Project, GroovyClassCache>();
	private IWorkbenchPart activePart;
	private SelectText selectDialog;
	private PackageData pack = null;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		activePart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			// Only the first selected element is used, and it is cast to PackageData; other
			// selected items are ignored.
			setPackage((PackageData)sel.getFirstElement());
		}
	}

	public void setPackage(PackageData pack) {
		this.pack = pack;
	}

	/** Open the import wizard for the selected package. */
	public void run(IAction action) {
		AbstractImportJDBCWizard wizard = createWizard(pack);
		// A subclass may return null from createWizard, in which case the action does nothing.
		if (wizard == null)
			return; // no wizard created
        Shell shell = activePart.getSite().getShell();
        wizard.run(shell);
	}

	protected AbstractImportJDBCWizard createWizard(PackageData pack) {
		return new ImportJDBCWizard(pack);
	}

	/**
	 * Get the class that builds the database model, compiling it if necessary.
	 * Synchronize to ensure just one project does the compiling.
	 */
	public synchronized static TableBuilder getBuilder(Project project) throws Exception {
		// The lookup and the insert both run under the class-wide lock, so each project gets a
		// single cache.
		GroovyClassCache<TableBuilder> cache = builderClasses.get(project);
		if (cache == null) {
			cache = new GroovyClassCache<TableBuilder>(project, ImportJDBC.class);
			builderClasses.put(project, cache);
		}
		return cache.createObject();
	}

	public void refresh(DatabaseSchema schema, TableBuilder builder) throws SQLException, JDBCDriverNotFoundException {
		List<Table> tables = schema.getTables();
		SelectText selectDialog = getSelectDialog();
		List<Table> selection = selectDialog.selectMany("Import JDBC", "Select tables to import", tables, new Converter<Table>() {
			public String convert(Table table) {
				return table.getName();
			}
		});
		// A null selection returns without building anything.
		if (selection == null)
			return;
		// A fresh schema holds only the chosen tables, so the builder sees none of the unselected
		// ones and the passed-in schema object is not changed.
		schema = new DatabaseSchema();
		for(Table t : selection) {
			schema.addTable(t);
		}

		builder.build(schema);
	}

	public void setSelectDialog(SelectText selectDialog) {
		this.selectDialog = selectDialog;
	}

	private SelectText getSelectDialog() {
		// A dialog set through setSelectDialog takes precedence; otherwise NamedObjects supplies
		// one with SelectDialog as the implementation class.
		if (selectDialog != null)
			return selectDialog;
		return NamedObjects.getInstance().create(SelectText.class, SelectDialog.class);
	}
}
