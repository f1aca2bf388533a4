package com.galberio.commons.ui.dialogs;

import com.galberio.actions.ErrorHandler;
import com.galberio.designer.DesignerPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the message of an error in an error dialog and writes the error, with its stack trace, to
 * the plug-in's log.
 */
public class ErrorDialogHandler implements ErrorHandler {

	public void showError(String title, String message, Throwable error) {
		if (message == null)
			message = error != null ? error.toString() : title;
		DesignerPlugin.error(title + ": " + message, error);
		MessageDialog.openError(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), title, message);
	}
}
