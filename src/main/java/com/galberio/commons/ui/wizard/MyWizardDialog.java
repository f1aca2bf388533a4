package com.galberio.commons.ui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog that drives the AbstractWizardPage hooks.
 */
public class MyWizardDialog extends WizardDialog {

	public MyWizardDialog(Shell parent, IWizard wizard) {
		super(parent, wizard);
	}
}
