package com.galberio.ui;

import com.galberio.classesui.ClassesEditor;
import com.galberio.core.AbstractDiagramData;
import com.galberio.data.UndoManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes the editor actions and the print and undo actions of a diagram editor to the
 * Eclipse action bars.
 */
public abstract class AbstractActionContributor extends EditorActionBarContributor {
	private EditorActions actions;
	private PrintDiagramAction printAction;
	/** Edit > Undo: undoes the last command recorded with UndoManager. */
	private Action undoAction = new Action("Undo") {
		@Override
		public void run() {
			UndoManager.getInstance().undo();
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param actions
	 *            Actions used by editor.
	 */
	public AbstractActionContributor(EditorActions actions) {
		this.actions = actions;
		printAction = new PrintDiagramAction();
	}

	@Override
	public void dispose() {
		actions.dispose();
		super.dispose();
	}

	public EditorActions getActions() {
		return actions;
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		actions.contributeToToolBar(toolBarManager);
	}

	@Override
	public void setActiveEditor(IEditorPart ed) {
		// Only DiagramEditor and ClassesEditor supply a diagram. For any other editor the diagram
		// stays null, and passing it on still clears the diagram held by the actions.
		AbstractDiagramData diagram = null;
		if (ed instanceof DiagramEditor) {
			DiagramEditor editor = (DiagramEditor) ed;
			diagram = editor.getDiagram();
		} else if (ed instanceof ClassesEditor) {
			ClassesEditor editor = (ClassesEditor) ed;
			diagram = editor.getDiagram();
		}
		setActiveDiagram(diagram);

		// Action bars can be null. When they exist, the print handler is pointed at the new
		// diagram and shell on every editor switch, and the undo handler is set.
		IActionBars bars = getActionBars();
		if (bars != null) {
			// Configure the print action ..
			printAction.setDiagram(diagram);
			printAction.setShell(ed.getSite().getShell());
			bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
			bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
			bars.updateActionBars();
		}
	}

	/**
	 * Set the active diagram.
	 * 
	 * @param diagram
	 *            Active diagram
	 */
	public void setActiveDiagram(AbstractDiagramData diagram) {
		// The popup menu is hooked only for a non-null diagram, and its view must be an SWT
		// Control or the cast fails.
		if (diagram != null) {
			Control widget = (Control) diagram.getView();
			this.actions.hookPopupMenu(widget);
		}
		this.actions.setActiveDiagram(diagram);
	}
}
