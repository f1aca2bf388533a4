package com.galberio.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry that runs whichever of its mutually exclusive choices applies to the selection.
 * The choices are MyActions; it passes its context on to them and takes the text and
 * enablement of the active one (the first enabled choice).
 */
public class ChooseAction extends MyAction {
	private final List<MyAction> choices = new ArrayList<MyAction>();
	private final String defaultText;
	private MyAction active;

	public ChooseAction(String text) {
		super(text);
		defaultText = text;
	}

	public void addChoice(MyAction choice) {
		choices.add(choice);
		choice.setContext(context);
	}

	@Override
	public void setContext(DiagramContext context) {
		super.setContext(context);
		for (MyAction choice : choices)
			choice.setContext(context);
	}

	@Override
	public void evaluate() {
		active = null;
		for (MyAction choice : choices) {
			choice.evaluate();
			if (active == null && choice.isEnabled())
				active = choice;
		}
		setText(active != null ? active.getText() : defaultText);
		setEnabled(active != null);
		setPopupAction(active != null);
	}

	public void doAction() throws Exception {
		if (active != null)
			active.doAction();
	}
}
