/*
 * Passes the import's task-name and progress hooks on to the static ProgressHandler, so an
 * in-process import such as ImportJDBCWizard's shows its progress in the GUI.
 */
package com.galberio.importjdbc;

import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

/**
 * Upates progress if presesnt (in the GUI).
 */
public class ImportJDBCTablesWithProgress extends ImportJDBCTables {

    public ImportJDBCTablesWithProgress(JDBCConnectionProperties conn) {
        super(conn);

    }

    @Override
    protected void setTaskName(String taskName) {
        ProgressHandler.setTaskName(taskName);
    }

    @Override
    protected void setWorked(int worked) {
        ProgressHandler.setWorked(worked);
    }

}
