package com.miremex.graphicaleditor.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * Takes an element out of its group and converts its coordinates from group-relative to
 * container-relative. Undo puts it back at the same stacking position.
 */
public class RemoveFromGroupCommand extends ElementCommand {
  
  private OMGroup group;  // Group instance where this object is being removed
  private IGroupable groupable; // object being removed from group
  
  private OMAbstractModelElement followingElement; // The element that follows the object
                                                   // before it was removed from Group
  
  private double savedX = 0;  // Saved x and y values 
  private double savedY = 0;
  private double savedZ = 0;
  
  public RemoveFromGroupCommand(OMAbstractContainerElement container, IGroupable groupable) {
    super(container, (OMAbstractModelElement) groupable);
    // The group is captured at construction. doit and undo always use this group, even if the
    // element is later regrouped.
    this.group = groupable.getGroup();
    this.groupable = groupable;
  }

  public void doit() {
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try {
      OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) groupable;
      
      // Store following element so that we can 
      // re-insert the object into the group with the right Z position.
      followingElement = group.getFollowingElement(graphicalElement);
      group.removeModelElement(graphicalElement);
      // The element is already removed, but the saved coordinates are still relative to the group,
      // which is what undo restores.
      savedX = graphicalElement.getX();
      savedY = graphicalElement.getY();
      if (graphicalElement instanceof IShape3D) {
        savedZ = ((IShape3D)graphicalElement).getZ();
      }
      double deltaX = 0;
      double deltaY = 0;
      double deltaZ = 0;
      OMGroup parentGroup = group;
      // Offsets are summed up the whole group chain. For example, an element at x 5 in a group at
      // x 20, inside a group at x 100, ends up at x 125.
      while (parentGroup != null) {
        deltaX += parentGroup.getX(); 
        deltaY += parentGroup.getY(); 
        deltaZ += parentGroup.getZ();
        parentGroup = parentGroup.getGroup();
      }
      
      // Objects within a Group (and all children) have coordinates relative to the group.
      // Once removed from a group, coordinates become relative to a group container object,
      // so adjust coordinate to reflect the difference.
      graphicalElement.setX(savedX + deltaX);
      graphicalElement.setY(savedY + deltaY);
      if (graphicalElement instanceof IShape3D) {
        ((IShape3D)graphicalElement).setZ(savedZ + deltaZ);
      }
      
      // finally if required setup bindings
      ObjModelUtils.setupBindings(getContainer(), graphicalElement);

    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();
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
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try {
      OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) groupable;
      
      // This reverses the setupBindings call in doit before the element goes back into the group.
      ObjModelUtils.removeBindings(graphicalElement);

      // Inserting before the stored following element restores the element's original z-order
      // inside the group.
      group.insertBefore(graphicalElement, followingElement);
      // restore original element position.
      graphicalElement.setX(savedX);
      graphicalElement.setY(savedY);
      if (graphicalElement instanceof IShape3D) {
        ((IShape3D)graphicalElement).setZ(savedZ);
      }

      super.undo();

    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();       
    }
  }
}
