package com.galberio.actions;

import org.eclipse.jface.action.IMenuManager;

/**
 * Collects actions, named separators and submenus in order, then writes them into a menu manager.
 */
public class MenuBuilder {

	public void build(IMenuManager manager, boolean mainMenu) {
		throw new UnsupportedOperationException();
	}
}
