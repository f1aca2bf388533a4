/*
 * Fills an Eclipse editor's menu bar, tool bar and print handler from one DesignObjectActions set.
 * That set is created with the contributor and shared by every editor it is activated for.
 * setActiveEditor rebinds the actions and the print action to the editor that becomes active.
 */
package com.galberio.objectsui;

import com.galberio.ui.DiagramEditor;
import com.galberio.ui.PrintDiagramAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Install menus and tool bars for the Object editor.
 */
public class DesignObjectsActionContributor extends EditorActionBarContributor {
    /**
     * The ampersand marks O as the menu's keyboard mnemonic.
     */
    private String menuName = "&Object";
    private ObjectActions actions;
    private PrintDiagramAction printAction = new PrintDiagramAction();

    public DesignObjectsActionContributor() {
        actions = new DesignObjectActions();
    }

    @Override
    public void contributeToMenu(IMenuManager menuManager) {
        MenuManager menu = new MenuManager(menuName);
        actions.contributeToMenu(menu);
        // Placed after the workbench menu bar's standard additions group.
        menuManager.insertAfter("additions", menu);
    }

    @Override
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        actions.contributeToToolBar(toolBarManager);
    }

    @Override
    public void setActiveEditor(IEditorPart ed) {
        if (ed instanceof DiagramEditor) {
            DiagramEditor editor = (DiagramEditor) ed;
            // The editor's view must be an SWT Control for the popup menu to be hooked.
            Control widget = (Control) editor.getView();
            actions.hookPopupMenu(widget);
            actions.setEditor(editor);
            IActionBars bars = getActionBars();
            // The print handler is rebound only when action bars exist; the single print action is
            // retargeted to the new editor's diagram and shell.
            if (bars != null) {
                printAction.setDiagram(editor.getDiagram());
                printAction.setShell(ed.getSite().getShell());
                bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
                bars.updateActionBars();
            }
        } else
            actions.setEditor(null);
    }

}
