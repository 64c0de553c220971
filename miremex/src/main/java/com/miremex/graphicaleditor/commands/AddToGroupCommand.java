/*
 * Moves a graphical element from its orderable parent into a group and rewrites its position
 * relative to the group. It remembers the former parent, the following sibling and the original
 * coordinates, so undo can put the element back in the same place and order. Redo repeats the
 * whole move, recording those values again.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;

public class AddToGroupCommand extends ElementCommand {
    private IOrderableContainer parentContainer;
    private Group group;
    private IGroupable groupable;
    private OMAbstractModelElement followingElement;

    private double originalX = 0;
    private double originalY = 0;
    private double originalZ = 0;

    public AddToGroupCommand(OMAbstractContainerElement elementContainer, Group group, IGroupable groupable) {
        super(elementContainer, (OMAbstractModelElement) groupable);
        this.group = group;
        this.groupable = groupable;
    }

    public void doit() {
        final boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    	try {
            OMAbstractGraphicalElement shape = (OMAbstractGraphicalElement) groupable;
            parentContainer = (IOrderableContainer) shape.getParent();
            // Recorded before removal so undo can reinsert the shape ahead of the same sibling.
            followingElement = parentContainer.getFollowingElement(shape);
            parentContainer.removeModelElement(shape);
            group.addModelElement(shape);

            originalX = shape.getX();
            originalY = shape.getY();
            // Z is kept only for 3D shapes; for others originalZ stays 0 and is never applied.
            if (shape instanceof IShape3D) {
                originalZ = ((IShape3D) shape).getZ();
            }
            // Summing the offsets of the group and every enclosing group gives the group's origin;
            // e.g. a group at (10, 5) inside one at (100, 50) turns a shape at (130, 70) into (20,
            // 15).
            double finalX = 0;
            double finalY = 0;
            double finalZ = 0;
            Group currentGroup = group;
            while (currentGroup != null) {
                finalX += currentGroup.getX();
                finalY += currentGroup.getY();
                finalZ += currentGroup.getZ();
                currentGroup = currentGroup.getGroup();
            }
            shape.setX(originalX - finalX);
            shape.setY(originalY - finalY);
            if (shape instanceof IShape3D) {
                ((IShape3D) shape).setZ(originalZ - finalZ);
            }
    	} finally {
		    if (transaction) {
		        MireMexWorkspace.getWorkspace().endTransaction();
		    }
    	}
    }

    @Override
    public void execute() {
        doit();
    }

    @Override
    public void redo() {
        doit();
        super.redo();
    }

    @Override
    public void undo() {
        final boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			OMAbstractGraphicalElement shape = (OMAbstractGraphicalElement) groupable;

			group.removeModelElement(shape);
	        shape.setX(originalX);
	        shape.setY(originalY);
	        if (shape instanceof IShape3D) {
	            ((IShape3D) shape).setZ(originalZ);
	        }

	        // Reinserted after its coordinates are restored, so the shape returns at its old place
	        // in the parent's order.
	        parentContainer.insertBefore(shape, followingElement);
	        super.undo();
		} finally {
		    if (transaction) {
		        MireMexWorkspace.getWorkspace().endTransaction();
		    }
		}
    }
}
