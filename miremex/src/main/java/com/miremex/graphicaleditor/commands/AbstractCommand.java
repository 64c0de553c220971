/*
 * Base for undoable editor commands tied to one element container. Subclasses supply execute,
 * while undo and redo here only run an epilogue that clears the selection in the container's
 * editor, and only when no workspace transaction is active. executeInStack pushes the command onto
 * the workspace command stack inside a transaction. Before pushing, a combinable command may
 * absorb and pop matching commands from the top of the stack. The editor lookups open the editor
 * for the container through the active workbench page.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;

import java.util.Set;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Base command bound to an element container.
 */
public abstract class AbstractCommand implements ICommand {
	/** Command name. */
	private String commandName;
	
	/** Element container. */
	private OMAbstractContainerElement container;
	
	/**
	 * Constructor. Protected, to prohibit creation of single (abstract) command.
	 * @param container OMAbstractContainerElement
	 */
	protected AbstractCommand(OMAbstractContainerElement container) {
		commandName = "";
		this.container = container;
	}
	
	/**
	 * Get element container.
	 * @return  OMAbstractContainerElement
	 */
	protected OMAbstractContainerElement getContainer() {
		return container;
	}

	@Override
	public abstract void execute();
	
	@Override
	public void redo() {
		if (!MireMexWorkspace.getWorkspace().isTransactionActive()) {
			redoEpilogue();
		}
	}
	
	/**
	 * Hook run after redo outside a transaction; subclasses override it to choose a different
	 * selection.
	 */
	protected void redoEpilogue() {
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionEmpty(true);
		}
	}
	
	@Override
	public void undo() {
		if (!MireMexWorkspace.getWorkspace().isTransactionActive()) {
			undoEpilogue();
		}
	}
	
	protected void undoEpilogue() {
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionEmpty(true);
		}
	}

	@Override
	public String getCommandName() {
		return commandName;
	}
	
	/**
	 * Set command name.
	 * @param commandName String
	 */
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
	
	/**
	 * Get editor for element
	 * @return 			Opened editor
	 */
	protected ActiveObjectClassEditor getOpenedEditor() {
		// With activate set to false, openEditor returns the editor already open for an equal
		// input, or opens one without focusing it; on PartInitException the trace is printed and
		// null is returned.
		ElementContainerEditorInput editorInput = new ElementContainerEditorInput(container, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		IEditorPart editorPart = null;
		try {
			editorPart = page.openEditor(editorInput, "com.miremex.graphicaleditor.ActiveObjectClassEditor", false);
		} catch (PartInitException exception) {
	    	exception.printStackTrace();
		}
		
		return (ActiveObjectClassEditor) editorPart;
	}
	
	/**
	 * Activate with this element editor
	 */
	protected void activateEditor() {
		ElementContainerEditorInput editorInput = new ElementContainerEditorInput(container, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {

			// Unlike getOpenedEditor, this passes true so the editor also becomes the active part.
			page.openEditor(editorInput, "com.miremex.graphicaleditor.ActiveObjectClassEditor", true);

		} catch (PartInitException e) {
	    	e.printStackTrace();
		}
	}
	
	/** Execute in command stack. */
	public void executeInStack() {
		// Empty commands are never pushed; the base isEmpty always reports false, so only
		// subclasses can opt out.
		if (!isEmpty()) {
			CommandStack stack = MireMexWorkspace.getCommandStack();
			
			// The flag is true only when this call took the transaction, and only then is it ended
			// in finally, so an outer transaction stays open.
			boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
			try {
				if (this instanceof ICombinableCommand) {
					final ICombinableCommand combinableCommand = (ICombinableCommand) this;

					ICommand command = stack.getUndoCommand();

					ModelUtilities.changeNoFire(container.getModel(), () -> {

                        ICommand command1 = command;
                        // Each stack top that this command accepts is merged in and undone off the
                        // stack, then the next top is tested; the loop stops at the first command
                        // it refuses.
                        while (combinableCommand.isCombinableWithCommand(command1)) {
                            combinableCommand.combineWithCommand(command1);
                            stack.undo();

                            command1 = stack.getUndoCommand();

                        }
                        return true;
                    });
				}

				// Pushed after merging, so the stack holds this one command in place of the
				// absorbed run.
				stack.execute(this);

			} finally {
				if (transaction) {
					MireMexWorkspace.getWorkspace().endTransaction();
				}
			}
		}
	}
	
	/** Execute in command stack. */
	public void executeInStack(String name) {
		setCommandName(name);
		executeInStack();
	}
	
	
	/**
	 * Check if command is empty.
	 * 
	 * @return true if empty
	 */
	public boolean isEmpty() {
		return false;
	}
	
	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(container);
	}
}
