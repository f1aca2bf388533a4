package com.galberio.ui;

/**
 * Asks the user for a line of text; returns null on cancel.
 */
public interface InputText {

	String input(String title, String prompt, String initialValue);
}
