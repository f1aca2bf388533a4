package com.galberio.graphics.swt;

import org.eclipse.swt.widgets.Shell;

/**
 * A modal single-choice list dialog; select returns the chosen index, or a negative value when cancelled.
 */
public class SwtSelectDialog {

	public static int select(Shell shell, String title, String message, String[] items) {
		throw new UnsupportedOperationException();
	}
}
