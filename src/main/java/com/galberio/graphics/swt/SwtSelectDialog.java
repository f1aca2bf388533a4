/*
 * Shows a list of labels in a JFace ListDialog and reports the user's choice by its position in
 * the array.
 */
package com.galberio.graphics.swt;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A modal single-choice list dialog; select returns the chosen index, or a negative value when cancelled.
 */
public class SwtSelectDialog {

	public static int select(Shell shell, String title, String message, String[] items) {
		ListDialog dialog = new ListDialog(shell);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		// Elements are the indexes 0..n-1, so equal labels stay distinct and the result is the
		// index itself.
		Integer[] indexes = new Integer[items.length];
		for (int i = 0; i < items.length; i++) {
			indexes[i] = i;
		}
		dialog.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return items[(Integer) element];
			}
		});
		dialog.setInput(indexes);
		// An empty list has nothing to preselect.
		if (items.length > 0) {
			dialog.setInitialSelections(indexes[0]);
		}
		// Cancel, or OK without a selection, gives -1.
		if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
			return -1;
		}
		return (Integer) dialog.getResult()[0];
	}
}
