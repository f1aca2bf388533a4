package com.galberio.actions;

/**
 * An entry that an editor contributes to its menus: an action, a submenu or a separator. Every
 * entry also listens to the property changes its editor rebroadcasts.
 */
public interface ActionOrMenu extends ActionPropertyListener {

	void evaluate();

	String getName();

	String getText();

	void addToMenu(MenuBuilder menuBuilder);

	void addToPopupMenu(MenuBuilder menuBuilder);
}
