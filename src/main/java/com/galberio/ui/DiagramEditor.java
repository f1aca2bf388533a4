/*
 * Base Eclipse editor that builds its diagram model from createDiagram and shows it on an SWT
 * canvas. init only stores the site and input; createPartControl then creates the diagram and
 * canvas, marks this editor as the static current editor, and starts DerivedValue observers
 * created with this editor as parent. The observers close the editor when the diagram disappears,
 * fire dirty events and copy the DiagramInput title into the part name. dispose tears all of this
 * down.
 */
package com.galberio.ui;

import com.galberio.core.AbstractDiagramData;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;
import com.galberio.graphics.DiagramView;
import com.galberio.graphics.swt.EclipseStatus;
import com.galberio.graphics.swt.SwtDiagramCanvas;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public abstract class DiagramEditor <T extends AbstractDiagramData> extends EditorPart implements DynamicParent {
	//--------------- Dynamic Parent stuff ----------------------
	private DynamicParent dynamicParentDelegate = new DynamicParentImpl();
	/**
	 * Returns null, so the editor reports no parent of its own; the value members below forward to
	 * dynamicParentDelegate.
	 */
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
	//-----------------------------------------------------------
	private static DiagramEditor currentEditor = null;

	/**
	 * Get current editor.
	 * 
	 * @return The current editor.
	 */
	public static DiagramEditor getCurrentEditor() {
		return currentEditor;
	}
	/**
	 * Close an editor part in any thread.
	 * @param part Part to close. May be null
	 */
	public static void closeEditor(final IEditorPart part) {
		// A null part or a part without a site is ignored; false closes without saving, so unsaved
		// changes are dropped.
		if (part==null || part.getSite()==null) return;
		final IWorkbenchPage page = part.getSite().getPage();
		// A non-null current display means the caller is the UI thread, so the page closes
		// directly; other threads queue the close on the default display.
		if (Display.getCurrent()!=null) {
			page.closeEditor(part, false);
		}
		else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					page.closeEditor(part, false);
				}
			});
		}

	}
	//----------
	private T diagram;
	private Control canvas;
	private DropTarget dropTarget;
	//----------
	final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Check if the underlying diagra exists.
	 * @return True if it exists.
	 */
	public boolean exists() {
		// False before createPartControl and after dispose, since diagram is null then.
		if (diagram!=null && diagram.exists()) return true;
		return false;
	}


	@Override
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException
	{
		// The diagram is not built until createPartControl, so getView needs that call to have run
		// first.
		if (input==null) throw new NullPointerException("input");
		setSite(site);
    	setInput(input);
    }


    protected void startObservers() {
		
		// The delete observer is only set up when the diagram exists at start; it closes the
		// editor once exists() turns false, from any thread.
		if (diagram!=null && diagram.exists()) {
			DerivedValue deleteValue = new  DerivedValue(this, "delete") {
	
				protected void evaluate() {
					if (valueLog.isDebugEnabled())
						valueLog.debug("diagram="+diagram+
								(diagram!=null ? ", exists="+diagram.exists() : "")
								);				    
					if (diagram!=null && !diagram.exists() ) {
						valueLog.info("Diagram is deleted, close editor");
						closeEditor(DiagramEditor.this);
					}
				}
	       	};
        	deleteValue.start();
		}
		
		DerivedValue dirtyValue = new  DerivedValue(this, "dirty") {

			protected void evaluate() {
		    	DiagramEditor.this.isDirty();
				DiagramEditor.this.firePropertyChangeAsync(IEditorPart.PROP_DIRTY);
			}
       	};
       	dirtyValue.start();
       	
    	// Name changes
    	DerivedValue titleValue = new  DerivedValue(this, "title") {

			protected void evaluate() {
    			// The editor input must be a DiagramInput, or this cast throws.
    			DiagramInput diagramInput = (DiagramInput)DiagramEditor.this.getEditorInput();
				String title = diagramInput.getTitle();
				DiagramEditor.this.setPartName(title);
			}
       	};
       	titleValue.start();		
	}
	/**
	 * Fires a property changed event in the SWT thread, if the current thread has a display.
	 * @param prop Property id
	 */
	protected void firePropertyChangeAsync(final int prop) {
		// Off the UI thread Display.getCurrent() is null and nothing is fired; on it, the event is
		// deferred to a later pass of the event loop.
		Display display = Display.getCurrent();
		if (display!=null) display.asyncExec(new Runnable() {public void run() {		
			DiagramEditor.this.firePropertyChange(prop);
		}});	
	}
	
	public T getDiagram() {
		return diagram;
	}
	public DiagramView getView() {
		return diagram.getView();
	}
	public void createPartControl(Composite parent) {
		// The diagram must exist before the canvas wraps it and before startObservers checks
		// diagram.exists().
		diagram = createDiagram();
		diagram.setStatusDelegate(new EclipseStatus(getEditorSite()));
    	canvas = SwtDiagramCanvas.getSwtView(diagram, parent);
		// currentEditor is one static reference, set on creation and on focus, and cleared when
		// that editor is disposed.
		currentEditor = this;
		startObservers();
	}
	protected abstract T createDiagram();
	public void setFocus() {
		if (canvas!=null) canvas.setFocus();
		currentEditor = this;
	}
	public void setDirty(boolean b) {
		if (diagram!=null) {
			diagram.setDirty(b);
		}
	}
	public boolean isDirty() {
		if (diagram!=null && diagram.isDirty()) return true;
		return false;
	}
	public boolean isSaveAsAllowed() {
		return false;
	}
	public void doSaveAs() {
	}

	public void gotoMarker(IMarker marker) {
	}
	protected void addDropSelectionListener(DropReceiver dropReceiver) {
		// Made once, on the canvas, so createPartControl must have run; it accepts only link drops
		// of LocalSelectionTransfer, and each call adds another DropHandler.
		if (dropTarget==null) {
			dropTarget = new DropTarget(canvas, DND.DROP_LINK);
			LocalSelectionTransfer transfer = LocalSelectionTransfer.getInstance();
			dropTarget.setTransfer(new Transfer[] {transfer});
		}
		DropHandler dropHandler = new DropHandler(dropReceiver);
		dropTarget.addDropListener(dropHandler);
	}	
	@Override
	public void dispose() {
		// Fields are nulled so later exists or isDirty calls see no diagram and a repeated dispose
		// skips these steps.
		if (diagram!=null) {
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
		// Clears the static reference only if it still points here, so disposing another editor
		// leaves the current one set.
		if (currentEditor == this) currentEditor = null;
		super.dispose();
	}
}
