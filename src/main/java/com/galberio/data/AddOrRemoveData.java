/*
 * Wraps one add or remove on a DataCollection as a command whose undo performs the opposite
 * operation on the same container and child.
 */
package com.galberio.data;

/**
 * The undoable commands that add a child to a parent or remove an element from its superior.
 */
public class AddOrRemoveData implements Command {

	private final DataCollection parent;
	private final Data child;
	private final boolean add;
	private final String name;

	private AddOrRemoveData(DataCollection parent, Data child, boolean add, String name) {
		this.parent = parent;
		this.child = child;
		this.add = add;
		this.name = name;
	}

	public static Command addCommand(Data parent, Data child, String name) {
		// The parent must be a DataCollection, or the cast throws ClassCastException.
		return new AddOrRemoveData((DataCollection) parent, child, true, name);
	}

	public static Command removeCommand(Data data, String name) {
		// The superior is captured now, so undo puts the child back into the container it was
		// removed from.
		return new AddOrRemoveData(data.getSuperior(), data, false, name);
	}

	public void execute() {
		if (add) {
			parent.add(child);
		} else {
			parent.remove(child);
		}
	}

	public void undo() {
		if (add) {
			parent.remove(child);
		} else {
			parent.add(child);
		}
	}

	public String toString() {
		return name;
	}
}
