package com.galberio.core.plugin;

import com.galberio.designer.DesignerPlugin;

/**
 * The logging front end of the core classes. The core lives in the one
 * designer bundle, so getInstance returns the DesignerPlugin and logging goes through it.
 */
public class CorePlugin {

	public static DesignerPlugin getInstance() {
		return DesignerPlugin.getInstance();
	}

	public static void error(String message, Throwable e) {
		DesignerPlugin.error(message, e);
	}

	public static void warning(String message, Throwable e) {
		DesignerPlugin.warning(message, e);
	}
}
