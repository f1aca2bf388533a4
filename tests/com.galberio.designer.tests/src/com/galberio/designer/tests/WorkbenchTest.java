/*
 * Exercises the plugin's workbench entry points by building real widgets and finding their fields
 * by label or button text. It covers the new-project wizard, the designed project properties page,
 * the Project Tree view with its content and label providers, and the Set Package Root action.
 * Errors and confirmations go through NamedObjects registrations, which unregister clears after
 * each test. Projects are made through TestProjects, which first deletes any project of the same
 * name, so each run starts fresh.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galberio.actions.ErrorHandler;
import com.galberio.browser.DataLabelProvider;
import com.galberio.browser.ProjectTreeContentProvider;
import com.galberio.browser.ProjectTreeView;
import com.galberio.classes.ClassDiagram;
import com.galberio.classesui.ClassesEditor;
import com.galberio.classesui.SetPackageRootAction;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.config.DesignedProjectPropertiesPage;
import com.galberio.config.NewProjectWizard;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicValue;
import com.galberio.project.DesignedProjectNature;
import com.galberio.util.NamedObjects;

/** The workbench entries: new-project wizard, property pages, Project Tree. */
public class WorkbenchTest {

	/**
	 * Filled only by the ErrorHandler lambdas that individual tests register; each test checks the
	 * count itself.
	 */
	private final List<String> errors = new ArrayList<String>();

	@AfterEach
	public void unregister() {
		// Both keys are cleared after every test, so a handler from one test cannot catch the
		// errors of the next.
		NamedObjects.getInstance().register(ErrorHandler.class, null);
		NamedObjects.getInstance().register(Dialogs.class, null);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The input widget that follows the label "text:", or the checkbox with this text. */
	private static Control field(Composite parent, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// The walk is depth first in child order. A matching label returns its next sibling,
			// which relies on each input being laid out right after its label in the same parent.
			if (children[i] instanceof Label && (text + ":").equals(((Label) children[i]).getText())) {
				return children[i + 1];
			}
			// A button matches on its own text, which is how checkboxes are found.
			if (children[i] instanceof Button && text.equals(((Button) children[i]).getText())) {
				return children[i];
			}
			if (children[i] instanceof Composite) {
				Control found = field((Composite) children[i], text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Fills the wizard's first page and finishes without opening the dialog; create builds the
	 * page controls that field looks up. The result is what performFinish returns.
	 */
	private boolean finishNewProject(String name) {
		NewProjectWizard wizard = new NewProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		Composite control = (Composite) wizard.getPages()[0].getControl();
		((Text) field(control, "Project name")).setText(name);
		((Text) field(control, "Root package")).setText("com.acme");
		Button diagram = (Button) field(control, "Create Model diagram");
		diagram.setSelection(true);
		boolean finished = wizard.performFinish();
		dialog.close();
		return finished;
	}

	@Test
	public void newProjectWizardMakesADesignProjectAndRefusesATakenName() throws Exception {
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, e) -> errors.add(message));
		// A project left by an earlier run is deleted, so the first finish meets a free name.
		IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject("Wizarded");
		if (eclipseProject.exists()) {
			eclipseProject.delete(true, true, null);
		}
		assertTrue(finishNewProject("Wizarded"));
		for (String folder : new String[] { "src", "test", "conf" }) {
			assertTrue(eclipseProject.getFolder(folder).exists(), folder);
		}
		assertTrue(eclipseProject.hasNature(DesignedProjectNature.ID));
		assertTrue(eclipseProject.getFile("objectdesign.odx").exists());
		Project project = DesignModel.getInstance().getProject(eclipseProject);
		assertEquals("com.acme", project.getProjectProperties().getRootPackage());
		// Checking Create Model diagram leaves a classes editor active on a diagram named Model,
		// and the design file holds that name in quotes.
		ClassesEditor editor = (ClassesEditor) page().getActiveEditor();
		assertEquals("Model", editor.getDiagram().getNameStatic());
		try (java.io.InputStream in = eclipseProject.getFile("objectdesign.odx").getContents()) {
			assertTrue(new String(in.readAllBytes()).contains("\"Model\""));
		}
		page().closeAllEditors(false);
		assertTrue(errors.isEmpty(), errors.toString());

		// A second finish with the same name must fail and report exactly one error.
		assertFalse(finishNewProject("Wizarded"));
		assertEquals(1, errors.size());
	}

	@Test
	public void propertiesPageStoresAChangedOptionAndSaves() throws Exception {
		Project project = TestProjects.createDesignProject("Propertied");
		project.save();
		Shell shell = new Shell(page().getWorkbenchWindow().getShell());
		DesignedProjectPropertiesPage propertiesPage = new DesignedProjectPropertiesPage();
		propertiesPage.setElement(project.getEclipseProject());
		propertiesPage.createControl(shell);
		((Text) field((Composite) propertiesPage.getControl(), "Root package")).setText("org.shop");
		((Button) field((Composite) propertiesPage.getControl(), "Link with Java Editor")).setSelection(true);
		// A save that fails keeps the dialog open, and the next Ok saves.
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, e) -> errors.add(message));
		// Making the design resource read-only makes the first performOk's save fail: it returns
		// false and reports one error. Once the resource is writable again, the next performOk
		// succeeds.
		ResourceAttributes attributes = project.getCorrespondingResource().getResourceAttributes();
		attributes.setReadOnly(true);
		project.getCorrespondingResource().setResourceAttributes(attributes);
		assertFalse(propertiesPage.performOk());
		assertEquals(1, errors.size());
		attributes.setReadOnly(false);
		project.getCorrespondingResource().setResourceAttributes(attributes);
		assertTrue(propertiesPage.performOk());
		propertiesPage.dispose();
		shell.dispose();
		// The changed values remain after the page and shell are disposed, and the project is left
		// saved.
		assertEquals("org.shop", project.getProjectProperties().getRootPackage());
		assertTrue(project.getDiagramProperties().getLinkToEditorPreference());
		assertFalse(project.isDirty());
	}

	@Test
	public void projectTreeShowsTheDesignAndDeletesWithSave() throws Exception {
		// confirm always answers yes, so the delete proceeds without a dialog.
		NamedObjects.getInstance().register(Dialogs.class, new Dialogs() {
			public boolean confirm(String title, String question) {
				return true;
			}
			public void information(String title, String message) {
			}
		});
		Project project = TestProjects.createDesignProject("Treed");
		PackageData pack = project.newPackage("shop");
		ClassifierData customer = new ClassifierData("Customer");
		pack.addClassifier(customer);
		ClassDiagram diagram = new ClassDiagram("Overview");
		pack.addDiagram(diagram);
		project.save();

		ProjectTreeView view = (ProjectTreeView) page().showView(ProjectTreeView.ID);
		// The view takes its input from the selected Eclipse project. The top level shows only the
		// package, and the package lists the diagram before the classifier.
		view.selectionChanged(null, new StructuredSelection(project.getEclipseProject()));
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
		assertArrayEquals(new Object[] { pack }, content.getElements(project.getEclipseProject()));
		assertArrayEquals(new Object[] { diagram, customer }, content.getChildren(pack));

		// A rename off the UI thread updates the row; closing another provider keeps the icons.
		viewer.expandAll();
		// The rename runs on another thread and get waits for it; the loop then dispatches pending
		// UI events until none remain, before the row's text is read.
		FutureTask<Object> rename = new FutureTask<Object>(() -> {
			customer.setName("Client");
			return null;
		});
		new Thread(rename).start();
		rename.get();
		while (Display.getCurrent().readAndDispatch()) {
		}
		assertEquals("Client", ((TreeItem) viewer.testFindItem(customer)).getText());
		Image icon = ((ILabelProvider) viewer.getLabelProvider()).getImage(customer);
		// Disposing a separate label provider must not dispose an image obtained from the view's
		// provider.
		new DataLabelProvider().dispose();
		assertFalse(icon.isDisposed());
		// A disposed provider leaves no watchers on the model.
		int watchers = watchers(pack);
		ProjectTreeContentProvider other = new ProjectTreeContentProvider();
		other.getChildren(pack);
		other.dispose();
		// The watcher count after the other provider is disposed must equal the count taken before
		// it was used.
		assertEquals(watchers, watchers(pack));

		viewer.setSelection(new StructuredSelection(customer), true);
		// The delete removes the classifier from the model and from the tree and saves, so the
		// project is not dirty afterwards.
		view.deleteSelection();
		assertFalse(customer.exists());
		assertArrayEquals(new Object[] { diagram }, content.getChildren(pack));
		assertFalse(project.isDirty());
	}

	private static int watchers(DynamicParent parent) {
		// Counts by walking the iterator; next is called only to advance it.
		int count = 0;
		for (Iterator<DynamicValue> values = parent.iterateValues(); values.hasNext(); values.next())
			count++;
		return count;
	}

	@Test
	public void projectWithTheDesignOffHasNoDesignChildren() throws Exception {
		Project project = TestProjects.createDesignProject("Undesigned");
		project.save();
		// The design nature is switched off after saving, and the design file then yields no
		// children in the tree.
		DesignedProjectNature.setOn(project.getEclipseProject(), false);
		Object[] children = new ProjectTreeContentProvider().getChildren(project.getEclipseProject().getFile("objectdesign.odx"));
		assertEquals(0, children.length);
	}

	@Test
	public void setPackageRootSetsTheChosenFolder() throws Exception {
		Project project = TestProjects.createDesignProject("Rooted");
		PackageData pack = project.newPackage("shop");
		project.save();
		SetPackageRootAction action = new SetPackageRootAction();
		action.selectionChanged(null, new StructuredSelection(pack));
		// The list dialog opens with "src" selected; its default button is OK.
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof ListDialog) {
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		action.run(null);
		// The chosen folder becomes the package root, and the project is left dirty because the
		// action does not save.
		assertEquals("src", pack.getRootName());
		assertTrue(project.isDirty());
	}
}
