package com.galberio.data;

/**
 * Executes commands and records them on the undo stack.
 */
public class UndoManager {

	private static final UndoManager instance = new UndoManager();

	public static UndoManager getInstance() {
		return instance;
	}

	public void doCommand(Command command) {
		throw new UnsupportedOperationException();
	}
}
