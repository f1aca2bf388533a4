package com.galberio.browser;

import com.galberio.core.Classifier;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.MemberInfo;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * View showing the project files and diagrams.
 * 
 */
public abstract class AbstractProjectView extends ViewPart implements ISelectionListener, DynamicParent {

	// log4j Logger for this class
	protected final Logger log = Logger.getLogger(this.getClass());

	// DynamicParent
	/** The parent on tis View is null. */
	public DynamicParent getDynamicParent() {
		// This view is a top-level DynamicParent, so it has no parent of its own.
		return null;
	}

	/** This View keeps track of its own DynamicValues. */
	private DynamicParent dynamicParentDelegate = new DynamicParentImpl();

	/** Called from DynamicValue constructor to to inform the parent of new values. */
	public void addValue(DynamicValue value) {
		// Values are kept by the delegate, which dispose() releases.
		dynamicParentDelegate.addValue(value);
	}

	/** Called from DynamicValue dispose() to to inform the parent the value is removed. */
	public void removeValue(DynamicValue value) {
		dynamicParentDelegate.removeValue(value);
	}

	/** Iterate through all values in the collection. */
	public Iterator<DynamicValue> iterateValues() {
		return dynamicParentDelegate.iterateValues();
	}

	/** The action function for opening a diagram. */
	private OpenDiagramAction openAction = new OpenDiagramAction();

	// The action for opening a Java Editor
	private OpenJavaEditorAction openJavaAction = new OpenJavaEditorAction();

	/** The action for deleting a diagram, package, class or member. */
	private DeleteAction deleteAction = new DeleteAction();

	/** The Actions that are added to the context menu. */
	private Action[] actions = { openAction, openJavaAction, deleteAction };

	/** The control that is a source for drags. */
	private DragSource dragSource;

	/** test if the specified project is valid. */
	public boolean exists() {
		// False while no project is displayed, or once the displayed project no longer exists.
		if (project == null || !project.exists()) {
			return false;
		}
		return true;
	}

	/** The currently displayed project, or null if there is no project selected. */
	private Project project;

	// ------------- View -------------

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		log.debug("createPartControl");

		// Create the appropriate StructuredViewer in the subclass.
		StructuredViewer viewer = createViewer(parent);
		getSite().setSelectionProvider(viewer);
		Control control = viewer.getControl();
		createContextMenu(control);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The delete action gets only the first element, while the open actions get the
				// whole structured selection.
				Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
				openAction.setActivePart(getViewSite().getPart());
				openAction.setSelection((IStructuredSelection) event.getSelection());
				openJavaAction.setActivePart(getViewSite().getPart());
				openJavaAction.setSelection((IStructuredSelection) event.getSelection());
				deleteAction.setSelection(selection);
			}
		});
		viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// On open, a diagram is preferred; the Java editor is used only when the diagram
				// action is disabled. If neither is enabled, nothing happens.
				if (openAction.isEnabled()) {
					openAction.run();
				} else if (openJavaAction.isEnabled()) {
					openJavaAction.run();
				}
			}
		});
		initDragSource(control);

		// Initialize the selection, get the active selection from the workbench.
		IWorkbenchPage page = getViewSite().getPage();
		ISelection selection = page.getSelection();
		updateView(selection);

		// This listener must be removed again in dispose.
		page.addPostSelectionListener(this);
	}

	/**
	 * Initialize the drag source that drags the viewer's selection.
	 * @param control to associate the DragSource to.
	 */
	private void initDragSource(Control control) {
		LocalSelectionTransfer transferType = LocalSelectionTransfer.getInstance();
		// Drags are offered only as link operations; the data travels through
		// LocalSelectionTransfer instead of a byte payload.
		dragSource = new DragSource(control, DND.DROP_LINK);
		dragSource.setTransfer(new Transfer[] { transferType });
		dragSource.addDragListener(new DragSourceHandler());
	}

	/**
	 * Create and return the StructuredViewer to use in the View.
	 * @param parent Composite underlying the new StructuredViewer, the parent of this view.
	 * @return the newly created StructuredViewer
	 */
	protected abstract StructuredViewer createViewer(Composite parent);

	/**
	 * Return the active StructuredViewer of this view.
	 * @return the StructuredViewer.
	 */
	protected abstract StructuredViewer getViewer();

	/** Class used as a handler for dragging. */
	private class DragSourceHandler implements DragSourceListener {
		/** This method is called when the drag starts. */
		public void dragStart(DragSourceEvent e) {
			// The selection is stored when the drag starts because dragSetData leaves the event
			// data empty.
			ISelection selection = getViewer().getSelection();
			LocalSelectionTransfer.getInstance().setSelection(selection);
		}

		/**
		 * Not used; the selection is transferred with LocalSelectionTransfer.
		 */
		public void dragSetData(DragSourceEvent e) {
		}

		/**
		 * Nothing to do after the data has been dropped.
		 */
		public void dragFinished(DragSourceEvent e) {
		}
	}

	/** Dispose all the resources allocated by this view. */
	@Override
	public void dispose() {
		openAction = null;
		openJavaAction = null;
		deleteAction = null;

		// Clearing the project goes through setProject, the same path used when the project
		// changes.
		setProject(null);

		// The site or page can be null here, so the listener is removed only when both are
		// present.
		if (getViewSite() != null && getViewSite().getPage() != null) {
			getViewSite().getPage().removePostSelectionListener(this);
		}

		if (dragSource != null) {
			dragSource.dispose();
			dragSource = null;
		}
		// Released before super.dispose so the view's dynamic values go away while the view is
		// still set up.
		dynamicParentDelegate.dispose();
		super.dispose();
	}

	// ------------- Action -------------

	/**
	 * Creates the context menu for the given control and sets it.
	 * @param parent control to connect the menu to.
	 */
	protected void createContextMenu(Control parent) {
		MenuManager menuMgr = new MenuManager();
		// The menu is rebuilt each time it opens, so it lists only the actions enabled for the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(parent);
		parent.setMenu(menu);
		getSite().registerContextMenu(menuMgr, getViewer());
	}

	/**
	 * Add all the applicable actions to the context menu.
	 * @param menu to add the actions to.
	 */
	protected void fillContextMenu(IMenuManager menu) {
		for (Action action : actions) {
			// Disabled actions are left out rather than shown greyed.
			if (action.isEnabled()) {
				menu.add(action);
			}
		}
	}

	/**
	 * Called when the focus part has changed, possibly to a new project.
	 * {@inheritDoc}
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		updateView(selection);
	}

	/**
	 * Update the view with the current selection completely.
	 * @param selection to update the view to.
	 */
	private void updateView(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object sel = ((IStructuredSelection) selection).getFirstElement();
			log.debug("PackageSelection.updateView: selection=" + (sel != null ? sel.getClass().getName() : "null"));
			// There is no else here: after an IJavaProject is handled, the chain below still tests
			// the same element. An element of none of these types leaves the view unchanged.
			if (sel instanceof IJavaProject) {
				selectProject(((IJavaProject) sel).getProject());
			}
			if (sel instanceof IProject) {
				selectProject((IProject) sel);
			} else if (sel instanceof IPackageFragmentRoot) {
				selectProject(((IPackageFragmentRoot) sel).getJavaProject().getProject());
			} else if (sel instanceof IPackageFragment) {
				selectPackage((IPackageFragment) sel);
			} else if (sel instanceof IType) {
				selectPackage(((IType) sel).getPackageFragment());
			} else if (sel instanceof IMember) {
				// IType is matched first, so this branch sees the other members and uses their
				// declaring type's package.
				selectPackage(((IMember) sel).getDeclaringType().getPackageFragment());
			} else if (sel instanceof IFolder) {
				selectFolder((IFolder) sel);
			} else if (sel instanceof IFile) {
				IContainer parent = ((IFile) sel).getParent();
				if (parent instanceof IFolder) {
					selectFolder((IFolder) parent);
				} else {
					// A file whose parent is not a folder, such as one at the project root, clears
					// the folder.
					selectFolder(null);
				}
			}
		}
	}

	/**
	 * The project has changed to the specified wsProject.
	 * @param wsProject that has been selected.
	 */
	protected abstract void selectProject(IProject wsProject);

	/**
	 * An IJavaElement within the package is selected. Update the view's content to reflect the new selection.
	 * @param pack that has been selected.
	 */
	protected abstract void selectPackage(IPackageFragment pack);

	/**
	 * An IFolder, or the folder of a selected file, has been selected.
	 * Update the view's content to reflect the new folder.
	 * @param folder that has been selected, or null.
	 */
	protected abstract void selectFolder(IFolder folder);

	/**
	 * Return the currently selected project.
	 * @return the currently selected Project.
	 */
	protected Project getProject() {
		return project;
	}

	/**
	 * Change the view from displaying the old project to the specified project.
	 * @param newProject to display.
	 */
	protected void setProject(Project newProject) {
		// Compared by identity; setting the same instance again does nothing and logs nothing.
		if (newProject == project) {
			return;
		}
		log.debug("setProject: project=" + newProject);
		project = newProject;
	}

	/** The Delete action. */
	private class DeleteAction extends Action {
		private DeleteAction() {
			setText("Delete");
		}

		void setSelection(Object selection) {
			// Diagrams are always deletable. Classes and members are deletable only when their
			// classifier is not imported, and packages decide for themselves.
			if (selection instanceof DiagramData) {
				setEnabled(true);
			} else if (selection instanceof Classifier) {
				Classifier c = (Classifier) selection;
				setEnabled(!c.isImported());
			} else if (selection instanceof PackageData) {
				PackageData pack = (PackageData) selection;
				setEnabled(pack.deleteIsEnabled());
			} else if (selection instanceof MemberInfo) {
				MemberInfo m = (MemberInfo) selection;
				Classifier c = m.getClassifier();
				setEnabled(!c.isImported());
			} else {
				setEnabled(false);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void run() {
			// The name shown comes from getSelectedData, which deleteSelection fetches again after
			// confirmation.
			Data data = getSelectedData();
			boolean ok = MessageDialog.openConfirm(getSite().getShell(), "Confirm Delete", "Do you really want to "
					+ "delete '" + data.getName() + "'?");
			if (ok) {
				deleteSelection();
			}
		}
	}

	/** Delete the currently selected Data Element. */
	public void deleteSelection() {
		// Any failure, including a missing selection, is reported as a warning and not propagated.
		try {
			deleteSelectedData();
		} catch (Exception e) {
			CorePlugin.warning("Failed to save the project", e);
		}
	}

	/** Delete the currently selected Data Element. */
	public void deleteSelectedData() throws Exception {
		Data data = getSelectedData();
		log.info("deleteSelectedData: data =" + data);
		if (data == null) {
			throw new IllegalStateException("No element selected");
		}
		// Other Data types leave project null; the element is still removed, but nothing is saved.
		Project project = null;
		if (data instanceof DiagramData) {
			project = ((DiagramData) data).getPackage().getProject();
		} else if (data instanceof DesignedPackage) {
			project = ((DesignedPackage) data).getProject();
		} else if (data instanceof Classifier) {
			project = ((Classifier) data).getProject();
		} else if (data instanceof MemberInfo) {
			project = ((MemberInfo) data).getClassifier().getProject();
		}

		DataCollection superior = data.getSuperior();
		// Removed directly from its superior collection, not through UndoManager, so this delete
		// records no undo command.
		superior.remove(data);

		if (project != null) {
			project.save();
		}
	}

	/**
	 * Return the currently selected Data.
	 * @return the Data, or <code>null</code> if no Data is selected.
	 */
	public abstract Data getSelectedData();

	/**
	 * Find the designed project for the given workspace Project.
	 * @param wsProject to find the designed project for.
	 * @return the designed Project.
	 */
	static Project findDesignedProject(IProject wsProject) {
		// A null workspace project gives null without consulting DesignModel.
		if (wsProject == null) {
			return null;
		}
		return DesignModel.getInstance().findProject(wsProject);
	}

	/**
	 * Check if the specified objects are equal, where two nulls are equal.
	 * @param obj1 first object to be compared.
	 * @param obj2 sesond object to be compared.
	 * @return <code>true</code> if the the objects are equal
	 */
	static boolean equalObjects(Object obj1, Object obj2) {
		// Two nulls are equal; null never equals a non-null object.
		if (obj1 == null) {
			if (obj2 == null) {
				return true;
			}
			return false;
		}
		return obj1.equals(obj2);
	}

}
