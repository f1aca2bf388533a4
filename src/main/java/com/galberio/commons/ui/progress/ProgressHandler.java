package com.galberio.commons.ui.progress;

import com.galberio.actions.UnsafeRunnable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs tasks under a progress dialog and holds the current progress monitor, so that deep code can
 * report progress. Decision: execute shows a task's error itself and then returns false, as it
 * does on cancel; it throws nothing.
 */
public class ProgressHandler {
	private static volatile IProgressMonitor current;

	public static void setCurrent(IProgressMonitor monitor) {
		current = monitor;
	}

	public static IProgressMonitor getCurrent() {
		return current;
	}

	public static void setTaskName(String name) {
		if (current != null)
			current.setTaskName(name);
	}

	public static void setWorked(int worked) {
		if (current != null)
			current.worked(worked);
	}

	public static boolean execute(Shell shell, String title, UnsafeRunnable task) {
		throw new UnsupportedOperationException();
	}
}
