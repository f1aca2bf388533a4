/*
 * Opens a check-box list dialog over the given items, labelling each one through the converter. It
 * returns the checked items in a new list, or null on cancel. Every item starts checked, so
 * pressing OK at once returns all of them.
 */
package com.galberio.ui;

import com.galberio.dynamic_util.Converter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * The SWT dialog implementation of SelectText: a list of check boxes, all checked at first.
 */
public class SelectDialog implements SelectText {

	@SuppressWarnings("unchecked")
	public <T> List<T> selectMany(String title, String message, List<T> items, Converter<T> toText) {
		ListSelectionDialog dialog = new ListSelectionDialog(
				PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), items,
				ArrayContentProvider.getInstance(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						return toText.convert((T) element);
					}
				}, message);
		dialog.setTitle(title);
		dialog.setInitialElementSelections(items);
		if (dialog.open() != Window.OK)
			return null;
		// The dialog's Object results are copied into a typed list; each cast is unchecked.
		List<T> selected = new ArrayList<T>();
		for (Object o : dialog.getResult())
			selected.add((T) o);
		return selected;
	}
}
