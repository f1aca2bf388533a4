package com.galberio.data;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Executes commands and records them on the undo stack.
 */
public class UndoManager {

	private static final UndoManager instance = new UndoManager();

	private final Deque<Command> done = new ArrayDeque<Command>();

	public static UndoManager getInstance() {
		return instance;
	}

	public void doCommand(Command command) {
		command.execute();
		done.push(command);
	}

	/** Reverts the last command done; false when there is none. */
	public boolean undo() {
		if (done.isEmpty()) {
			return false;
		}
		done.pop().undo();
		return true;
	}
}
