package com.galberio.data;

/**
 * The undoable commands that add a child to a parent or remove an element from its superior.
 */
public class AddOrRemoveData implements Command {

	public static Command addCommand(Data parent, Data child, String name) {
		throw new UnsupportedOperationException();
	}

	public static Command removeCommand(Data data, String name) {
		throw new UnsupportedOperationException();
	}
}
