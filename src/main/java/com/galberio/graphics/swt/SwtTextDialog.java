package com.galberio.graphics.swt;

import org.eclipse.swt.widgets.Shell;

/**
 * A modal text editor dialog; input returns the edited text, or null when cancelled.
 */
public class SwtTextDialog {

	public static String input(Shell shell, String title, String initialText) {
		throw new UnsupportedOperationException();
	}
}
