package com.galberio.ui;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * Drag source that transfers the viewer selection in LocalSelectionTransfer.
 */
public class DragSourceHandler implements DragSourceListener {

	private final Viewer viewer;

	/**
	 * Create a DragSourceHandler and add it as drag support to a viewer.
	 * May be called more than once.
	 * @param viewer Viewer
	 * @param transferType Transfer type
	 * @return DragSource instance (SWT)
	 */
	public static DragSource addDragSupport(Viewer viewer, Transfer transferType) {
		Control control = viewer.getControl();
		// SWT allows one DragSource per control, so an existing one stored on the control is
		// reused.
		DragSource dragSource = (DragSource)control.getData(DND.DRAG_SOURCE_KEY);

		// Configuration of dragSource
		if (dragSource==null) {
			// create a drag source
			dragSource = new DragSource(control, DND.DROP_LINK);
			dragSource.setTransfer((new Transfer[] {transferType}));
		}
		else {
	 	    // Add the transfer type if it is not registered yet
			ArrayList<Transfer> transferList = new ArrayList<Transfer>( Arrays.asList(dragSource.getTransfer()));
			// Merges the transfer type into the registered list without duplicates.
			if (!transferList.contains(transferType)) {
		    	transferList.add(transferType);
		    	dragSource.setTransfer(transferList.toArray(new Transfer[transferList.size()]));
			}
		}

		// A new listener is added on every call, even when the transfer type was already
		// registered.
		dragSource.addDragListener(new DragSourceHandler(viewer));
		return dragSource;
	}

	/**
	 * Constructor.
	 * @param viewer Viewer
	 */
	public DragSourceHandler(Viewer viewer) {
		this.viewer = viewer;
	}

	public void dragStart(DragSourceEvent e) {
		final ISelection selection = viewer.getSelection();
		// The selection is published at drag start, and DropHandler reads it back from the same
		// singleton transfer.
		LocalSelectionTransfer.getInstance().setSelection(selection);
	}

	public void dragSetData(DragSourceEvent e) {
	}

	public void dragFinished(DragSourceEvent event) {
	}
}
