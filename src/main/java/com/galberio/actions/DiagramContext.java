package com.galberio.actions;

import com.galberio.core.AbstractDiagramData;
import com.galberio.graphics.Symbol;

/**
 * The view an action has of its editor: the active diagram, the selection and readiness.
 * getDiagram() returns AbstractDiagramData, and MyAction.context has this type.
 */
public interface DiagramContext {

	AbstractDiagramData getDiagram();

	Symbol getSelectedSymbol();

	Object getSelectedData();

	boolean isReady();
}
