package com.galberio.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry that runs whichever of its mutually exclusive choices applies to the selection.
 * Decision: the choices are MyActions; it passes its context on to them and takes the text and
 * enablement of the active one.
 */
public class ChooseAction extends MyAction {
	private final List<MyAction> choices = new ArrayList<MyAction>();

	public ChooseAction(String text) {
		super(text);
	}

	public void addChoice(MyAction choice) {
		choices.add(choice);
	}

	public void doAction() {
		throw new UnsupportedOperationException();
	}
}
