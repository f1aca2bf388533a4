package com.galberio.commons.ui.dialogs;

/**
 * Simple confirmation and information message boxes; UIDialogs is the default implementation.
 */
public interface Dialogs {

	boolean confirm(String title, String question);

	void information(String title, String message);
}
