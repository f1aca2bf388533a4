package com.galberio.actions;

/**
 * A named separator (group marker) in the editor menus. It has a name but no text.
 */
public class MySeparator implements ActionOrMenu {
	private final String name;

	public MySeparator(String name) {
		this.name = name;
	}

	public void evaluate() {
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return null;
	}

	public void addToMenu(MenuBuilder menuBuilder) {
		menuBuilder.addSeparator(name);
	}

	public void addToPopupMenu(MenuBuilder menuBuilder) {
		menuBuilder.addSeparator(name);
	}

	public void propertyChanged(Object property, Object value) {
	}
}
