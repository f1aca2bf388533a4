/*
 * Filters the selection down to classifiers that are not imported, so the inherited delete removes
 * only those.
 */
package com.galberio.actions;

import com.galberio.core.Classifier;
import com.galberio.data.Data;

import java.util.List;

public class DeleteSelectedClass extends DeleteSelection {
	@Override
	protected void addSelection(Object element, List<Data> selectedElements) {
		if (element instanceof Classifier) {
			Classifier c = (Classifier) element;
			if (!c.isImported()) {
				selectedElements.add(c);
			}
		}
	}
}
