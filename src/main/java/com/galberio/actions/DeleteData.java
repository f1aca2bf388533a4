/*
 * Deletes the Data element that findData returns, after a confirmation dialog, as an undoable
 * command. evaluate stores that element and enables the action only while it is non-null. doAction
 * and confirmDelete both use the stored element, so evaluate has to run after the selection
 * changes and before the action runs.
 */
package com.galberio.actions;

import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.commons.ui.dialogs.UIDialogs;
import com.galberio.data.AddOrRemoveData;
import com.galberio.data.Data;
import com.galberio.data.UndoManager;
import com.galberio.dynamic.GetProperty;
import com.galberio.util.NamedObjects;

/**
 * Deletes, after confirmation and undoably, the Data element that findData() returns; it is
 * enabled while there is one.
 */
public class DeleteData extends MyAction {
	private final GetProperty<Data> selector;
	private Data data;

	public DeleteData(String text, GetProperty<Data> selector) {
		super(text);
		this.selector = selector;
	}

	public DeleteData(String text) {
		this(text, null);
	}

	public Data findData() {
		return selector.get();
	}

	@Override
	public void evaluate() {
		// Caches the element for doAction; a null result disables the action.
		data = findData();
		setEnabled(data != null);
	}

	public void doAction() {
		if (confirmDelete())
			UndoManager.getInstance().doCommand(AddOrRemoveData.removeCommand(data, "Delete " + data.getName()));
	}

	protected boolean confirmDelete() {
		Dialogs dialogs = NamedObjects.getInstance().create(Dialogs.class, UIDialogs.class);
		return dialogs.confirm(getName(), "Do you really want to delete " + data.getName() + "?");
	}
}
