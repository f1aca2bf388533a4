package com.galberio.actions;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.LegacyActionTools;

/**
 * A cascading submenu entry whose items are filled in menuAboutToShow each time it opens; it has
 * the same enabled, popup and visibility flags as MyAction.
 */
public abstract class MenuForSubmenus implements ActionOrMenu, IMenuListener {
	private final String text;
	private boolean enabled = true;
	private boolean popupAction;
	private boolean visible = true;

	public MenuForSubmenus(String text) {
		this.text = text;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPopupAction(boolean popup) {
		this.popupAction = popup;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return LegacyActionTools.removeMnemonics(text);
	}

	public String getText() {
		return text;
	}

	public void addToMenu(MenuBuilder menuBuilder) {
		menuBuilder.addSubmenu(this);
	}

	public void addToPopupMenu(MenuBuilder menuBuilder) {
		if (popupAction && visible)
			menuBuilder.addSubmenu(this);
	}

	public void propertyChanged(Object property, Object value) {
	}
}
