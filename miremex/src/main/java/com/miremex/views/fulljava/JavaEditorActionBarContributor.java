/*
 * Supplies the edit actions (cut, copy, paste, delete, select all, find/replace) for the Java text
 * editor and installs them as the workbench's global handlers. The actions are built once per
 * contributor in the instance initializer. init stores the action bars and adds a status-line
 * slot. setActiveEditor then points each action at the new editor part and registers it again.
 * setActiveEditor does nothing until init has stored the action bars, so init must come first.
 */
package com.miremex.views.fulljava;

import com.miremex.actions.StatusLineContributionItem;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.fulljava.actions.JavaEditorAction;
import com.miremex.views.fulljava.actions.PasteAction;
import com.miremex.views.fulljava.actions.SelectionListeningAction;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * Action bar contributor for text editor
 *
 */
public class JavaEditorActionBarContributor implements IEditorActionBarContributor {

	private IActionBars actionBars;

	private JavaEditorAction cutAction;
	private JavaEditorAction copyAction;
	private PasteAction pasteAction;
	private JavaEditorAction deleteAction;
	private JavaEditorAction selectAllAction;
	private FindReplaceAction findReplaceAction;
	{
		// The paste action is built from the cut and copy actions, so those two must be created
		// before it in this block.
		cutAction = new SelectionListeningAction("com.miremex.commands.CutCommand", ActionsMessages.cutLabel, "icons/etool16/Cut_edit.gif", ITextOperationTarget.CUT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		copyAction = new SelectionListeningAction("com.miremex.commands.CopyCommand", ActionsMessages.copyLabel, "icons/etool16/Copy_edit.gif", ITextOperationTarget.COPY); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		pasteAction = new PasteAction(cutAction, copyAction);
		deleteAction = new JavaEditorAction("com.miremex.commands.DeleteCommand", ActionsMessages.deleteLabel, "icons/etool16/Delete_edit.gif", ITextOperationTarget.DELETE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		selectAllAction = new JavaEditorAction("com.miremex.commands.SelectAllCommand", ActionsMessages.selectAllLabel, null, ITextOperationTarget.SELECT_ALL); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see IEditorActionBarContributor#dispose()
	 */
	public void dispose() {
		// Disposes the five actions created in the initializer.
		cutAction.dispose();
		copyAction.dispose();
		pasteAction.dispose();
		deleteAction.dispose();
		selectAllAction.dispose();
	}

	/* (non-Javadoc)
	 * @see IEditorActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
	 */
	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		actionBars = bars;
		IToolBarManager manager = bars.getToolBarManager();
		// With force set to false, the toolbar is refreshed only if it is marked dirty.
		manager.update(false);


		/* add position indicator */
		IStatusLineManager slManager = bars.getStatusLineManager();
		// Position indicator item registered under the id "InputPosition".
		StatusLineContributionItem slPos= new StatusLineContributionItem("InputPosition", 20); //$NON-NLS-1$
		slManager.add(slPos);
		slPos.setVisible(true);

		// Pushes the toolbar and status-line changes to the workbench.
		bars.updateActionBars();
	}

	/* (non-Javadoc)
	 * @see IEditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IEditorPart part) {
		// Before init there are no action bars to register handlers with, so the call is ignored.
		if (actionBars == null) return;

		cutAction.setEditor(part);
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);

		copyAction.setEditor(part);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

		pasteAction.setEditor(part);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);

		deleteAction.setEditor(part);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

		selectAllAction.setEditor(part);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);

		// FindReplaceAction requires a resource bundle; this one has no keys and answers null to
		// every lookup.
		ResourceBundle bundle = new ResourceBundle() {
			
			@Override
			public Enumeration<String> getKeys() {
				return Collections.emptyEnumeration();
			}
			@Override
			protected Object handleGetObject(String key) {
				return null;
			}
		};
		// A new find/replace action is made for each activated editor because it is bound to the
		// part given here, and it replaces the FIND handler of the previous editor.
		findReplaceAction = new FindReplaceAction(bundle, (String)null, part);
		// The definition id ties the action to the find command, so that command's key binding
		// triggers it.
		findReplaceAction.setActionDefinitionId("com.miremex.commands.FindCommand"); //$NON-NLS-1$
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), findReplaceAction);
				
		actionBars.updateActionBars();
	}
}
