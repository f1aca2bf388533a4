/*
 * Draws the selected classes, or the design classifiers behind selected Java types and compilation
 * units, into a class diagram the user picks. addSelection maps each selected element to
 * classifiers, skipping imported classes. run collects them, requires a single project and asks
 * for a diagram, offering to create one when all classes share a package. The classes and diagram
 * live in fields only during run, which hands this object to ProgressHandler.execute; execute
 * draws each class with its associations, and run's finally block clears both fields.
 */
package com.galberio.classesui;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.SelectObjectAction;
import com.galberio.actions.UnsafeRunnable;
import com.galberio.classes.ClassDiagram;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.Project;
import com.galberio.data.Data;
import com.galberio.data.DataNameComparator;
import com.galberio.graphics.swt.SwtSelectDialog;
import com.galberio.util.NamedObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;

/**
 * Find the selected java class and show as Designed classes in selected diagram.
 */
public class ShowClassInDiagram extends SelectObjectAction implements
		UnsafeRunnable {
	private static Logger log = Logger.getLogger(ShowClassInDiagram.class);
	private static final String TITLE = "Show Classes In Diagram";

	/**
	 * Set by run for execute to read, and reset to null when run ends.
	 */
	private ClassDiagram diagram;
	private ArrayList<ClassifierData> classes;

	/**
	 * Imported classes are skipped. Java types are mapped to design classifiers, and types that
	 * map to null or fail to resolve are left out with a warning.
	 */
	@Override
	protected void addSelection(Object element, List<Data> list) {
		
		if (element instanceof ClassifierData) {
			ClassifierData c = (ClassifierData) element;
			// Do not allow imported classes.
			if (c.isImported())
				return;
			list.add(c);
		} else if (element instanceof IType) {
			IType type = (IType) element;
			try {
				Classifier c = DesignModel.getInstance().getClassifier(type);
				if (c!=null)
					list.add(c);
			} catch (JavaModelException e) {
				log.warn("Could not import " + type.getElementName(), e);
			}
		} else if (element instanceof ICompilationUnit) {
			ICompilationUnit cu = (ICompilationUnit) element;
			try {
				// Every type in the unit, nested ones included, is mapped the same way; an
				// exception skips the rest of that unit but keeps types already added.
				IType[] allTypes = cu.getAllTypes();
				for (IType type : allTypes) {
					Classifier c = DesignModel.getInstance().getClassifier(type);
					if (c!=null)
						list.add(c);
				}
			} catch (JavaModelException e) {
				log.warn("Could not import " + cu.getElementName(), e);
			}
		}
	}

	@Override
	public void run(IAction action) {
		Project project = null;
		try {
			List<Data> selectionList = getSelectedElements();
			if (selectionList.isEmpty()) {
				log.warn("Selection was empty");
				return;
			}

			classes = new ArrayList<ClassifierData>();
			DesignedPackage pack = null;
			boolean differentPackages = false;
			for (Data d : selectionList) {
				ClassifierData c = (ClassifierData) d;
				classes.add(c);
				// Tracks whether all classes share one package: two classes in p1 leave pack as p1
				// and differentPackages false, and a third class in p2 sets it to true.
				if (pack == null)
					pack = c.getPackage();
				else if (pack != c.getPackage())
					differentPackages = true;
				// Classes from two projects throw, and the catch below reports this in an error
				// dialog.
				if (project == null)
					project = c.getProject();
				else if (project != c.getProject())
					throw new IllegalArgumentException(
							"Cannot handle classes from different projects ("
									+ project + " and "
									+ c.getProject() + ")");
			}
			// Only one shared package allows creating a new diagram in it; mixed packages limit
			// the choice to existing diagrams.
			if (pack != null && !differentPackages)
				diagram = selectOrCreateDiagram(pack);
			else
				diagram = selectDiagram(project);
			// A null diagram means no diagram was chosen, so nothing is drawn.
			if (diagram == null)
				return;
			ProgressHandler.execute(null, TITLE, this);
		} catch (Exception e) {
			ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
			errorHandler.showError(TITLE, "Could not create diagram", e);
		} finally {
			// Runs on success, error and early return alike, so the next run never sees the
			// classes or diagram of an earlier one.
			classes = null;
			diagram = null;
		}
	}

	@Override
	public void execute() throws Exception {
		IProgressMonitor monitor = ProgressHandler.getCurrent();
		// The monitor may be absent; when present, one unit of work is counted for each class
		// before it is drawn.
		if (monitor != null)
			monitor.beginTask("Drawing classes", classes.size());
		int worked = 0;
		for (Classifier c : classes) {
			worked++;
			if (monitor != null)
				monitor.worked(1);
			diagram.drawClassAndAssociations(c);
		}
		// A single repaint after all classes are drawn.
		diagram.repaint();
	}

	/**
	 * Select a Class Diagram of the project, or create a new Class Diagram in the given package.
	 */
	private ClassDiagram selectOrCreateDiagram(DesignedPackage pack) throws Exception {
		ArrayList<ClassDiagram> diagramList = new ArrayList<ClassDiagram>();
		// Collect the class diagrams of all packages in the project.
		DesignedPackage[] packages = pack.getProject().getPackages();
		for (DesignedPackage p : packages) {
			DiagramData[] diagrams = p.getDiagrams();
			for (DiagramData diagram : diagrams) {
				if (diagram instanceof ClassDiagram) {
					diagramList.add((ClassDiagram) diagram);
				}
			}
		}
		// Sorting happens before the names are built, so the displayed list and diagramList share
		// one order and the selected index picks the diagram directly.
		Collections.sort(diagramList, new DataNameComparator());
		List<String> diagramNames = buildDiagramNames(diagramList, true);
		// The extra entry follows the existing diagrams, so with two diagrams index 2 means create
		// a new one.
		diagramNames.add("[New Class Diagram]");
		String[] diagramNameArray = diagramNames
				.toArray(new String[diagramNames.size()]);
		int selectedIndex = SwtSelectDialog.select(null, TITLE,
				"Select class diagram:", diagramNameArray);
		// A negative index returns null, and run then stops without drawing.
		if (selectedIndex < 0)
			return null;
		if (selectedIndex < diagramList.size())
			return diagramList.get(selectedIndex);
		// Create diagram in this package.
		return CreateClassDiagramAction.createClassDiagram(getActivePart(), pack);
	}

	/**
	 * Select a Class Diagram.
	 */
	private ClassDiagram selectDiagram(Project project) {
		ArrayList<ClassDiagram> diagramList = new ArrayList<ClassDiagram>();
		// Collect the class diagrams of all packages in the project.
		DesignedPackage[] packages = project.getPackages();
		for (DesignedPackage p : packages) {
			DiagramData[] diagrams = p.getDiagrams();
			for (DiagramData diagram : diagrams) {
				if (diagram instanceof ClassDiagram) {
					diagramList.add((ClassDiagram) diagram);
				}
			}
		}
		// Same ordering as in selectOrCreateDiagram, so the chosen index maps straight onto
		// diagramList.
		Collections.sort(diagramList, new DataNameComparator());
		List<String> diagramNames = buildDiagramNames(diagramList, true);
		String[] diagramNameArray = diagramNames
				.toArray(new String[diagramNames.size()]);
		int selectedIndex = SwtSelectDialog.select(null, TITLE,
			"Select Class Diagram:", diagramNameArray);
		if (selectedIndex < 0)
			return null;
		return diagramList.get(selectedIndex);
	}

	/**
	 * Create diagram names from diagrams.
	 */
	private List<String> buildDiagramNames(ArrayList<ClassDiagram> diagramList, boolean showPackageName) {
		ArrayList<String> diagramNames = new ArrayList<String>();
		for (ClassDiagram classDiagram : diagramList) {
			String diagramName = classDiagram.getNameStatic();
			DesignedPackage pack = classDiagram.getPackage();
			String packageName = pack.getNameStatic();
			pack.getProject().getProjectProperties()
					.getRootPackage();
			String s;
			// Both callers pass true, giving the diagram name followed by its package name in
			// parentheses.
			if (showPackageName) {
				s = diagramName + " (" + packageName + ")";
			} else {
				s = diagramName;
			}
			diagramNames.add(s);
		}
		return diagramNames;
	}
}
