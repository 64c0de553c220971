/*
 * Runs a batch of model openings as a progress-reporting operation. The constructors turn the
 * given paths into an ordered set. run hands that set, with the layout, window and keep-open
 * flags, to OpenModelAction.openProjects on the display thread and times the call with
 * PerformanceLog.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.PerformanceLog;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class OpenProjectsJob implements IRunnableWithProgress
{
	private boolean showWindow;
	private boolean restoreLayout;
	private boolean keepOpen = false;
	boolean ignoreErrors = false;
	private Set<String> modelPaths;

	public OpenProjectsJob(String[] modelPaths, boolean restore, boolean showWindow, boolean keepOpen, boolean ignoreErrors)
	{
		this(modelPaths, restore, showWindow, keepOpen);
		this.ignoreErrors = ignoreErrors;
	}

	public OpenProjectsJob(String[] modelPaths, boolean restore, boolean showWindow, boolean keepOpen)
	{
		this(modelPaths, restore, showWindow);
		this.keepOpen = keepOpen;
	}

	public OpenProjectsJob(String[] modelPaths, boolean restore, boolean showWindow)
	{
		// A LinkedHashSet keeps the caller's order while dropping paths that resolve to the same
		// canonical file, so a relative path and an absolute path to one model become one entry.
		Set<String> set = new LinkedHashSet<>();
		for(String path: modelPaths) {
			String canonicalName = path;
			try {
				File modelFile = new File(path);
				canonicalName = modelFile.getCanonicalPath();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Opening model: can't convert model path to canonical path", e);
			}
			set.add(canonicalName);
		}
		this.modelPaths = set;
		this.restoreLayout = restore;
		this.showWindow = showWindow;
	}
	@Override
	public void run(IProgressMonitor monitor)
	{
		try
		{
			if (monitor != null)
			{
				// The title shows the path when there is one model, and a generic label when there
				// are several.
				String title = modelPaths.size() == 1 ? ActionsMessages.openingPrefix + modelPaths.iterator().next() : ActionsMessages.openingManyLabel;
				monitor.beginTask(title, IProgressMonitor.UNKNOWN);
			}
			// syncExec blocks this thread until opening finishes on the display thread, so done is
			// reported only afterwards.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					Object openTimeActionId = PerformanceLog.start();
					OpenModelAction.openProjects(modelPaths, restoreLayout, showWindow, keepOpen);
					PerformanceLog.logElapsed(openTimeActionId, String.format("Opened %s models", modelPaths.size()));
				}
			});
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}

	}
}
