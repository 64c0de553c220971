/*
 * Decides which command stack belongs to the part the user is working in and notifies registered
 * listeners when that choice changes. One instance, created when the class loads, attaches a part
 * listener to the active workbench page. Activation, bring-to-top and opening all run the same
 * check, while closing and deactivation are ignored.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.util.ALListenerList;
import com.miremex.views.database.editor.DatabaseTableEditor;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class CommandStackManager {

	/**
	 * Built eagerly, so the class must first be used while the workbench has an active window with
	 * an active page.
	 */
	private static CommandStackManager instance = new CommandStackManager();
	
	public static CommandStackManager getInstance() {
		return instance;
	}
	
	
	private final ALListenerList<ICommandStackSwitchedListener> listeners = new ALListenerList<>();
	private final IPartListener partListener = new IPartListener() {
		
		private ICommandStack<?> activeCommandStack = MireMexWorkspace.getCommandStack();

		@Override
		public void partActivated(IWorkbenchPart part) {
			updateCommandStack(part);
		}

		// A DatabaseTableEditor's own stack is used only while it is the active editor; any other
		// part, such as a view activated after that editor, falls back to the workspace stack.
		// Listeners fire only when the chosen stack is a different object, so reactivating the
		// same editor notifies nobody.
		private void updateCommandStack(IWorkbenchPart part) {
			ICommandStack<?> commandStack;
			if ( part == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
					&&
					part instanceof DatabaseTableEditor
			) {
				commandStack = ((DatabaseTableEditor) part).getCommandStack();
			} else {
				commandStack = MireMexWorkspace.getCommandStack();
			}
			
			if (activeCommandStack != commandStack) {
				activeCommandStack = commandStack;
				listeners.forEach(l -> l.commandStackSwitched(activeCommandStack));
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			updateCommandStack(part);
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			updateCommandStack(part);
		}
	};
	
	private CommandStackManager() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(partListener);
	}
	
	public void addCommandStackSwitchedListener(ICommandStackSwitchedListener l) {
		listeners.addImpl(l);
	}

	public void removeCommandStackSwitchedListener(ICommandStackSwitchedListener l) {
		listeners.removeImpl(l);
	}
}
