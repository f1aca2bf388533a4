package com.galberio.commons.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page with lifecycle hooks: prepare() before it is shown, complete() when leaving it
 * forward, skip() to jump over it; its content goes into createControlsInComposite. It
 * declares no setNeedsProgressMonitor; the JDBC page's call binds to its enclosing Wizard.
 */
public abstract class AbstractWizardPage extends WizardPage {

	public AbstractWizardPage(String pageName) {
		super(pageName, pageName, null);
	}

	/** Makes the page's control: a composite with a one-column grid. */
	protected Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		return composite;
	}

	public void createControl(Composite parent) {
		createControlsInComposite(createComposite(parent));
	}

	protected void createControlsInComposite(Composite composite) {
	}

	public boolean complete() {
		return true;
	}

	public boolean skip() {
		return false;
	}

	public boolean prepare() {
		return true;
	}
}
