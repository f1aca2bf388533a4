package com.galberio.commons.ui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog that drives the AbstractWizardPage hooks: Next and Finish first complete() the
 * current page, and Next then prepare()s the next page; either returning false stays on the page.
 */
public class MyWizardDialog extends WizardDialog {

	public MyWizardDialog(Shell parent, IWizard wizard) {
		super(parent, wizard);
	}

	@Override
	protected void nextPressed() {
		IWizardPage page = getCurrentPage();
		if (!complete(page))
			return;
		IWizardPage next = page.getNextPage();
		if (next instanceof AbstractWizardPage && !((AbstractWizardPage) next).prepare())
			return;
		super.nextPressed();
	}

	@Override
	protected void finishPressed() {
		if (complete(getCurrentPage()))
			super.finishPressed();
	}

	private static boolean complete(IWizardPage page) {
		return !(page instanceof AbstractWizardPage) || ((AbstractWizardPage) page).complete();
	}
}
