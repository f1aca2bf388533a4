package com.galberio.graphics.swt;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorSite;

/**
 * Shows a diagram's status and error messages on the status line of an editor site; it is itself the type of
 * Diagram.setStatusDelegate.
 */
public class EclipseStatus {
	private final IEditorSite site;

	public EclipseStatus(IEditorSite site) {
		this.site = site;
	}

	private IStatusLineManager getManager() {
		return site.getActionBars().getStatusLineManager();
	}

	/** Shows the message and clears the error message. */
	public void setMessage(String message) {
		getManager().setErrorMessage(null);
		getManager().setMessage(message);
	}

	/** Shows the error message; null clears it. */
	public void setErrorMessage(String message) {
		getManager().setErrorMessage(message);
	}
}
