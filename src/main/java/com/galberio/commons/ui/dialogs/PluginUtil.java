/*
 * Builds an IStatus from its parts; the Status constructor takes severity before the plug-in id.
 */
package com.galberio.commons.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Eclipse plug-in helpers.
 */
public class PluginUtil {

	public static IStatus createStatus(String pluginId, int severity, String message, Throwable e) {
		return new Status(severity, pluginId, message, e);
	}
}
