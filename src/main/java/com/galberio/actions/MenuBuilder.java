package com.galberio.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

/**
 * Collects actions, named separators and submenus in order, then writes them into a menu manager.
 */
public class MenuBuilder {
	/** IActions, separator names (Strings) and MenuForSubmenus, in order. */
	private final List<Object> items = new ArrayList<Object>();

	public void add(IAction action) {
		items.add(action);
	}

	public void addSeparator(String name) {
		items.add(name);
	}

	public void addSubmenu(MenuForSubmenus submenu) {
		items.add(submenu);
	}

	/**
	 * A submenu of the main menu is built once, so it is filled each time it opens; one of the
	 * popup menu, which is rebuilt on each showing, is filled at once. JFace hides empty groups.
	 */
	public void build(IMenuManager manager, boolean mainMenu) {
		for (Object item : items) {
			if (item instanceof String) {
				manager.add(new Separator((String) item));
			} else if (item instanceof IAction) {
				manager.add((IAction) item);
			} else {
				final MenuForSubmenus submenu = (MenuForSubmenus) item;
				MenuManager menu = new MenuManager(submenu.getText()) {
					@Override
					public boolean isVisible() {
						return submenu.isVisible() && super.isVisible();
					}

					@Override
					public boolean isEnabled() {
						return submenu.isEnabled();
					}
				};
				if (mainMenu) {
					menu.setRemoveAllWhenShown(true);
					menu.addMenuListener(submenu);
				} else {
					submenu.menuAboutToShow(menu);
				}
				manager.add(menu);
			}
		}
	}
}
