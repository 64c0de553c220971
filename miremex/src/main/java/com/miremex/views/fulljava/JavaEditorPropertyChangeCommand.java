/*
 * Wraps a PropertyChangeCommand for a Java class so that undo and redo work alongside an open Java
 * editor. execute only delegates to the wrapped command. undo and redo first look for an open
 * editor of the same model element on the active page and disconnect its viewer's undo manager.
 * They then apply the wrapped command, reconnect the manager, and open the Java editor for the
 * element.
 */
package com.miremex.views.fulljava;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

public class JavaEditorPropertyChangeCommand implements ICommand{

	private final PropertyChangeCommand command; 
	
	private final OMJavaClass modelElement;
	
	public JavaEditorPropertyChangeCommand(ISelection selection, String value, String oldValue,
			OMJavaClass modelElement) {
		
		command = new PropertyChangeCommand(selection, value, oldValue);
		this.modelElement = modelElement;
	}
	
	@Override
	public void redo() {
		applyOperation(Direction.REDO);
	}

	@Override
	public void undo() {
		applyOperation(Direction.UNDO);
		
	}

	private void applyOperation(Direction direction)
	{
		IWorkbenchPage page;		
		JavaEditorSourceViewer viewer = findViewer();
		if(viewer != null)
		{
			// While disconnected, the undo manager does not record the text changes made by the
			// property command, so those changes do not become new entries in the editor's own
			// undo history.
			viewer.getUndoManager().disconnect();
		}		
		switch (direction) 
		{
		case UNDO:
			command.undo();
			break;
		case REDO:
			command.redo();
			break;
		default:
			break;
		}				
		if(viewer != null)
		{
			viewer.getUndoManager().connect(viewer);
		}		
		page = EditorUtils.getActivePage();
		// This is called whether or not an open editor was found.
		ShowInJavaEditorAction.openJavaEditor(page, modelElement);
	}

	private static enum Direction 
	{
		UNDO, REDO
	}	

	@Override
	public void execute() {
		command.execute();		
	}

	@Override
	public String getCommandName() {
		return "Edit java class";
	}

	/**
	 * This method looks for opened java editor by modelElement
	 * @return the java editor of modelElement, or null if none is open
	 */
	private JavaEditor findEditor()
	{
		IEditorPart editor;
		IWorkbenchPage page = EditorUtils.getActivePage();
		IEditorReference[] references = page.getEditorReferences();
		for(IEditorReference reference : references)
		{
			// Passing false skips editors that are listed but not yet restored, so those are never
			// matched.
			editor = reference.getEditor(false);
			if(editor == null)
			{
				continue;
			}
			IEditorInput input = editor.getEditorInput();
			OMAbstractModelElement elem = input.getAdapter(OMAbstractModelElement.class);
			// The comparison is by identity, so only the same model element instance counts as a
			// match.
			if(elem == modelElement)
			{
				return (JavaEditor) editor;
			}
		}
		return null;
	}
	
	/**
	 * This method looks for text viewer of opened enitor by model element
	 * @return the source viewer of the open editor, or null if none is open
	 */
	private JavaEditorSourceViewer findViewer()
	{
		JavaEditor editor = findEditor();
		JavaEditorSourceViewer viewer = null;
		if(editor != null)
		{
			viewer = (JavaEditorSourceViewer) editor.getViewer();
		}
		return viewer;		
	}
	
	public final Set<OMModel> getModels() 
	{
		return ModelUtilities.getAMEModels(modelElement);
	}
	
}
