package com.galberio.data;

/**
 * An undoable model change.
 */
public interface Command {

	void execute();

	/** Reverts what execute() did. */
	void undo();
}
