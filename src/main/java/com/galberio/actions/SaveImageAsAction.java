package com.galberio.actions;

/**
 * Saves the active diagram as an image file.
 */
public class SaveImageAsAction extends MyAction {

	public SaveImageAsAction() {
		super("Save Image As...");
	}

	public void doAction() {
		throw new UnsupportedOperationException();
	}
}
