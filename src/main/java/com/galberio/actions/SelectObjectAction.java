package com.galberio.actions;

import com.galberio.data.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action delegate that acts on the selected objects.
 * 
 */
public abstract class SelectObjectAction extends Action implements IObjectActionDelegate {
	/** The current workbenchPart, in case any functions need to be performed on it. */
	private IWorkbenchPart activePart;

	/** The currently selected elements. */
	private ArrayList<Data> selectedElements = new ArrayList<Data>();

	/**
	 * {@inheritDoc}
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.activePart = targetPart;
	}

	/** return the active part. */
	public IWorkbenchPart getActivePart() {
		return activePart;
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The list is rebuilt on every change; a selection that is not structured leaves it empty.
		selectedElements.clear();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			Iterator<?> it = sel.iterator();
			while (it.hasNext()) {
				Object element = it.next();
				addSelection(element, selectedElements);
			}
		}
		// Enabled only when addSelection accepted at least one element, as is the menu action.
		setEnabled(!selectedElements.isEmpty());
		action.setEnabled(isEnabled());
	}

	/**
	 * Check is the specified element is applicable. If so add it to the selected list.
	 * @param element to an element in the selection
	 * @param selectedElements the list to add the selection too
	 */
	protected abstract void addSelection(Object element, List<Data> selectedElements);

	/**
	 * Get the currently selected element. The method is called after selectionChanged is called to set the current
	 * selection.
	 * @return the first selected element.
	 */
	public Data getSelectedElement() {
		// Throws IndexOutOfBoundsException when no element was accepted.
		return selectedElements.get(0);
	}

	/**
	 * Get the currently selected elements. The method is called after selectionChanged is called to set the current
	 * selection.
	 * @return the selected elements.
	 */
	public List<Data> getSelectedElements() {
		// This returns the live internal list, not a copy; the next selectionChanged clears and
		// refills it.
		return selectedElements;
	}

}
