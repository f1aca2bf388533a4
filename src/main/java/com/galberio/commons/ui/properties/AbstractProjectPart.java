package com.galberio.commons.ui.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A titled group of option widgets that edit the options of data. T is an
 * AbstractConfigurableElement, properties is a copy of data.getOptions(), and store copies the
 * widget values into the options' maps without pushing them into data. Without createGroups the
 * widgets go into a plain composite with no title.
 */
public abstract class AbstractProjectPart<T extends AbstractConfigurableElement> {
	protected T data;
	protected Properties properties;
	private final Composite composite;
	private final List<Option<?>> options = new ArrayList<Option<?>>();

	protected AbstractProjectPart(Composite parent, boolean createGroups, String title, T data) {
		this.data = data;
		properties = new Properties();
		properties.putAll(data.getOptions());
		if (createGroups) {
			Group group = new Group(parent, SWT.NONE);
			group.setText(title);
			composite = group;
		} else {
			composite = new Composite(parent, SWT.NONE);
		}
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	public void add(Option<?> option) {
		option.create(composite);
		options.add(option);
	}

	public void store(Object where) {
		storeValues();
	}

	protected void storeValues() {
		for (Option<?> option : options)
			option.store();
	}

	public void setEnabled(boolean enabled) {
		for (Option<?> option : options)
			option.setEnabled(enabled);
	}
}
