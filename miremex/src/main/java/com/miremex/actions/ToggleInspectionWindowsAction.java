package com.miremex.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Shows or hides the inspection windows in the graphical editors. The editors read
 * {@link #isVisible} when they paint and repaint when it changed since they were last active.
 */
public class ToggleInspectionWindowsAction implements IEditorActionDelegate
{
	public static boolean isVisible = true;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		action.setChecked(isVisible);
	}

	@Override
	public void run(IAction action)
	{
		isVisible = action.isChecked();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
