package com.galberio.commons.ui.dialogs;

/**
 * Dialogs shown as JFace message dialogs.
 */
public class UIDialogs implements Dialogs {

	public boolean confirm(String title, String question) {
		throw new UnsupportedOperationException();
	}

	public void information(String title, String message) {
		throw new UnsupportedOperationException();
	}
}
