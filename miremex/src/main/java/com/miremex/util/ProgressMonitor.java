package com.miremex.util;

/**
 * Progress of a long task, reported to whoever shows it (see {@link EclipseProgressMonitorAdaptor}).
 */
public interface ProgressMonitor {
	void beginTask(String name, int totalWork);

	void done();

	boolean isCanceled();

	void subTask(String name);

	void worked(int work);
}
