package com.galberio.commons.ui.progress;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.UnsafeRunnable;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.util.NamedObjects;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Runs tasks under a progress dialog and holds the current progress monitor, so that deep code can
 * report progress. execute shows a task's error itself and then returns false, as it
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

	/**
	 * Runs the task on the UI thread (it may touch widgets and the diagrams that show the model)
	 * with its monitor as the current one.
	 */
	public static boolean execute(Shell shell, String title, UnsafeRunnable task) {
		if (shell == null)
			shell = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(title);
			}
		};
		IProgressMonitor previous = current;
		try {
			dialog.run(false, true, monitor -> {
				setCurrent(monitor);
				monitor.beginTask(title, IProgressMonitor.UNKNOWN);
				try {
					task.execute();
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			Throwable error = e.getCause();
			NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class).showError(title,
					error.getMessage(), error);
			return false;
		} catch (InterruptedException e) {
			return false;
		} finally {
			setCurrent(previous);
		}
	}
}
