/*
 * Keeps the ordered list of actions, submenus and separators for a diagram editor, and tracks the
 * active diagram in a DynamicObject owned by this object. This object is a DynamicParent that
 * passes value bookkeeping to a DynamicParentImpl. Each added entry gets started UpdateAction
 * derived values that call its evaluate methods. The same list feeds the main menu, the toolbar
 * and a popup menu that is rebuilt on every show. Property changes are forwarded to every entry.
 */
package com.galberio.ui;

import com.galberio.actions.ActionMethodUtils;
import com.galberio.actions.ActionOrMenu;
import com.galberio.actions.ActionPropertyListener;
import com.galberio.actions.DiagramContext;
import com.galberio.actions.MenuBuilder;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.actions.MySeparator;
import com.galberio.actions.ObjectAction;
import com.galberio.actions.SaveImageAsAction;
import com.galberio.core.AbstractDiagramData;
import com.galberio.core.DesignModel;
import com.galberio.core.Project;
import com.galberio.data.Data;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;
import com.galberio.dynamic.GetProperty;
import com.galberio.dynamic_util.Validator;
import com.galberio.graphics.Diagram;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.swt.SwtDiagramCanvas;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class EditorActions<T extends AbstractDiagramData> implements ActionPropertyListener,
    DiagramContext, DynamicParent {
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

    public void dispose() {
        dynamicParentDelegate.dispose();
    }

    /**
     * List of action contributed to the menu and toolbar.
     */
    private Vector<ActionOrMenu> actionsAndMenus = new Vector<ActionOrMenu>();
    /**
     * Registered under this object as parent with the name "diagram". getDiagram reads it with
     * get(), while the popup menu and error dialog read it with getStatic().
     */
    private DynamicObject<T> diagram = new DynamicObject<T>(this, "diagram");

    public EditorActions() {
        // Every instance starts with this one entry, marked as a popup action, so
        // findAction(SaveImageAsAction.class) always finds it.
        addAction(new SaveImageAsAction().setPopupAction(true));
    }

    /**
     * Return true if there is a diagram selected and thie diagram was created.
     */
    public boolean exists() {
        // True only when a diagram is set and that diagram itself reports exists().
        if (diagram != null && diagram.get() != null && diagram.get().exists())
            return true;
        else
            return false;
    }

    public void addAction(MyAction action) {
        // The context is set before the entry is added, because adding it starts update values
        // that call the action's evaluate methods.
        action.setContext(this);
        addActionOrMenu(action);
    }

    public void setEditor(DiagramEditor<T> editor) {
        // A null editor clears the active diagram.
        if (editor != null)
            setActiveDiagram(editor.getDiagram());
        else
            setActiveDiagram(null);
    }

    public void setActiveDiagram(T aDiagram) {
        diagram.set(aDiagram);
    }

    public T getDiagram() {
        return diagram.get();
    }

    protected T getDiagramStatic() {
        return diagram.getStatic();
    }

    public GetProperty<T> diagram() {
        return diagram;
    }

    /**
     * Return selected symbol.
     */
    public Symbol getSelectedSymbol() {
        // Null when no diagram is active.
        Diagram dia = getDiagram();
        return dia != null ? dia.getSelection() : null;
    }

    /**
     * Return selected data.
     */
    public Object getSelectedData() {
        Diagram dia = getDiagram();
        return dia != null ? dia.getSelectedData() : null;
    }

    /**
     * Return true when diagram is ready.
     */
    public boolean isReady() {
        Diagram dia = getDiagram();
        // No active diagram counts as not ready.
        return dia != null ? dia.isReady() : false;
    }

    /**
     * Return diagram's shell.
     */
    protected Shell getShell() {
        // Needs an active diagram whose view is a SwtDiagramCanvas; otherwise this throws
        // NullPointerException or ClassCastException.
        return ((SwtDiagramCanvas) getDiagram().getView()).getShell();
    }

    /**
     * Each instance is created under this object with the name "update" and is started in its
     * constructor. Creating one is all that is needed; the anonymous instances in addActionOrMenu
     * are not kept in a field.
     */
    private abstract class UpdateAction extends DerivedValue {
        public UpdateAction() {
            super(EditorActions.this, "update");
            start();
        }

        protected abstract void evaluate();

        @Override
        public void stop() {
            super.stop();
        }
    }

    public final void addMenuForSubmenus(MenuForSubmenus m) {
        addActionOrMenu(m);
    }

    public final void addSeparator(String name) {
        addActionOrMenu(new MySeparator(name));
    }

    private final void addActionOrMenu(ActionOrMenu action) {
        // List order is the order used for the menu, the toolbar and the popup. A separator or
        // submenu gets one update value, for evaluate(). A MyAction gets two more, for selected
        // symbol and selected data, so three in all.
        actionsAndMenus.add(action);
        new UpdateAction() {
            protected void evaluate() {
                action.evaluate();
            }
        };
        if (action instanceof MyAction) {
            final MyAction myAction = (MyAction) action;
            new UpdateAction() {
                protected void evaluate() {
                    myAction.evaluateSelectedSymbol();
                }
            };
            new UpdateAction() {
                protected void evaluate() {
                    myAction.evaluateSelectedData();
                }
            };

        }
    }

    /**
     * Returns the first entry that is an instance of the class, so a subclass instance also
     * matches. A null class is rejected by the Validator.
     */
    public ActionOrMenu findAction(Class cl) {
        Validator.checkNotNull(cl, "class");
        for (ActionOrMenu action : actionsAndMenus)
            if (cl.isInstance(action))
                return action;
        return null;
    }

    /**
     * Matches on getName(); a null text throws NullPointerException.
     */
    public ActionOrMenu findAction(String text) {
        for (ActionOrMenu action : actionsAndMenus)
            if (text.equals(action.getName()))
                return action;
        return null;
    }

    /**
     * Same as findAction(String), but matches the displayed getText() instead of the name.
     */
    public ActionOrMenu findActionText(String text) {
        for (ActionOrMenu action : actionsAndMenus)
            if (text.equals(action.getText()))
                return action;
        return null;
    }

    /**
     * Adding actions to the menu.
     */
    public void contributeToMenu(IMenuManager menuManager) {
        MenuBuilder menuBuilder = new MenuBuilder();
        for (ActionOrMenu a : actionsAndMenus)
            a.addToMenu(menuBuilder);
        // Passes true here, where the popup menu passes false.
        menuBuilder.build(menuManager, true);
    }

    /**
     * Adding toolbar actions to the toolbar.
     */
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        for (ActionOrMenu a : actionsAndMenus) {
            if (a instanceof MyAction) {
                MyAction action = (MyAction) a;
                // Only MyAction entries flagged for the toolbar are added; separators and submenus
                // never reach the toolbar.
                if (action.isToolbarAction())
                    toolBarManager.add(action);
            }
        }
    }

    private MenuManager popupMenu = null;

    public MenuManager getPopupMenu() {
        return popupMenu;
    }

    /**
     * Attach the menu to the composite control.
     */
    public void hookPopupMenu(Control control) {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each show, so the listener rebuilds it from the current
        // actions and selection every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                EditorActions.this.contributeToPopupMenu(manager);
            }
        });
        // Attach the menu to the control
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
        // Kept so getPopupMenu can return it; it is null until this method runs.
        popupMenu = menuMgr;
    }

    /**
     * Contribute to the menu used as a right-click popup menu.
     */
    public void contributeToPopupMenu(IMenuManager menuManager) {
        MenuBuilder menuBuilder = new MenuBuilder();
        for (ActionOrMenu a : actionsAndMenus)
            a.addToPopupMenu(menuBuilder);
        // Object actions follow the entry actions. They come from the selected symbol, or from the
        // diagram itself when nothing is selected. Without a diagram, only the entry actions
        // appear.
        Diagram diagram = getDiagramStatic();
        if (diagram != null) {
            Object symbol = diagram.getSelection();
            if (symbol != null)
                showObjectActions(symbol, menuBuilder);
            else
                showObjectActions(diagram, menuBuilder);
        }
        // The "Additions" separator goes into the manager before the builder's items are built
        // into it.
        menuManager.add(new Separator("Additions"));
        menuBuilder.build(menuManager, false);
    }

    public void updateActions() {
        for (ActionOrMenu a : actionsAndMenus) {
            if (a instanceof MyAction) {
                MyAction action = (MyAction) a;
                // Separators and submenus are skipped; only MyAction entries are updated.
                action.update();
            }
        }
    }

    public void propertyChanged(Object property, Object value) {
        sendProperty(property, value);
    }

    public void sendProperty(Object property, Object value) {
        // Unlike updateActions, this reaches every entry, including separators and submenus.
        for (ActionOrMenu a : actionsAndMenus)
            a.propertyChanged(property, value);
    }

    /**
     * Add an object's actions to the menu.
     */
    private void showObjectActions(Object object, MenuBuilder menuBuilder) {
        List<ObjectAction> actions = ActionMethodUtils.getInstance().getActions(object);
        for (ObjectAction action : actions) {
            action.setEnabled(action.isEnabled());
            // Each object action is pointed at the object it was looked up for before it joins the
            // menu.
            action.setTarget(object);
            action.addToMenu(menuBuilder);
        }
    }

    /**
     * Return Data.
     */
    private static Data getSelectedData(ISelection selection) {
        // Yields Data only for a structured selection holding exactly one element, which must be
        // an IJavaElement. For example, two Java elements return null on the second pass, and an
        // empty selection or any non-Java element also returns null.
        if (selection instanceof IStructuredSelection) {
            IJavaElement javaElement = null;
            IStructuredSelection sel = (IStructuredSelection) selection;
            Iterator i = sel.iterator();
            while (i.hasNext()) {
                Object element = i.next();
                if (!(element instanceof IJavaElement))
                    return null;
                if (javaElement != null)
                    return null;
                javaElement = (IJavaElement) element;
            }
            if (javaElement != null) {
                try {
                    DesignModel designModel = DesignModel.getInstance();
                    Project project = designModel.getProject(javaElement.getJavaProject());
                    // Any Throwable from the project lookup or the search is swallowed, and null
                    // is returned.
                    return project.findData(javaElement);
                } catch (Throwable err) {
                    // Ignore all errors.
                }
            }
        }
        return null;
    }

    /**
     * User wants to cancel the creation of the link between symbols.
     */
    protected class CancelDrawLine extends MyAction {
        public CancelDrawLine() {
            super("Cancel");
        }

        public void evaluate() {
            AbstractDiagramData diagram = EditorActions.this.getDiagram();
            boolean popup = diagram != null && diagram.isDrawingLine();
            // Always enabled, but it appears in the popup only while the diagram is drawing a
            // line.
            setEnabled(true);
            setPopupAction(popup);
        }

        public void doAction() {
            AbstractDiagramData diagram = EditorActions.this.getDiagram();
            // Assumes an active diagram; with none, this throws NullPointerException.
            diagram.cancelDrawLine();
        }
    }

    /**
     * Show error by popup a dialog box.
     */
    protected void showErrorDialog(MyAction action, String text) {
        // The action's text is passed as the dialog title. This needs an active diagram.
        getDiagramStatic().getView().showErrorDialog(action.getText(), text);
    }
}
