package com.galberio.actions;

/**
 * Reports errors to the user; ErrorDialogHandler is the default implementation.
 */
public interface ErrorHandler {

	void showError(String title, String message, Throwable error);
}
