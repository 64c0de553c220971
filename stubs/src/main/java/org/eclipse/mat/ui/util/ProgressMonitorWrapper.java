package org.eclipse.mat.ui.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mat.util.IProgressListener;

/**
 * Stand-in for the Memory Analyzer's progress adapter (the Memory Analyzer is not served by a
 * registry): reports a task's progress to an Eclipse progress monitor.
 */
public class ProgressMonitorWrapper implements IProgressListener {

	private final IProgressMonitor monitor;

	public ProgressMonitorWrapper(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		monitor.beginTask(name, totalWork);
	}

	@Override
	public void subTask(String name) {
		monitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		monitor.worked(work);
	}

	@Override
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	@Override
	public void done() {
		monitor.done();
	}
}
