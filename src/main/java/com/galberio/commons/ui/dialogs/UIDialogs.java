/*
 * Implements Dialogs with JFace message boxes, each parented on the workbench's modal dialog
 * shell.
 */
package com.galberio.commons.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialogs shown as JFace message dialogs.
 */
public class UIDialogs implements Dialogs {

	public boolean confirm(String title, String question) {
		// Returns true only when the user presses OK.
		return MessageDialog.openConfirm(shell(), title, question);
	}

	public void information(String title, String message) {
		MessageDialog.openInformation(shell(), title, message);
	}

	/**
	 * Looked up again on every call, not cached.
	 */
	private static Shell shell() {
		return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
	}
}
