/*
 * Accepts each DiagramData in the selection for deletion; other elements are skipped, leaving the
 * action disabled if none remain.
 */
package com.galberio.actions;

import com.galberio.core.DiagramData;
import com.galberio.data.Data;

import java.util.List;

public class DeleteSelectedDiagram extends DeleteSelection {
	@Override
	protected void addSelection(Object element, List<Data> selectedElements) {
		if (element instanceof DiagramData) {
			selectedElements.add((Data) element);
		}
	}
}
