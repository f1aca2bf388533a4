package com.galberio.ui;

/**
 * The dialog-based InputText.
 */
public class InputTextDialog implements InputText {

	public String input(String title, String prompt, String initialValue) {
		throw new UnsupportedOperationException();
	}
}
