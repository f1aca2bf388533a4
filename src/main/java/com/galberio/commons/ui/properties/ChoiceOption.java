package com.galberio.commons.ui.properties;

import java.util.Map;

import org.eclipse.swt.events.SelectionListener;

/**
 * An option chosen from a list, shown as a combo that may be editable.
 */
public class ChoiceOption extends Option<String> {
	protected final String[] choices;
	private boolean editable;
	private SelectionListener selectionListener;

	public ChoiceOption(String key, String label, String[] choices, Map<Object, Object> properties) {
		super(key, label, properties);
		this.choices = choices;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
}
