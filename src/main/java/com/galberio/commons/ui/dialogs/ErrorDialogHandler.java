package com.galberio.commons.ui.dialogs;

import com.galberio.actions.ErrorHandler;

/**
 * Shows errors in an error dialog.
 */
public class ErrorDialogHandler implements ErrorHandler {

	public void showError(String title, String message, Throwable error) {
		throw new UnsupportedOperationException();
	}
}
