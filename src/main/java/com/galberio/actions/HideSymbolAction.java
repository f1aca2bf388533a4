package com.galberio.actions;

import com.galberio.core.AbstractDiagramData;
import com.galberio.graphics.Symbol;

/**
 * Removes the selected symbol from the diagram, keeping its model element, when canHide allows it.
 */
public abstract class HideSymbolAction extends MyAction {

	public HideSymbolAction() {
		super("Remove from Diagram");
	}

	public abstract boolean canHide(Symbol symbol);

	@Override
	public void evaluate() {
		Symbol symbol = context.getSelectedSymbol();
		boolean can = symbol != null && canHide(symbol);
		setEnabled(can);
		setPopupAction(can);
	}

	public void doAction() {
		AbstractDiagramData diagram = context.getDiagram();
		diagram.remove(context.getSelectedSymbol());
		diagram.setDirty(true);
		diagram.repaint();
	}
}
