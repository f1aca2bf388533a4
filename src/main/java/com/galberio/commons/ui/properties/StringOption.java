/*
 * Binds a text field to one properties key and shows the stored value; an empty field removes the
 * key on store().
 */
package com.galberio.commons.ui.properties;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text-field option, optionally a password field.
 */
public class StringOption extends Option<String> {
	private boolean password;

	public StringOption(String key, String label, Map<Object, Object> properties) {
		super(key, label, properties);
	}

	public String getText() {
		return ((Text) control).getText();
	}

	public void setText(String text) {
		((Text) control).setText(text);
	}

	/**
	 * Takes effect only if called before the option is added, since the style is fixed when the
	 * field is made.
	 */
	public void setPassword(boolean password) {
		this.password = password;
	}

	@Override
	protected Control createControl(Composite parent) {
		Text text = new Text(parent, SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
		text.setText(value());
		return text;
	}

	@Override
	protected String getValue() {
		return getText();
	}
}
