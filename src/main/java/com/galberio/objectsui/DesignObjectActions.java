/*
 * Registers the object-diagram actions for a design editor, each flagged as a menu action by the
 * addAction override.
 */
package com.galberio.objectsui;

import com.galberio.actions.HideSymbolAction;
import com.galberio.actions.MyAction;
import com.galberio.graphics.Symbol;
import com.galberio.ui.DiagramEditor;

/**
 * Actions to add to the menu and tool bar for the Object diagrams.
 */
public class DesignObjectActions extends ObjectActions {
    private DiagramEditor editor;

    public DesignObjectActions() {
        CreateObjectAction createObjectAction = createDesignedObject();
        // Kept out of the popup menu.
        createObjectAction.setPopupMenu(false);
        addAction(createObjectAction);
        addMenuForSubmenus(new CreateObjectMenu());

        addAction(new SetAttributeAction());
        addAction(new AttributesVisibleAction());
        addAction(new SetLinkAction());

        addAction(new DeleteObjectAction());
        addAction(new RemoveLinkAction());

        // A hide action whose canHide refuses every symbol, so nothing can be hidden through it.
        addAction(new HideSymbolAction() {
            @Override
            public boolean canHide(Symbol sym) {
                return false;
            }
        });
    }

    @Override
    public void addAction(final MyAction action) {
        // Every action added through this class, including those above, is flagged before it is
        // registered.
        action.setMenuAction(true);
        super.addAction(action);
    }

}
