package com.galberio.actions;

import com.galberio.graphics.Symbol;

/**
 * Removes the selected symbol from the diagram, keeping its model element, when canHide allows it.
 */
public abstract class HideSymbolAction extends MyAction {

	public HideSymbolAction() {
		super("Remove from Diagram");
	}

	public abstract boolean canHide(Symbol symbol);

	public void doAction() {
		throw new UnsupportedOperationException();
	}
}
