package com.galberio.commons.ui.properties;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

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

	/** The listener hears the combo's selections, whether it is set before or after add. */
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
		if (control != null)
			((Combo) control).addSelectionListener(selectionListener);
	}

	@Override
	protected Control createControl(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | (editable ? SWT.NONE : SWT.READ_ONLY));
		combo.setItems(choices);
		combo.setText(value());
		if (selectionListener != null)
			combo.addSelectionListener(selectionListener);
		return combo;
	}

	@Override
	protected String getValue() {
		return ((Combo) control).getText();
	}
}
