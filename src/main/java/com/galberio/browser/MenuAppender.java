package com.galberio.browser;

import com.galberio.actions.ActionMethodUtils;
import com.galberio.actions.MyAction;
import com.galberio.actions.ObjectAction;
import com.galberio.core.Project;
import com.galberio.project.DesignedObjectAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Adds menu ObjectActions that are relevant for the selected object.
 * An instance is registered as a listener on the viewer's menu and
 * adds the actions when the menu is shown.
 *
 */
class MenuAppender implements MenuListener {

    /**
     * One appender per viewer. Entries stay in this static map, and keep the viewer reachable,
     * until removeListener is called for that viewer.
     */
    private static HashMap<Viewer, MenuAppender> instances = new HashMap<Viewer, MenuAppender>();

    // Set in constructor
    private final ISelectionProvider selectionProvider;

    private final Menu menu;


    /** Add listeners to the viewer */
    public static void appendActionMethods(Viewer viewer) {
        // Without this guard a second call would add a second listener, and every action would
        // then appear twice in the menu.
        if (instances.containsKey(viewer)) return; // Already registered
        Control control = viewer.getControl();
        // The viewer's control must already have a context menu, or the next call fails on null.
        Menu menu = control.getMenu();
        MenuAppender menuAppender = new MenuAppender(viewer, menu);
        menu.addMenuListener(menuAppender);
        instances .put(viewer, menuAppender);
    }

    /** Cleanup called to remove listeners to prevent memory leaks */
    public static void removeListener(Viewer viewer) {
    	MenuAppender menuAppender = instances.remove(viewer);
        if (menuAppender == null) return; // Not registered
        Control control = viewer.getControl();
        Menu menu = control.getMenu();
        // The site disposes the registered context menu before the viewer's control.
        if (!menu.isDisposed()) menu.removeMenuListener(menuAppender);
    }

    /**
     * The viewer is passed in as the selection provider, so the menu always reflects that viewer's
     * current selection.
     */
    private MenuAppender(ISelectionProvider selectionProvider, Menu menu) {
        this.selectionProvider = selectionProvider;
        this.menu = menu;
    }

    public void menuHidden(MenuEvent e) {
    }

    public void menuShown(MenuEvent e) {
        Object selectedObject = null;
        ISelection selection = selectionProvider.getSelection();
        if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Actions are added only for exactly one selected element. An empty or multiple
			// selection leaves the menu unchanged.
			if (structuredSelection.size() == 1) {
				selectedObject = structuredSelection.getFirstElement();
			}
		}
        if (selectedObject instanceof IFile) {
            // Use the open Project for the selected file, if there is one
            Project project = DesignedObjectAdapterFactory.findOpenProject((IFile)selectedObject);
            if (project != null) {
            	selectedObject = project;
            }
        }
        if (selectedObject == null) return;

        List<ObjectAction> actions = ActionMethodUtils.getInstance().getActions(selectedObject);
        // First set target, so possible to check isEnabled
        for (ObjectAction action : actions) {
            action.setTarget(selectedObject);
        }
        ArrayList<ObjectAction> actionsLeft = new ArrayList<ObjectAction>(actions);
        HashMap<String,org.eclipse.swt.widgets.Menu> subMenuParents = new HashMap<String,org.eclipse.swt.widgets.Menu>();
        // Enabled actions whose text starts with "New " or "Add Tag " go under a cascade item
        // named by that prefix. For example, "New Class" becomes item "Class" under "New". Each
        // cascade is created only when its first matching action is found.
        for (String prefix : new String[]{"New", "Add Tag"}) {
        	for (Iterator<ObjectAction> actionIterator = actionsLeft.iterator(); actionIterator.hasNext();) {
        		ObjectAction action = actionIterator.next();
        		if (action.isEnabled()) {
        			String text = action.getText();
        			// The trailing space is part of the match, so "Newer" stays in the main menu.
        			// Action text must not be null.
        			if (text.startsWith(prefix+" ")) {
                        org.eclipse.swt.widgets.Menu subMenuParent = subMenuParents.get(prefix);
                        if (subMenuParent == null) {
                            MenuItem mi = new MenuItem(menu, SWT.CASCADE);
                            mi.setText(prefix);
                            subMenuParent = new org.eclipse.swt.widgets.Menu (mi);
                            mi.setMenu (subMenuParent);
                            subMenuParents.put(prefix, subMenuParent);
                        }
                        // Skip the prefix separator, use the rest as text
                        text = text.substring((prefix+" ").length());
                        // CHECK items let isChecked show a check mark.
                        MenuItem mi = new MenuItem(subMenuParent, SWT.CHECK);
                        mi.setText(text);
                        if (action.isChecked()) mi.setSelection(true);
                        mi.addSelectionListener(new MenuAction(action));
                        actionIterator.remove(); // Avoid it appearing in main menu
        			}
        		}
        	}
        }

        // Whatever was not placed in a submenu is appended after the cascades. Disabled actions
        // are never shown.
        for (ObjectAction action : actionsLeft) {
            if (action.isEnabled()) {
                String text = action.getText();
                MenuItem mi = new MenuItem(menu, SWT.CHECK);
                mi.setText(text);
                if (action.isChecked()) mi.setSelection(true);
                mi.addSelectionListener(new MenuAction(action));
            }
        }

    }

    /** Menu action delegating operation */
    private static class MenuAction implements SelectionListener {
        private MyAction action;

        /** Each menu item holds an action to be executed */
        public MenuAction(MyAction action) {
            this.action = action;
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            action.run();
        }

    }
}
