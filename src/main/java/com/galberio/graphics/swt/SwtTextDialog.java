/*
 * Opens a resizable modal dialog with a multi-line wrapping text box under the caller's title, and
 * returns what was typed when OK is pressed.
 */
package com.galberio.graphics.swt;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A modal text editor dialog; input returns the edited text, or null when cancelled.
 */
public class SwtTextDialog {

	public static String input(Shell shell, String title, String initialText) {
		// A one-element array lets the anonymous dialog hand the text out, since captured locals
		// must be effectively final.
		String[] result = new String[1];
		Dialog dialog = new Dialog(shell) {
			private Text text;

			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(title);
			}

			protected boolean isResizable() {
				return true;
			}

			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
				// A null initial text starts an empty box.
				text.setText(initialText != null ? initialText : "");
				GridDataFactory.fillDefaults().grab(true, true).hint(500, 250).applyTo(text);
				return area;
			}

			protected void okPressed() {
				// Read before super.okPressed closes the dialog and disposes the text widget.
				result[0] = text.getText();
				super.okPressed();
			}
		};
		return dialog.open() == Window.OK ? result[0] : null;
	}
}
