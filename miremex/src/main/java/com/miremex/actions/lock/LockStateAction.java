/*
 * Shared base for the lock and unlock actions. It tracks the latest structured selection from a
 * viewer and, on each change, recomputes the label and enablement. Running it applies the
 * subclass's lock value to the whole selection as one property-change command. Subclasses supply
 * the enable test, the lock value and the singular and plural labels.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class LockStateAction extends Action implements ISelectionChangedListener
{
	private StructuredSelection selection;

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		if (event.getSelection() instanceof StructuredSelection)
		{
			selection = (StructuredSelection)event.getSelection();
		}
		else
		{
			// A non-structured selection is treated as no selection, which leaves the action
			// disabled with the singular label.
			selection = null;
		}
		updateText();
		updateEnabled();
	}

	protected abstract boolean checkEnableCondition(OMAbstractAnimationLayerElement el);

	private void updateEnabled()
	{
		// Starts disabled and turns on at the first layer element that passes the subclass test;
		// other element types are ignored, and null or empty selections stay disabled.
		setEnabled(false);
		if (selection != null && !selection.isEmpty())
		{
			for (Object o : selection)
			{
				if ((o instanceof OMAbstractAnimationLayerElement) && checkEnableCondition((OMAbstractAnimationLayerElement)o))
				{
					setEnabled(true);
					return;
				}
			}
		}
	}

	protected abstract String getSingleSelectionText();
	protected abstract String getMultiplySelectionText();

	private void updateText()
	{
		// Plural text only when more than one element is selected; null, empty and single
		// selections all use the singular text.
		setText(selection != null && selection.size() > 1 ? getMultiplySelectionText() : getSingleSelectionText());
	}

	protected abstract boolean getLockPropertyValue();

	@Override
	public void run()
	{
		// The command gets the whole selection, including elements that already have the target
		// lock state, and runs on the workspace command stack.
		PropertyChangeCommand command = new PropertyChangeCommand(selection, "Lock Shape", getLockPropertyValue());
		MireMexWorkspace.getCommandStack().execute(command);
		// Sets the tree view's selection back to the same elements after the command has run.
		CommandUtil.getTreeView().setSelection(selection);
	}
}
