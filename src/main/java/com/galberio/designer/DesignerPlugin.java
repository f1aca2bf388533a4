/*
 * Plugin singleton that sends error, warning and info messages to the platform log once an
 * instance exists, and to standard error before that. The constructor sets the shared instance, so
 * the static helpers depend on the platform having created the plugin.
 */
package com.galberio.designer;

import com.galberio.commons.ui.dialogs.PluginUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Designer plugin.
 * 
 */
public class DesignerPlugin extends AbstractUIPlugin {

	private static DesignerPlugin instance;

	public DesignerPlugin() {
		// Each construction replaces the shared instance that the static logging methods read.
		instance = this;
	}

	public static DesignerPlugin getInstance() {
		return instance;
	}

	/** Pass the error to the log. */
	static public void error(String s, Throwable e) {
		if (instance != null) {
			instance.getLog().log(createStatus(IStatus.ERROR, s, e));
		} else {
			// With no instance there is no log, so the message and any stack trace go to standard
			// error.
			System.err.println(s);
			if (e != null)
				e.printStackTrace();
		}
	}

	/** Pass the warning to the log. */
	static public void warning(String s, Throwable e) {
		if (instance != null) {
			instance.getLog().log(createStatus(IStatus.WARNING, s, e));
		} else {
			System.err.println(s);
			if (e != null)
				e.printStackTrace();
		}
	}

	/** Pass the info to the log. */
	static public void info(String s) {
		if (instance != null) {
			instance.getLog().log(createStatus(IStatus.INFO, s, null));
		} else {
			System.err.println(s);
		}
	}

	static public String getPluginId() {
		return "com.objectgeneration.method";
	}

	/** Create a status object. */
	public static IStatus createStatus(int severity, String s, Throwable e) {
		return PluginUtil.createStatus(getPluginId(), severity, s, e);
	}

}
