/*
 * Runs the new-project wizard: one page collects the options, then performFinish creates a
 * workspace project, adds the Java nature, lays out src, test and conf source roots after the
 * default JRE library, marks the project with DesignedProjectNature, stores project and code
 * generator options and saves it. The two steps run as separate progress operations through the
 * wizard container. The second reads the wsProject field written by the first, so they must run in
 * that order. Afterwards the perspective is updated, a Model class diagram is optionally created
 * in the persistent factory's model package, and, if one exists, it is opened in the classes
 * editor.
 */
package com.galberio.config;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.MyAction;
import com.galberio.classes.ClassDiagram;
import com.galberio.classesui.ClassesInput;
import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.project.ProjectNatureUtils;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.core.ClassStereotype;
import com.galberio.core.DesignModel;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.project.DesignedProjectNature;
import com.galberio.util.NamedObjects;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * This wizard creates and configures a new HiberObjects project.
 */

public class NewProjectWizard extends BasicNewProjectResourceWizard implements INewWizard {
	
    /**
     * Folder names created at the project root; CONF is also stored as the conf-dir project
     * property, and TEST becomes the src-dir of the two test generators.
     */
    private static final String SRC = "src";
    private static final String TEST = "test";
    private static final String CONF = "conf";
    
	private NewProjectWizardPage1 page1;
	private String projectName;
	/**
	 * Options read from page1 at finish; project-name, create-model-diagram and platform are read
	 * here, and the whole map is also handed to the project properties in configureProject.
	 */
	private Map projectProperties;
	/**
	 * Written by op1 and read by op2, so it is the state that links the two operations.
	 */
	private IProject wsProject;
    private Project project;
    /**
     * Stays null unless createInitialDiagram assigns it; a null value skips opening the editor.
     */
    private ClassDiagram diagram; // The created diagram
	
	public NewProjectWizard() {
		// Required because the operations are run through getContainer().run, which supplies the
		// monitor they report to.
		setNeedsProgressMonitor(true);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {	
	}
	
	public void addPages() {
		page1 = new NewProjectWizardPage1();
		addPage(page1);
	}
	
	public boolean performFinish() {
		// Save the properties.
		projectProperties = page1.getProjectProperties();
		// The page's map is read here on the UI thread, before the operations start, so the forked
		// runnables only read fields.
		projectName = (String)projectProperties.get("project-name");

		// Create the Java project.
		IRunnableWithProgress op1 = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException	{
				try {
					monitor.setTaskName("Creating Java project");					
					// IProject.create throws a CoreException if a resource with this name already
					// exists; it is wrapped here and reported by the InvocationTargetException
					// catch below.
					wsProject = createProject(projectName, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);		
				} finally {
					// The monitor is finished on both success and failure.
					monitor.done();
				}								
			}					
		};
		
		// Create and configure the HiberObjects project.
		IRunnableWithProgress op2 = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException	{
				try {
					monitor.setTaskName("Creating HiberObjects project");
					
					// Make the Java project into a HiberObjects project.
                    IJavaProject javaProject = createJavaProject(wsProject, monitor);
                    
                    // Create project structure.
                    createProjectStructure(javaProject, monitor);
					// The nature is set only after the classpath has been written.
					DesignedProjectNature.setOn(wsProject, true);
					
					// Set the project properties.
                    project = DesignModel.getInstance().getProject(javaProject);
                    // The design model project is looked up from the Java project, then configured
                    // before it is saved.
                    configureProject(project);
                    
                    // Save the project
                    monitor.setTaskName("Saving project");
                    project.save();
				} catch (Exception e) {
					throw new InvocationTargetException(e);		
				} finally {
					monitor.done();
				}								
			}					
		};
		
		try {
			// The first argument forks each operation and the second disallows cancelling; if op1
			// throws, the exception reaches the catch and op2 never runs.
			getContainer().run(true, false, op1);
            getContainer().run(true, false, op2);
            updatePerspective();
            
            // BooleanOption values are compared as the string "true", so any other value,
            // including null, skips the diagram.
            Object createModelDiagram = projectProperties.get("create-model-diagram");
			if ("true".equals(createModelDiagram)) {
			    createInitialDiagram(project);
			}
            
            // Open the new class diagram in the IDE.
            if (diagram != null) {
                IEditorInput input = new ClassesInput(diagram);
                MyAction.getActivePage().openEditor(input, "com.galberio.classes.ClassesEditor");
            }
		} catch (InterruptedException e) {
			// Returning false keeps the wizard open.
			return false;
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so the message comes from the call that failed rather than
			// from the wrapper; returning false keeps the wizard open.
			MyAction.errorHandler().showError("New Project", e.getCause().getMessage(), e.getCause());
			return false;
		} catch (PartInitException e) {
			// A failure to open the editor is shown but still returns true, because the project
			// itself has been created.
			MyAction.errorHandler().showError("New Project", "Could not open class diagram.", e);	
		}

		return true;
	}

    /**
     * Create the initial Java project structure
     * 
     * @param javaProject
     *            the Java project
     * @param monitor
     * @throws CoreException
     * @throws JavaModelException
     */
    private void createProjectStructure(IJavaProject javaProject, IProgressMonitor monitor)
            throws CoreException, JavaModelException {
        IProject eclipseProject = javaProject.getProject();
        
        ArrayList<IClasspathEntry> list = new ArrayList<IClasspathEntry>();
        
        // The default JRE library entries come first, followed by the three source roots in the
        // order src, test, conf.
        IClasspathEntry[] defaultJRELibrary = PreferenceConstants.getDefaultJRELibrary();
        list.addAll(Arrays.<IClasspathEntry>asList(defaultJRELibrary));
        list.add(newSrcRoot(eclipseProject, SRC, monitor));
        list.add(newSrcRoot(eclipseProject, TEST, monitor));
        list.add(newSrcRoot(eclipseProject, CONF, monitor));
        IClasspathEntry[] classpath = list.toArray(new IClasspathEntry[list.size()]);
        
        // The raw classpath is replaced as a whole, so the project root is not among the source
        // entries.
        javaProject.setRawClasspath(classpath, monitor);
    }

    /**
     * Create a source directory.
     * 
     * @param project
     * @param dirName
     * @param monitor
     * @return
     * @throws CoreException
     */
    private IClasspathEntry newSrcRoot(IProject project, String dirName, IProgressMonitor monitor) throws CoreException {
        boolean local = true;
        IFolder srcDir = project.getFolder(dirName);
        // With force false, create throws a CoreException if the folder already exists.
        srcDir.create(false, local, monitor);
        
        return JavaCore.newSourceEntry(srcDir.getFullPath());
    }

    /**
     * Create the Eclipse project.
     * 
     * @param projectName
     * @param monitor
     * @return
     * @throws CoreException
     */
    private IProject createProject(String projectName, IProgressMonitor monitor) throws CoreException {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // getProject only returns a handle; nothing exists in the workspace until create is
        // called.
        IProject wsProject = workspaceRoot.getProject(projectName);
        
        wsProject.create(monitor);
        return wsProject;
    }

    /**
     * Make the Eclipse project into a Java project. I.e. add the Java nature.
     * 
     * @param wsProject
     * @param monitor
     * @return
     * @throws CoreException
     */
    private IJavaProject createJavaProject(IProject wsProject, IProgressMonitor monitor) throws CoreException {
        // The project is opened first because IProject.create leaves a new project closed.
        wsProject.open(monitor);
        ProjectNatureUtils.setNature(wsProject, JavaCore.NATURE_ID, true, monitor);
        return JavaCore.create(wsProject);
    }

    /**
     * Configure the new project.
     * 
     * @param project
     *            The project to configure.
     */
    private void configureProject(Project project) {
        // Project properties
        ProjectProperties props = new ProjectProperties(null);
        // conf-dir is put before the wizard's options are applied with setOptions.
        props.put("conf-dir", CONF);
        props.setOptions(projectProperties);
        project.setProjectProperties(props);
        
        // Default code generators properties
        List<ClassStereotype> stereotypes = ClassStereotype.getClassStereotypes();
        for (ClassStereotype stereotype : stereotypes) {
            // Stereotypes whose generator has no default options (null) are skipped and store
            // nothing.
            Properties defaultOptions = CodeGeneratorPart.getDefaultOptions(stereotype, project);
            if (defaultOptions != null) {
                // Fix certain options for new projects
                if (ClassStereotype.UNIT_TEST == stereotype) {
                    // For example, a unit test generator stores src-dir "test" instead of its
                    // default, so generated tests go into the test source root.
                    defaultOptions.setProperty("src-dir", TEST);
                }
                if (ClassStereotype.PERSISTENT_TEST == stereotype) {
                    defaultOptions.setProperty("src-dir", TEST);
                }
                
                CodeGeneratorPart.storeOptions(stereotype, project, defaultOptions);
            }
        }
        
        // When making a new hibernate project persist the
        // desired persistence method and create the appropriate source files.
         PersistentFactory persistentFactory = (PersistentFactory)
         project.getCodeFactory(ClassStereotype.PERSISTENT);
         // The factory is cast to PersistentFactory, and the platform chosen on the wizard page is
         // copied into its options before updateProject runs with them.
         Properties persistentOptions = persistentFactory.getOptions();
         persistentOptions.put("platform", projectProperties.get("platform"));
         persistentFactory.setOptions(persistentOptions);
         persistentFactory.updateProject();
        
    }
    
    /**
     * Creates an initial class diagram.
     */
    private void createInitialDiagram(Project project) {
        try {
            PersistentFactory persistentFactory = (PersistentFactory)
              project.getCodeFactory(ClassStereotype.PERSISTENT);
           // The diagram goes into a new package named after the persistent factory's model
           // package.
           String packageName = persistentFactory.getModelPackageName();
           PackageData pack = project.newPackage(packageName);
            diagram = new ClassDiagram("Model");
            pack.addDiagram(diagram);
            // Saved again because the project was already saved in op2, before this package and
            // diagram existed.
            project.save();
        } catch (Exception e) {
            // No diagram will be created; report the error.
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Create Model Diagram", "Could not create class diagram.", e);
        }
    }
}
