/*
 * Keeps only members that are not imported from the selection, so the shared delete never removes
 * imported members.
 */
package com.galberio.actions;

import com.galberio.core.MemberData;
import com.galberio.data.Data;

import java.util.List;

public class DeleteSelectedMember extends DeleteSelection {
	@Override
	protected void addSelection(Object element, List<Data> selectedElements) {
		if (element instanceof MemberData) {
			MemberData m = (MemberData) element;
			if (!m.isImported()) {
				selectedElements.add(m);
			}
		}
	}
}
