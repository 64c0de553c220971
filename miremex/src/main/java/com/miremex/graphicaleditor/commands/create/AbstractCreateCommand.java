/*
 * Base for undoable commands that build one new model element at a given location and add it to a
 * parent container, followed by any extra commands attached through addExtraCommand. execute asks
 * the subclass for the element once and keeps it, so redo adds back that same instance rather than
 * building a new one. undo runs in the reverse order of redo: extra commands first, then removal
 * from the parent. After redo the opened editor, if any, selects the new element; after undo it
 * selects the parent.
 */
package com.miremex.graphicaleditor.commands.create;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;

public abstract class AbstractCreateCommand
	extends AbstractCommand
	implements IHasExtraCommand
{
	
	private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
		
	protected OMAbstractModelElement element;
	protected IContainer parent;
	protected OMPoint2D location;
	
	public AbstractCreateCommand(OMAbstractContainerElement editorModel, IContainer parently, OMPoint2D where){
		super(editorModel);
		parent =  parently;
		location = where;
	}
	
	public void execute() {
		this.element = createElement();
		parent.addModelElement(element);
		
		// Extra commands run only after the element is already in the parent.
		extraCommands.execute();
	}
	
	protected abstract OMAbstractModelElement createElement();

	public void redo() {
		// Reuses the element kept by execute; createElement is not called again.
		parent.addModelElement(element);

		extraCommands.redo();
		super.redo();
	}

	public void undo() {
		// Extra commands are undone while the element is still in the parent, mirroring the order
		// of execute and redo.
		extraCommands.undo();
		parent.removeModelElement(element);
		super.undo();
	}

	@Override
	protected void redoEpilogue() {
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionToElement(element, true);
		}
	}
	
	@Override
	protected void undoEpilogue() {
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			// The parent is cast to a model element for selection, so this requires the container
			// to be one.
			editor.getViewer().setSelectionToElement((OMAbstractModelElement)parent, true);
		}
	}
		
	public OMAbstractModelElement getElement() {
		return element;
	}	
	
	public void addExtraCommand(ICommand cmd) {
		extraCommands.addExtraCommand(cmd);
	}
	
}
