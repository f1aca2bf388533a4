/*
 * Deletes the elements that a subclass's addSelection accepted, once the user confirms in a
 * dialog. A single element becomes one remove command titled with its name. Several elements are
 * wrapped in one composite command, so they reach the undo manager as a single command.
 */
package com.galberio.actions;

import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.commons.ui.dialogs.UIDialogs;
import com.galberio.data.AddOrRemoveData;
import com.galberio.data.Command;
import com.galberio.data.CompositeCommand;
import com.galberio.data.Data;
import com.galberio.data.UndoManager;
import com.galberio.util.NamedObjects;

import java.util.List;

import org.eclipse.jface.action.IAction;

public abstract class DeleteSelection extends SelectObjectAction {
	/**
	 * {@inheritDoc}
	 */
	public void run(IAction action) {
		List<Data> selection = getSelectedElements();
		for (Data d : selection) {
			// Every element must still exist when the action runs; a stale selection throws
			// instead of issuing a remove.
			if (!d.exists()) {
				throw new IllegalStateException(d.getName() + " does not exist.");
			}
		}
		boolean multi = (selection.size() != 1);
		// For example, three elements give the title "Delete 3 objects" and the question "Do you
		// really want to delete these objects?".
		String title = "Delete " + (selection.size() == 1 ? selection.get(0).getName() : selection.size() + " objects");
		String question = "Do you really want to delete " + (multi ? "these" : "this") + " object" + (multi ? "s" : "")
				+ "?";
		Dialogs dialogs = NamedObjects.getInstance().create(Dialogs.class, UIDialogs.class);
		if (dialogs.confirm(title, question)) {
			if (selection.size() == 1) {
				Data d = selection.get(0);
				Command command = AddOrRemoveData.removeCommand(d, title);
				UndoManager.getInstance().doCommand(command);
			} else {
				CompositeCommand command = new CompositeCommand(title, new Command[0]);
				for (Data d : selection) {
					command.add(AddOrRemoveData.removeCommand(d, "Delete " + d.getName()));
				}
				UndoManager.getInstance().doCommand(command);
			}
		}
	}
}
