/*
 * Creates a Group in a container at a given point, moves the given elements into it, and sets the
 * group's draw mode from those elements, all inside a workspace transaction. Creating the group is
 * handed to an inner CreateCommand, which is kept for undo and redo. Each membership change is
 * queued as an AddToGroupCommand child and run by super.execute(). Undo reverses the children
 * before undoing the creation. Redo recreates the group first, replays the children, then selects
 * the group in the open editor.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;

public class CreateGroupCommand extends CompoundCommand<AddToGroupCommand>
{
	private List<OMAbstractModelElement>	elements;
	private Point							location;
	private CreateCommand					createCommand;
	private Group							group;

	public CreateGroupCommand(OMAbstractContainerElement container, List<OMAbstractModelElement> elements, Point location)
	{
		super(container, -1);
		this.elements = elements;
		this.location = location;
	}

	@Override
	public void execute()
	{
		// The finally block ends the transaction only when acquireTransaction returned true for
		// this call.
		boolean fired = MireMexWorkspace.getWorkspace().acquireTransaction();
		try
		{
			createCommand = new CreateCommand(getContainer(), Group.class);
			createCommand.execute();
			group = (Group)createCommand.getCreatedInstance();

			group.setX(location.x);
			group.setY(location.y);

			// Only OMAbstractAnimationLayerElement members affect these flags; other members are
			// grouped without influencing the draw mode.
			boolean has3D = false;
			boolean has2D = false;

			// add members to the group
			for (OMAbstractModelElement element : elements)
			{
				if (element instanceof OMAbstractAnimationLayerElement)
				{
					ShapeDrawModeEnum dt = ModelUtilities.getDrawMode((OMAbstractAnimationLayerElement)element);
					has3D |= ModelUtilities.isShowIn3D(dt);
					has2D |= ModelUtilities.isShowIn2D(dt);
				}
				// Every element must implement IGroupable, or the cast throws ClassCastException
				// partway through the loop.
				addCommand(new AddToGroupCommand(getContainer(), group, (IGroupable)element));
			}

			// try to set correct draw mode for group
			ShapeDrawModeEnum sdme = ShapeDrawModeEnum.SHAPE_DRAW_2D;
			// Both flags set gives 2D3D, 3D only gives 3D, and anything else keeps 2D. For
			// example, one 3D-only shape plus a non-layer element gives SHAPE_DRAW_3D, and an
			// empty list gives SHAPE_DRAW_2D.
			if (has2D && has3D)
			{
				sdme = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
			}
			if (!has2D && has3D)
			{
				sdme = ShapeDrawModeEnum.SHAPE_DRAW_3D;
			}
			group.setDrawMode(sdme);

			// The queued AddToGroupCommands run only after the group exists and has its position
			// and draw mode.
			super.execute();
		}
		finally
		{
			if (fired)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	@Override
	public void redo()
	{
		boolean fired = MireMexWorkspace.getWorkspace().acquireTransaction();
		try
		{
			createCommand.redo();
			super.execute();
		}
		finally
		{
			if (fired)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		// The group is selected only when this redo owned the transaction.
		ActiveObjectClassEditor editor = fired ? getOpenedEditor() : null;
		if (editor != null) {
			editor.getViewer().setSelectionToElement(group,true);
		}
	}

	@Override
	public void undo()
	{
		boolean fired = MireMexWorkspace.getWorkspace().acquireTransaction();
		try
		{
			super.undo();
			// Members are taken out of the group before the group itself is removed.
			createCommand.undo();
		} finally
		{
			if (fired)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		if (fired) super.undoEpilogue();
	}

	/**
	 * Returns the created Group.
	 * 
	 * @return Group
	 */
	public Group getCreatedInstance()
	{
		return group;
	}

	@Override
	public boolean isCombinableWithCommand(ICommand nextCommand)
	{
		// A group creation is never merged with the command that follows it.
		return false;
	}
}
