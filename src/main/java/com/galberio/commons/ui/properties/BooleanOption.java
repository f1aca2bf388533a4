/*
 * Binds a checkbox to one properties key: the box starts checked only when the stored value parses
 * as true, and store() writes back "true" or "false".
 */
package com.galberio.commons.ui.properties;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A checkbox option, stored as the string "true" or "false".
 */
public class BooleanOption extends Option<Boolean> {

	public BooleanOption(String key, String label, Map<Object, Object> properties) {
		super(key, label, properties);
	}

	/**
	 * Takes the key and display name from a boolean user option.
	 */
	public BooleanOption(BooleanUserOption option, Map<Object, Object> properties) {
		this(option.key, option.name, properties);
	}

	/** The checkbox carries the label and spans both columns. */
	@Override
	void create(Composite parent) {
		control = createControl(parent);
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	@Override
	protected Control createControl(Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		// A missing key gives "" from value(), which parses as false, so the box starts unchecked.
		button.setSelection(Boolean.parseBoolean(value()));
		return button;
	}

	@Override
	protected String getValue() {
		return Boolean.toString(((Button) control).getSelection());
	}
}
