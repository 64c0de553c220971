/*
 * A compound command that opens the editor for one container element in the active workbench page
 * after it executes, redoes or undoes its sub-commands. The sub-commands run through
 * CompoundCommand's transaction handling first, and the editor opens only after that returns. This
 * keeps the element's editor showing after each change or its reversal.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CreateDefaultUICommand extends CompoundCommand {

	private final OMAbstractContainerElement containerElement;

	public CreateDefaultUICommand(String name, OMAbstractContainerElement containerElement) {
		super(name);
		this.containerElement = containerElement;
	}

	public CreateDefaultUICommand(String name, OMAbstractContainerElement containerElement, ICommand... cmds) {
		super(name, cmds);
		this.containerElement = containerElement;
	}

	public CreateDefaultUICommand(String name, OMAbstractContainerElement containerElement, List<ICommand> ol) {
		super(name, ol);
		this.containerElement = containerElement;
	}

	@Override
	public void execute() {
		super.execute();

		openEditor();
	}

	@Override
	public void redo() {
		super.redo();

		openEditor();
	}

	@Override
	public void undo() {
		super.undo();

		openEditor();
	}

	private void openEditor() {
		ElementContainerEditorInput input = new ElementContainerEditorInput(containerElement, null);
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		// Requires an active workbench window, which Eclipse provides only on the UI thread.
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		try {
			// The false flag opens or reveals the editor without activating it. A
			// PartInitException is only logged, so the model change stands even when the editor
			// fails to open.
			activePage.openEditor(input, "com.miremex.graphicaleditor.ActiveObjectClassEditor", false);
		} catch(PartInitException e) {
			ErrorHandlingUtils.log(e);
		}
	}
}
