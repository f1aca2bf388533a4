/*
 * Eclipse editor part that shows one ClassDiagram on an SWT canvas. init only accepts a
 * ClassesInput. createPartControl then takes the diagram from that input, builds the canvas,
 * records this editor as current, starts three derived-value observers (dirty, title, exists) and
 * registers a drop target. Each observer recomputes its value when evaluated and signals the
 * workbench on the display thread. The dirty state is cached in its observer, and saving pauses
 * it. dispose releases the diagram, canvas, drop target and the delegate holding registered
 * dynamic values.
 */
package com.galberio.classesui;

import com.galberio.actions.ErrorHandler;
import com.galberio.classes.ClassDiagram;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedPackage;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.data.DataView;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.swt.EclipseStatus;
import com.galberio.graphics.swt.SwtDiagramCanvas;
import com.galberio.ui.DiagramEditor;
import com.galberio.ui.DropHandler;
import com.galberio.ui.DropReceiver;
import com.galberio.util.NamedObjects;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public class ClassesEditor extends EditorPart implements DynamicParent {	
	/**
	 * Copies the diagram name and fires PROP_TITLE so the workbench asks for the title again.
	 */
	private final class EvaluateTitle extends DerivedValue {
		private String title = "Class Diagram";
		private FireEvent event;
		EvaluateTitle() {
			super(ClassesEditor.this, "title");
			event = new FireEvent(IWorkbenchPart.PROP_TITLE);
		}
		protected void evaluate() {
			title = diagram.getName();
			event.fire();
		}
	}
	
	/**
	 * When evaluation finds the diagram no longer exists, the editor closes itself through
	 * DiagramEditor.
	 */
	private class EvaluateExists extends DerivedValue {
		private boolean exists;
		EvaluateExists() {
			super(ClassesEditor.this, "exists");
		}
		protected void evaluate() {
			exists = diagram.exists();
			if (!exists) {
				DiagramEditor.closeEditor(ClassesEditor.this);
			}
		}
	}

	private static final Logger log = Logger.getLogger(ClassesEditor.class);
	public static final String ID = "com.galberio.classes.ClassesEditor";
	/**
	 * Holds the dynamic values registered with this editor; the DynamicParent methods below
	 * forward to it, and dispose releases it.
	 */
	private DynamicParent dynamicParentDelegate = new DynamicParentImpl();

	public DynamicParent getDynamicParent() {
		return null;
	}
	
	public void addValue(DynamicValue value) {
		dynamicParentDelegate.addValue(value);
	}
	
	public void removeValue(DynamicValue value) {
		dynamicParentDelegate.removeValue(value);
	}
	
	public Iterator<DynamicValue> iterateValues() {
		return dynamicParentDelegate.iterateValues();
	}
	
	/**
	 * Static, so shared by all instances: the editor that last created its control or took focus,
	 * read by getCurrentDiagram.
	 */
	private static ClassesEditor currentEditor = null; 
	private ClassDiagram diagram;

	/**
	 * Get diagram for the current editor.
	 * @return The current diagram, or null if there is none.
	 */
	public static ClassDiagram getCurrentDiagram() {
		return (currentEditor!=null) ? currentEditor.diagram : null;
	}

	private Project theProject;
	private Control canvas;
	/**
	 * Each observer is built with this editor as its parent, but none evaluates until
	 * startObservers runs from createPartControl; until then isDirty reports false.
	 */
	private EvaluateDirty updateDirty = new EvaluateDirty();
	private EvaluateTitle updateTitle = new EvaluateTitle();
	private EvaluateExists updateExists = new EvaluateExists();
	private DropTarget dropTarget;
	
	/** Check if diagram has been deleted. */
	public boolean exists() {
		if (diagram!=null && diagram.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps the text after the last '/', so a diagram string such as "proj/pkg/Main" gives "Main";
	 * with no slash the whole string is used.
	 */
	public String toString() {
		if (diagram==null) {
			return "ClassesEditor";
		}
		
		String s = diagram.toString();
		int ix = s.lastIndexOf('/');
		if (ix>=0) {
			return s.substring(ix+1);
		}
		
		return s;
	}
	
	/**
	 *Initialize the editor part.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (input==null) {
			throw new NullPointerException("input");
		}
		// getClassesInput casts the stored input without checking it, so only a ClassesInput may
		// be stored.
		if (!(input instanceof ClassesInput)) {
			throw new PartInitException("input must be ClassesInput, was "+input.getClass().getName());
		}

		setSite(site);
		setInput(input);
		
		assert getEditorInput()==input : "setInput failed";
	}
	
	void setDiagram(ClassDiagram diagram) {
		this.diagram = diagram;
	}

	public ClassDiagram getDiagram() {
		return diagram;
	}

	private ClassesInput getClassesInput() {
		return (ClassesInput)getEditorInput();
	}
	
	/**
	 * Create the SWT part to draw the diagram.
	 */
	public void createPartControl(Composite parent) {
		// The diagram comes from the input here, not in init; if it is null, no canvas, observers
		// or drop target are created.
		diagram = getClassesInput().getDiagram();
		if (diagram==null) {
			return;
		}

		canvas = SwtDiagramCanvas.getSwtView(diagram, parent);
		diagram.setStatusDelegate(new EclipseStatus(getEditorSite()));
		
		PackageData pack = diagram.getPackageData();
		theProject = pack.getProject();
		
		currentEditor = this;

		startObservers();
		
		// Must come after the canvas is created, because the drop target is attached to the
		// canvas.
		addDropSelectionListener(new DropClass(diagram));
	}

	void startObservers() {
		updateDirty.start();
		updateTitle.start();
		updateExists.start();
	}
	
	/**
	 * Set the focus to the SWT control.
	 */
	public void setFocus() {
		if (canvas!=null) {
			canvas.setFocus();
		}
		currentEditor = this;
	}

	/**
	 * Save the diagram.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			ProgressHandler.setCurrent(monitor);
			// The dirty observer is stopped while saving and restarted once save returns or fails.
			updateDirty.stop();
			diagram.save();
		} catch (Exception e) {
			// A failed save is shown to the user rather than thrown to the caller.
			ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
			errorHandler.showError("Save", "Save failed", e);
		} finally {
			updateDirty.start();
			// Cleared so later progress reports do not go to this save's monitor.
			ProgressHandler.setCurrent(null);
		}
	}
	
	/**
	 * Return the dirty state last computed by the dirty observer.
	 */
	public boolean isDirty() {
		if (log.isDebugEnabled()) {
			log.debug(this+" isDirty(): "+updateDirty.dirty);
		}
		return updateDirty.dirty;
	}
	
	/**
	 * Dirty when the diagram itself is dirty, or when any visible DataView symbol holds a dirty
	 * ClassifierData; hidden symbols and other data are ignored. The search stops at the first
	 * dirty item found.
	 */
	private boolean evaluateDirty() {
		if (diagram==null) {
			if (log.isDebugEnabled()) {
				log.debug(this+" evaluateDirty: diagram=null; return false");
			}
			return false;
		}
		if (diagram.isDirty()) {
			if (log.isDebugEnabled()) {
				log.debug(this+" evaluateDirty: return true");
			}
			return true;
		}
		for (Symbol symbol : diagram.getSymbols()) {
			if (symbol.isVisible() && symbol instanceof DataView) {
				for (Object datum : ((DataView)symbol).getData()) {
					if (datum instanceof ClassifierData) {
						ClassifierData cl = (ClassifierData)datum;
						boolean dirty = cl.isDirty();
						if (dirty) {
							if (log.isDebugEnabled()) {
								log.debug(this+" evaluateDirty: "+cl+" is dirty; return true");
							}
							return dirty;
						}
					}
				}
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug(this+" evaluateDirty: return false");
		}
		return false;
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void doSaveAs() {
	}
	
	/**
	 * The name is set before saving, so if save throws, the diagram keeps the new name.
	 */
	public void saveAs(String newName) throws Exception {
		diagram.setName(newName);
		diagram.save();
	}
	
	public void gotoMarker(IMarker marker) {
	}
	
	/**
	 * The diagram is closed, do cleanup.
	 */
	public void dispose() {
		if (theProject!=null) {
			theProject = null;
		}
		
		if (diagram!=null) {
			// The status delegate is detached before the diagram is disposed.
			diagram.setStatusDelegate(null);
			diagram.dispose();
			diagram = null;
		}
		if (canvas!=null) {
			canvas.dispose();
			canvas = null;
		}
		if (dropTarget!=null) {
			dropTarget.dispose();
			dropTarget = null;
		}
		dynamicParentDelegate.dispose();
		super.dispose();
	}
	
	private class EvaluateDirty extends DerivedValue {
		private boolean dirty = false;
		private FireEvent event;

		EvaluateDirty() {
			super(ClassesEditor.this, "dirty");
			event = new FireEvent(PROP_DIRTY);
		}
		protected void evaluate() {
			dirty = evaluateDirty();
			if (log.isDebugEnabled()) {
				log.debug(ClassesEditor.this+" "+getSource()+" -> evaluate: dirty="+dirty);
			}
			event.fire();
		}
	}
		
	/**
	 * Runs firePropertyChange on the workbench display thread. On that thread it runs at once
	 * through syncExec; from any other thread it is queued with asyncExec, so the caller does not
	 * wait.
	 */
	private class FireEvent implements Runnable {
		int propertyId;
		public FireEvent(int propertyId) {
			this.propertyId = propertyId;
		}
		public void fire() {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (Display.getCurrent() == display) {
				display.syncExec(this);
			} else {
				display.asyncExec(this);
			}
		}
		public void run() {
			if (log.isDebugEnabled()) {
				log.debug(ClassesEditor.this+" firePropertyChange("+propertyId+"): dirty="+isDirty());
			}
			firePropertyChange(propertyId);
		}
	}

	
	/**
	 * The title of the editor: the diagram name.
	 */
	public String getTitle() {
		// Falls back to a fixed label while no diagram is loaded.
		if (diagram==null) {
			return "Class diagram";
		}
		return diagram.getName();
	}

	/**
	 * The tool tip of the editor: project, package and diagram name.
	 */
	public String getTitleToolTip() {
		if (diagram==null) {
			return "Class diagram";
		}
		// Builds project/package/diagram, e.g. project "demo", package "model" and diagram "Main"
		// give "demo/model/Main".
		DesignedPackage pack = diagram.getPackage();
		Project project = pack.getProject();
		return project.getName()+"/"+pack.getName()+"/"+diagram.getName();
	}
	
	/** 
	 * Listen for local selections dropped on the canvas.
	 */
	protected void addDropSelectionListener(DropReceiver dropReceiver) {
		// The DropTarget is created once and accepts only link drops of local selections; later
		// calls only add another listener to it.
		if (dropTarget==null) {
			dropTarget = new DropTarget(canvas, DND.DROP_LINK);
			LocalSelectionTransfer transfer = LocalSelectionTransfer.getInstance();
			Transfer[] transfers = new Transfer[] { transfer };
			dropTarget.setTransfer(transfers);
		}
		
		DropHandler dropHandler = new DropHandler(dropReceiver);
		dropTarget.addDropListener(dropHandler);
	}
}
