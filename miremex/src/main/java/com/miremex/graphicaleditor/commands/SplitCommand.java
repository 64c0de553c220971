/*
 * Splits a polyline markup element at one of its points into two elements. The original keeps the
 * points up to the split point, and a clone with its children removed gets the rest and is added
 * to the original's parent container. For connections, the original loses its target and the clone
 * takes that former target. Children lying beyond the split, such as stoplines, lane connector
 * ends and conveyor markups, are moved to the clone by extra commands collected in
 * addChildrenUpdateCommands. undo first reverses those extra commands, then restores the points,
 * source and target captured in the constructor and removes the clone.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.PointListUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * The class is used to split markup elements (roads, rail tracks or conveyors).
 * It also deals with the related objects.
 */
public class SplitCommand extends AbstractCommand implements IHasExtraCommand {
  
  /**
   * Filled through addExtraCommand. Its commands run at the end of split, are redone after the
   * main redo, and are undone before the main undo.
   */
  private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
  
  /**
   * The original's parent at construction time; the clone is added to it and, as a fallback,
   * removed from it.
   */
  private IContainer container4;
  
  /**
   * A clone of an original object to be added to a model tree
   */
  private OMAbstractGraphicalElement clone;
  
  /**
   * The original object, which keeps the first part of the points after the split
   */
  private OMAbstractGraphicalElement original;
  
  /**
   * Index of the original point to split
   */
  private int splitIndex;
  
  /**
   * Source and target as they were at construction, which undo writes back onto the original.
   */
  private IConnectable originalSource;  
  private IConnectable originalTarget;
  
  /**
   * Full point list copied at construction; undo resets the original to it.
   */
  private PointList originalPoints;
  
  /**
   * Set by split and reused by redo instead of recomputing the points.
   */
  private PointList firstPart;

  public SplitCommand(final OMAbstractContainerElement parent,
    final OMAbstractGraphicalElement model, int splitIdx) {
    
    super(parent);
    this.splitIndex = splitIdx;
    this.original = model;
    // Throws ClassCastException if the model's parent is not an IContainer.
    container4 = (IContainer)model.getParent();
    if (model instanceof IPolylineModel) {
      originalPoints = EclipseGeometry.fromPointList(
          ((IPolylineModel)model).getPointList());
    }
    if (model instanceof IConnection) {
      originalSource = ((IConnection)model).getSource();
      originalTarget = ((IConnection)model).getTarget();
    }
  }

  @Override
  public void execute() {
    split();
  }

  private void split() {
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try {
      // split requires an IPolylineModel; any other element fails this cast.
      IPolylineModel originalPlineModel = (IPolylineModel)original;
      PointList originalPointList = EclipseGeometry.fromPointList(
          originalPlineModel.getPointList());
          
      int step = 1;
      int idx = splitIndex;
      // With tangents, points come in groups of three and splitIndex becomes a group index; for
      // example, splitIndex 7 gives idx 2.
      if (ContextMenuHelper.hasTangents(original)) {
        step = 3;
        idx = splitIndex / step;
      }

      // A split at the first group, or at or past the last one, returns without changes and leaves
      // clone null. With step 1 and 5 points, idx must be 1 to 3, and idx 4 is rejected because 5
      // >= 5.
      if (idx <= 0 || (step * (idx + 1)) >= originalPointList.size()) return;

      // create copy of old segment part.
      clone = createClone(original);
      
      /*
       * Prepare firstPart & secondPart!!!
       */
      // those points will stay in old segment.
      firstPart = originalPointList.getCopy();
      firstPart.removeAllPoints();
      // firstPart takes points 0 through step*(idx+1)-1; with step 1 and idx 2 those are points 0,
      // 1 and 2.
      for (int i = 0; i < step * (idx + 1); i++) {
        firstPart.addPoint(originalPointList.getPoint(i));
      }
      // those points of old segment are moved to new segment.
      PointList secondPart = originalPointList.getCopy();
      secondPart.removeAllPoints();
      // secondPart starts at step*idx, so the split point or group is in both parts. With step 1
      // and idx 2 on 5 points, the second part is points 2, 3 and 4.
      for (int i = step * idx; i < originalPointList.size(); i++) {
        secondPart.addPoint(originalPointList.getPoint(i));
      }
      
      /*
       * Change Clone pline!!! 
       */
      IPolylineModel cloneModel = (IPolylineModel) clone;
      // move new origin to the split point of the old pline.
      Point newOrigin = secondPart.getPoint(0);
      // The clone's position is the original's X and Y plus the split point's coordinates; the
      // second part's points then go through translateToOrigin before being set on the clone.
      clone.setX(original.getX() + newOrigin.preciseX());
      clone.setY(original.getY() + newOrigin.preciseY());
      
      cloneModel.setPointList(PointListUtilities.translateToOrigin(EclipseGeometry.toPointList(secondPart)));

      /*
       * Set orig pline data !!!
       */
      originalPlineModel.setPointList(EclipseGeometry.toPointList(firstPart));
      
      if (original instanceof IConnection && clone instanceof IConnection) {
        IConnection orConn = (IConnection) original;
        IConnection clConn = (IConnection) clone;
        
        // The original now ends at the split point with no target, and the clone starts there with
        // no source and takes the original's former target.
        orConn.setTarget(null);
        clConn.setSource(null);
        
        clConn.setTarget(originalTarget);
      }
      
      // The clone's name comes from the container, based on the original's name.
      clone.setName(container4.getFreeElementName(original.getName()));

      container4.addModelElement(clone);

      // Queued only after the original is shortened and the clone holds the target, because both
      // values are read when the commands are built.
      addChildrenUpdateCommands(original, clone, this);
      
      // The extra commands run inside the same transaction as the geometry change.
      extraCommands.execute();
    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();
    }
  }

  /**
   * For rail tracks, roads and conveyors, queues commands that move children lying past the
   * original's length onto the clone and reduce their offset by that length. When called from
   * split, the length is that of the shortened original; for example, a stopline at offset 120 on
   * a first part 80 long moves to the clone with offset 40.
   */
  public static void addChildrenUpdateCommands(
      OMAbstractGraphicalElement original, OMAbstractGraphicalElement clone,
      IHasExtraCommand commands) {
    
    // rail stoplines
    if (original instanceof OMRailTrack && clone instanceof OMRailTrack) {
      OMRailTrack or = (OMRailTrack) original;
      double distToNext = RoadSegmentUtilities.getSegmentLength((ISegmentModel) or);
      
      List<OMRailStopline> lines = new ArrayList<>();
    
      for (OMRailStopline sl : or.getRailStoplines()) {
        if (sl.getOffset() > distToNext)
          lines.add(sl);
      }
      for (OMRailStopline sl : lines) {
        commands.addExtraCommand(PropertyChangeCommandFactory.createCommand(sl, 
            "Offset", sl.getOffset() - distToNext));
        commands.addExtraCommand(new ChangeParentCommand(sl, 
            (IContainer) clone, (IContainer) original));
      }
    }

    // road stoplines and lane connectors
    if (original instanceof OMRoad && clone instanceof OMRoad) {
      OMRoad or = (OMRoad) original;
      OMRoad cl = (OMRoad) clone;
      
      double distToNext = RoadSegmentUtilities.getSegmentLength((ISegmentModel) or);
      
      for (OMRoadStopline sl : or.getStopLines()) {
        // A stopline tied to a junction moves only if that junction is the clone's target; the
        // offset test applies only to stoplines without a junction.
        if (sl.getJunction() != null) {         
          if (sl.getJunction() == cl.getTarget()) {
            commands.addExtraCommand(new ChangeParentCommand(sl, 
                (IContainer) clone, (IContainer) original));
          }
        } else if (sl.getOffset() > distToNext) {
            commands.addExtraCommand(PropertyChangeCommandFactory.createCommand(sl, 
                "Offset", sl.getOffset() - distToNext));
            
            commands.addExtraCommand(new ChangeParentCommand(sl, 
                (IContainer) clone, (IContainer) original));
        }
      }
      
      // update stoplines of both roads
      commands.addExtraCommand(new UpdateStoplinesCommand(or));
      commands.addExtraCommand(new UpdateStoplinesCommand(cl));

      // Lane connectors at the junction on the clone's far end that pointed at the original are
      // repointed to the clone.
      if (cl.getTarget() instanceof RoadJunction) {
        RoadJunction sn = (RoadJunction) cl.getTarget();
        for (OMLaneConnector lc : sn.getLaneConnectors()) {
          if (lc.getSource() == original)
            commands.addExtraCommand(PropertyChangeCommandFactory.createCommand(
                lc, "Connection Source", cl));
          if (lc.getTarget() == original)
              commands.addExtraCommand(PropertyChangeCommandFactory.createCommand(
                  lc, "Connection Target", cl));
        }
      }
    }
    
    // conveyor's markups
    if (original instanceof OMConveyor && clone instanceof OMConveyor) {
      OMConveyor or = (OMConveyor) original;
      
      double distToNext = RoadSegmentUtilities.getSegmentLength((ISegmentModel) or);
      
      for (OMAbstractGraphicalElement ag : or.getGraphicalChildren()) {
        if (ag instanceof AbstractMaterialMarkup) {
          AbstractMaterialMarkup conv = (AbstractMaterialMarkup) ag;
          // Only AbstractMaterialMarkup children past the split point move; other children stay on
          // the original.
          if (conv.getOffset() > distToNext) {
            commands.addExtraCommand(PropertyChangeCommandFactory.createCommand(conv, 
                "Offset", conv.getOffset() - distToNext));
            
            commands.addExtraCommand(new ChangeParentCommand(conv, 
                (IContainer) clone, (IContainer) original));
          }
        }
      }
    }
  
  }

  @Override
  public void addExtraCommand(ICommand command) {
    extraCommands.addExtraCommand(command);
  }

  /**
   * Creates clone of the object and removes all its children from it
   */
  @SuppressWarnings("unchecked")
  public static <T extends OMAbstractGraphicalElement> T createClone(T model) {
    // Children are removed from the copy so the clone starts empty, and children are later moved
    // onto it by extra commands. The loop goes over a copied list because removeModelElement
    // changes the children list.
    T t = CloneSupport.clone(model);
    if (t instanceof IGraphicalContainer) {
      for (OMAbstractModelElement me : new ArrayList<OMAbstractModelElement>(
          ((IGraphicalContainer) t).getGraphicalChildren())) {
        ((IGraphicalContainer) t).removeModelElement(me);
      }
    }
    return t;
  }

  @Override
  public void redo() {
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    
    try {
      // redo reapplies the results stored by split; the clone's own points and target were set on
      // the clone object in split, and undo leaves them as they are.
      if (original instanceof IConnection && clone instanceof IConnection) {
        ((IConnection)original).setTarget(null);
      }
      if (original instanceof IPolylineModel && firstPart != null) {
        ((IPolylineModel) original).setPointList(EclipseGeometry.toPointList(firstPart));
      }
      // clone is null when split returned early, and then no element is added back.
      if (clone != null) {
        container4.addModelElement(clone);
      }
    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();
    }
    
    // The extra commands are redone after the transaction block, once the clone is back in its
    // container.
    extraCommands.redo();
    super.redo();
  }

  @Override
  public void undo() {
    // Children return to the original before the clone is removed, the reverse of the order in
    // split.
    extraCommands.undo();
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    
    try {
      if (original instanceof IConnection) {
        IConnection conn = (IConnection)original;
        conn.setSource(originalSource);
        conn.setTarget(originalTarget);
      }
      if (originalPoints != null && original instanceof IPolylineModel) {
        ((IPolylineModel) original).setPointList(EclipseGeometry.toPointList(originalPoints));
      }

      // The clone is removed from its current parent when that is a container, otherwise from
      // container4.
      if (clone != null) {
        Object parent = clone.getParent();
        if (parent instanceof IContainer) {
          ((IContainer)parent).removeModelElement(clone);
        } else if (container4 != null) {
          container4.removeModelElement(clone);
        }
      }
    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();
    }
    super.undo();
  }
}
