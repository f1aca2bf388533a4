package com.galberio.graphics.swt;

import org.eclipse.ui.IEditorSite;

/**
 * Shows a diagram's status and error messages on the status line of an editor site; it is itself the type of
 * Diagram.setStatusDelegate (decided: no separate delegate interface).
 */
public class EclipseStatus {
	private final IEditorSite site;

	public EclipseStatus(IEditorSite site) {
		this.site = site;
	}
}
