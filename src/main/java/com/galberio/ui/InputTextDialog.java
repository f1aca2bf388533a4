/*
 * Opens a modal JFace input dialog on the workbench's modal dialog shell and returns the entered
 * text, or null when the user cancels or closes it.
 */
package com.galberio.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog-based InputText.
 */
public class InputTextDialog implements InputText {

	public String input(String title, String prompt, String initialValue) {
		InputDialog dialog = new InputDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
				title, prompt, initialValue, null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}
}
