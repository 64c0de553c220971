/*
 * An undoable command that places a graphical element into a container at a given position. The
 * constructor rejects a null element. It also rejects an embedded object whose active object class
 * already embeds an object that refers back to the container. execute adds the element inside a
 * workspace transaction, sets its coordinates, and adds the element's presentation when that
 * presentation is visible. redo and undo add or remove the same element and presentation without
 * opening a transaction, then defer to the base class. redoEpilogue selects the placed element in
 * the open editor.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.draw2d.geometry.Point;

public class PlaceCommand extends AbstractCommand
{
	private AbstractGraphicalElement graphicalElement;
	private Point position;

	public PlaceCommand(AbstractContainerElement container, AbstractGraphicalElement element, Point position)
	{
		super(container);
		if (element == null)
		{
			throw new IllegalArgumentException("Element should be not null");
		}
		if (element instanceof EmbeddedObject)
		{
			// Only one level is checked. If any object embedded in the placed object's class
			// refers to the target container, the two classes would contain each other.
			ActiveObjectClass aoc = (ActiveObjectClass) ((EmbeddedObject) element).getAocReference().getElement();
			for (EmbeddedObject eObj : aoc.getEmbeddedObjects())
			{
				if (eObj.getAocReference().referencesTo(container))
				{
					throw new IllegalArgumentException("Active objects shouldn't contain each other");
				}
			}
			this.graphicalElement = element;
			this.position = position;
			return;
		}
		this.graphicalElement = element;
		this.position = position;
	}

	@Override
	public void execute()
	{
		// The finally block ends the transaction only when this call returned true, and it does so
		// even if adding the element throws.
		boolean isTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();

		try
		{
			getContainer().addModelElement(graphicalElement);
			// position must not be null by the time execute runs, because the coordinates are read
			// from it here.
			graphicalElement.setX(position.x);
			graphicalElement.setY(position.y);
			if (graphicalElement instanceof EmbeddedObject && ModelUtilities.isPresentationVisible((EmbeddedObject) graphicalElement))
			{
				EmbeddedObjectPresentation ep = ((EmbeddedObject) graphicalElement).getPresentation();
				if (ep != null)
				{
					getContainer().addModelElement(ep);
				}
			}
		}
		finally
		{
			if (isTransaction)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	@Override
	public void redo()
	{
		// redo does not set X and Y again. The element keeps the coordinates it was given in
		// execute.
		getContainer().addModelElement(graphicalElement);
		if (graphicalElement instanceof EmbeddedObject && ModelUtilities.isPresentationVisible((EmbeddedObject) graphicalElement))
		{
			EmbeddedObjectPresentation ep = ((EmbeddedObject) graphicalElement).getPresentation();
			if (ep != null)
			{
				getContainer().addModelElement(ep);
			}
		}
		super.redo();
	}

	@Override
	public void undo()
	{
		if(graphicalElement != null)
		{
			getContainer().removeModelElement(graphicalElement);
			// The presentation is removed only if it is still visible when undo runs, which
			// mirrors the check made when it was added.
			if (graphicalElement instanceof EmbeddedObject && ModelUtilities.isPresentationVisible((EmbeddedObject) graphicalElement))
			{
				EmbeddedObjectPresentation ep = ((EmbeddedObject) graphicalElement).getPresentation();
				if (ep != null)
				{
					getContainer().removeModelElement(ep);
				}
			}
		}
		super.undo();
	}

	/**
	 * Returns the element passed to the constructor, including before execute has run.
	 */
	public AbstractModelElement getCreatedInstance()
	{
		return graphicalElement;
	}
	
	@Override
	protected void redoEpilogue()
	{
		// Selection happens only when an editor is currently open.
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionToElement( graphicalElement, true );
		}
	}
}
