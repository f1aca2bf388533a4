package com.galberio.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Takes the first element of a JFace selection when it is a T, and remembers it.
 */
public class Selection<T> {
	private final Class<T> type;
	private T selection;

	public Selection(Class<T> type) {
		this.type = type;
	}

	public T select(ISelection selection) {
		this.selection = null;
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (type.isInstance(first))
				this.selection = type.cast(first);
		}
		return this.selection;
	}

	public T getSelection() {
		return selection;
	}
}
