package com.galberio.commons.ui.properties;

import java.util.Properties;

import org.eclipse.swt.widgets.Composite;

/**
 * A titled group of option widgets that edit the options of data. Decision: T is an
 * AbstractConfigurableElement, properties is a copy of data.getOptions(), and store copies the
 * widget values into properties without pushing them into data.
 */
public abstract class AbstractProjectPart<T extends AbstractConfigurableElement> {
	protected T data;
	protected Properties properties;

	protected AbstractProjectPart(Composite parent, boolean createGroups, String title, T data) {
		throw new UnsupportedOperationException();
	}

	public void add(Option<?> option) {
		throw new UnsupportedOperationException();
	}

	public void store(Object where) {
		storeValues();
	}

	protected void storeValues() {
		throw new UnsupportedOperationException();
	}

	public void setEnabled(boolean enabled) {
		throw new UnsupportedOperationException();
	}
}
