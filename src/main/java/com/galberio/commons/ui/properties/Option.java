package com.galberio.commons.ui.properties;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * One labelled input widget bound to a key of a properties map; T is the value type. The widget
 * shows the map's value when it is made; store() writes the widget's value back (an empty value
 * removes the key).
 */
public abstract class Option<T> {
	protected final String key;
	protected final String label;
	protected final Map<Object, Object> properties;
	protected Control control;

	protected Option(String key, String label, Map<Object, Object> properties) {
		this.key = key;
		this.label = label;
		this.properties = properties;
	}

	/** Makes the label and the widget in the two columns of the parent. */
	void create(Composite parent) {
		new Label(parent, SWT.NONE).setText(label + ":");
		control = createControl(parent);
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	protected abstract Control createControl(Composite parent);

	/** The widget's value as stored, or null for none. */
	protected abstract String getValue();

	void store() {
		String value = getValue();
		if (value == null || value.isEmpty())
			properties.remove(key);
		else
			properties.put(key, value);
	}

	/** The map's value, "" when it has none. */
	protected String value() {
		Object value = properties.get(key);
		return value != null ? value.toString() : "";
	}

	void setEnabled(boolean enabled) {
		control.setEnabled(enabled);
	}
}
