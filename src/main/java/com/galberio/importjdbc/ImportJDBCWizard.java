/*
 * Drives an import of database tables into a package through three pages: JDBC connection data,
 * schema selection, and review of a generated Groovy script. The schema page gets its names from
 * getSchemas. execute creates the table builder, applies the selected schema to the importer,
 * imports the DatabaseSchema in this process and hands it with the builder to ImportJDBCClasses.
 * One importer is created lazily and shared by both calls.
 */
package com.galberio.importjdbc;

import com.galberio.commons.ui.wizard.AbstractWizardPage;
import com.galberio.core.PackageData;
import com.galberio.dynamic_util.StringUtil;
import com.galberio.jdbc.JDBCDriverNotFoundException;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

import org.eclipse.swt.widgets.Composite;

/**
 * This is the import wizard that allows import from a JDBC DB.
 */
class ImportJDBCWizard extends AbstractImportJDBCWizard {

    // ////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////

    private ImportJDBCTables importer;

    /**
     * Creates a wizard for importing classes from a JDBC database into a package.
     */
    ImportJDBCWizard(PackageData pack) {
        super(pack);
        setWindowTitle("Import Classes from Database");
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Public API
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public String getExecuteTitle() {
        return "Import Classes from Database";
    }

    /** Let user first edit JDBC data. */
    @Override
    public void addPages() {
        addPage(new AbstractImportJDBCWizard.JDBCPage());
        addPage(new AbstractImportJDBCWizard.SelectSchemaPage());
        addPage(new GroovyScriptPage());
    }

    private class GroovyScriptPage extends AbstractWizardPage {
        protected GroovyScriptPage() {
            super("Review Groovy Script");
            setDescription("Review the Groovy Script");
        }

        /**
         * Creates the Groovy script when the page is prepared. On failure the error is shown
         * through the error handler and as the page's error message, and returning false reports
         * the failure to the wizard.
         */
        public boolean prepare() {
            try {
                ImportJDBCWizard.this.initGroovyScript();
            } catch (Exception e) {
                ImportJDBCWizard.this.errorHandler().showError(getTitle(), "Error creating Groovy script", e);
                setErrorMessage("Error creating Groovy script: " + e.getMessage());
                return false;
            }
            return true;
        }

        protected void createControlsInComposite(Composite composite) {
            String text = "A Groovy script 'ImportJDBC.groovy' has been been created"
                    + " in your project. " + StringUtil.NEWLINE
                    + "This script builds classes, attributes and associations " + " from JDBC"
                    + " tables and columns." + StringUtil.NEWLINE + StringUtil.NEWLINE
                    + "You can modify this script to suit your project." + StringUtil.NEWLINE
                    + StringUtil.NEWLINE
                    + "Press Cancel to edit the Groovy script first, or Finish to import now.";
            ImportJDBCWizard.this.createLabel(composite, text);
        }
    }

    /**
     * Gets the schema names in the JDBC database.
     */
    @Override
    protected String[] getSchemas() throws Exception {
        return getImporter().getSchemas();
    }

    /**
     * Builds classes in the current package.
     */
    public void execute() throws Exception {
        createTableBuilder();
        // schema is the inherited field holding the selected name; setting it before importSchema
        // replaces the pattern the importer took from the connection data.
        getImporter().setSchema(schema);
        DatabaseSchema databaseSchema = getImporter().importSchema();
        new ImportJDBCClasses().refresh(databaseSchema, builder);
    }

    protected ImportJDBCTables getImporter() throws JDBCDriverNotFoundException {
        // Built once from the project's JDBC data and then reused, so later edits to that data do
        // not reach this importer.
        if (importer == null) {
            JDBCConnectionProperties conn = project.getJDBCData();
            importer = new ImportJDBCTablesWithProgress(conn);
        }
        return importer;
    }

}
