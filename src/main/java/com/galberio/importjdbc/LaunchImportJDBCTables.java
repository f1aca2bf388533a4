package com.galberio.importjdbc;

import com.galberio.commons.launch.LaunchApplication;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.Project;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Launches the Java application ({@link ImportJDBCTables}) in a separate VM.
 */
public class LaunchImportJDBCTables {
    // ////////////////////////////////////////////////////////////////////////////
    // Fields
    // ////////////////////////////////////////////////////////////////////////////

    private static final Logger log = Logger.getLogger(LaunchImportJDBCTables.class);

    // ////////////////////////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Gets schemas as specified by the JDBC connection arguments for the current project.
     * 
     * @param project project, not null
     * @param file output file, not null
     * @return true if OK
     */
    public boolean getSchemas(Project project, File file) throws Exception {
        return launch(project, file, ImportJDBCTables.GET_SCHEMAS);
    }

    /**
     * Gets schemas as specified by JDBC connection.
     * 
     * @param javaProject project, not null
     * @param conn connection, not null
     * @param file output file, not null
     * @return true if OK
     */
    public boolean getSchemas(IJavaProject javaProject, JDBCConnectionProperties conn, File file)
            throws Exception {
        return launch(javaProject.getElementName(), javaProject, conn, file,
                ImportJDBCTables.GET_SCHEMAS);
    }

    /**
     * Imports schema as specified by the JDBC connection arguments for the current project.
     * 
     * @param project project, not null
     * @param file output file, not null
     * @return true if OK
     */
    public boolean importSchema(Project project, File file) throws Exception {
        return launch(project, file, ImportJDBCTables.IMPORT_SCHEMA);
    }

    /**
     * Imports schema as specified by JDBC connection.
     * 
     * @param javaProject project, not null
     * @param conn connection, not null
     * @param file output file, not null
     * @return true if OK
     */
    public boolean importSchema(IJavaProject javaProject, JDBCConnectionProperties conn, File file)
            throws Exception {
        return launch(javaProject.getElementName(), javaProject, conn, file,
                ImportJDBCTables.IMPORT_SCHEMA);
    }

    /**
     * The project must have JDBC data; otherwise an IllegalStateException is thrown before
     * anything is launched.
     */
    private boolean launch(Project project, File file, String command) throws Exception {
        String projectName = project.getNameStatic();
        IJavaProject javaProject = project.getJavaProject();
        JDBCConnectionProperties conn = project.getJDBCData();
        if (conn == null) throw new IllegalStateException("No JDBCData defined for project "
                + projectName);
        log.info("conn=" + conn);
        return launch(projectName, javaProject, conn, file, command);
    }

    /**
     * Runs ImportJDBCTables.main in a separate VM and waits for it to end. Returns true only if it
     * ended and wrote the output file, and false if the user cancelled while waiting.
     */
    private boolean launch(String projectName, IJavaProject javaProject, JDBCConnectionProperties conn, File file,
            String command) throws Exception {

        // Get the progress monitor before launching.
        IProgressMonitor monitor = ProgressHandler.getCurrent();
        try {
            // A stale output file is deleted first, because success is judged only by the file
            // existing afterwards.
            if (file.exists()) file.delete();
            LaunchApplication launcher = new LaunchApplication(javaProject,
                    ImportJDBCTables.class);
            // Argument order is connection arguments, then the command flag, then the output path.
            // main takes the first bare argument as the path, so connection arguments must each
            // contain '=' or start with '-'.
            launcher.setArguments(conn.getArgumentList());
            launcher.addArgument(command);
            launcher.addArgument(file.getAbsolutePath());

            // Get VM args from JDBC data.
            String vmargs = conn.getVmArgs();
            log.info("vmargs=" + vmargs);
            // Null or blank VM arguments are not passed.
            if (vmargs != null && vmargs.trim().length() > 0) {
                launcher.setVMArgument(vmargs);
            }

            // These plugin folders and jars form the child VM's classpath: the importer, its JDBC
            // and logging libraries, and the core classes.
            launcher.addPluginToClasspath("log4j", new String[] { "bin",
                    "jdbcrunner.jar", "lib/log4j-1.2.6.jar", });
            launcher.addPluginToClasspath("com.objectgeneration.dynamic", new String[] { "bin",
                    "dynamic.jar" });
            launcher.addPluginToClasspath("com.objectgeneration.designer", new String[] { "bin",
                    "designer.jar" });
            launcher.addPluginToClasspath(CorePlugin.getInstance(), //
                    new String[] { "bin", "core.jar" });
            ILaunch launch = launcher.launch();
            // Polls every 100 ms and checks for cancel between polls. monitor is null when no
            // progress is being shown.
            while (!launch.isTerminated()) {
                if (monitor != null && monitor.isCanceled()) {
                    log.info("ImportJDBC was cancelled");
                    launch.terminate();
                    return false;
                }
                Thread.sleep(100);
            }
            // The exit code is not checked. Failures are logged by the child process to
            // importjdbc.log.
            if (!file.exists()) throw new RuntimeException(
                    "Load database schema failed. See importjdbc.log");
            log.info("ImportJDBC is ready");
            return true;
        } finally {
            // Refresh the project so that the output file shows up in the workspace.
            javaProject.getProject().refreshLocal(IResource.DEPTH_ONE, monitor);
        }
    }

}
