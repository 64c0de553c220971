/*
 * Passes percentage progress on to an IProgressMonitor started with 100 units, reporting only the
 * difference from the previous percentage; for example, 30 and then 75 add 30 and then 45 units.
 */
package com.miremex.ui;

import com.miremex.engine.presentation.ProgressConsumer;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorConsumer implements ProgressConsumer
{
	private static final int TOTAL_WORK = 100;
	private final IProgressMonitor monitor;
	private int progress;

	public ProgressMonitorConsumer(IProgressMonitor monitor)
	{
		this.monitor = monitor;
		this.progress = 0;
		monitor.beginTask("", TOTAL_WORK);
	}

	@Override
	public void setProgress(int percentageComplete)
	{
		monitor.worked(percentageComplete-progress);
		progress = percentageComplete;
	}

	@Override
	public void setMessage(String message)
	{
		monitor.setTaskName(message);
	}
}
