package com.galberio.actions;

/**
 * A unit of work that may throw, typically run under a progress dialog.
 */
public interface UnsafeRunnable {

	void execute() throws Exception;
}
