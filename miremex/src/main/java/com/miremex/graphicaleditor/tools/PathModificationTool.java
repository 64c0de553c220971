package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.ui.PointListConverter;
import com.miremex.ui.SegmentedPointLists;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;

/**
 * Edits an existing path through a clone. The original changes only through the EditCommand built
 * in finish when the result is valid.
 */
public class PathModificationTool extends PathCreationTool implements IModificationTool {

  private OMAbstractModelElement original;
  boolean reversed;

  public PathModificationTool(Class<? extends OMAbstractModelElement> elementClass) { // NO_UCD
    super(elementClass);
  }

  public PathModificationTool(OMAbstractModelElement original, boolean reversed) {
    super(original.getClass());
    this.original = original;
    this.reversed = reversed;
    // Working on a clone leaves the original untouched when editing is abandoned or invalid.
    element = CloneSupport.clone(original);
  }

  /**
   * Initializes all fields needed for drawing path. addInitialPoints tells whether three initial points are added
   * to the path.
   */
  @Override
  public void init(boolean addInitialPoints) {
    getViewer().setCursor(MireMexCursors.GE_CROSS);
    getViewer().setSelectionEmpty(false);
    OMAbstractContainerElement C = getViewer().getContainerElement();
    createEditable();
    if (editable instanceof IOriginable) {
      ((IOriginable)editable).setOrigin(original);
    }

    command = new PropertyChangeCommand(C, editable.getModel());
    command.startListen();
    IPointable pointable = (IPointable)editable;
    // Reversed: the points are shifted by the element position and run the other way, the new first
    // point becomes the position the points are taken from, and connection ends are swapped. finish
    // repeats these steps, so the ends return to their first orientation.
    if (reversed) {
      GPrecisionPointList points = (GPrecisionPointList)pointable.omGetPointsCopy();
      IPositionable position = (IPositionable)editable;
      points.translate(position.getX(), position.getY());
      GPointList gPoints = SegmentedPointLists.reverse(PointListConverter.toGPointList(points));
      OMPoint firstPoint = gPoints.getFirstPoint();      
      pointable.omSetPoints(PointListConverter.toOMPointList(SegmentedPointLists.normalize(gPoints)));
      position.setPosition(EclipseGeometry.fromPoint(firstPoint));  
      if(editable.getModel() instanceof IConnection) {
        IConnection connection = (IConnection)editable.getModel();
        IConnectable oldSource = connection.getSource();
        connection.setSource(connection.getTarget());
        connection.setTarget(oldSource);
      }
    }
    OMAbstractGraphicalElement modified = (OMAbstractGraphicalElement)element;
    // at the end of drawing object we start new path with three equal points
    // we need it just to find next line direction
    OMPointList ps = pointable.omGetPoints();
    // Needs at least three points in the list.
    Point precisionLoc = EclipseGeometry.fromPoint(ps.get(ps.size() - 3));
    startLocation.setPreciseLocation(modified.getX(), modified.getY());
    location.setLocation(startLocation);
    location.translate(precisionLoc);
    // Sentinel value, so the first release always adds a point.
    lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
    if(addInitialPoints) {
      // first two point define location of first line
      pointable.addPoint(precisionLoc);
      pointable.addPoint(precisionLoc);
      // and third point is end of first line and the start of second
      pointable.addPoint(precisionLoc);
    }
    createOperation();
    operation.setStartLocationSet(true);// it is already set so we don't need to set it one more time
    // Moves the operation past its start state as if two mouse releases had already happened.
    operation.incMouseUps();
    operation.incMouseUps();
    createFeedback();
  }

  @Override
  protected void finish() {
    if (reversed) {
      IPointable pointable = (IPointable)editable;
      IPositionable position = (IPositionable)editable;
      GPointList p = SegmentedPointLists.reverse(PointListConverter.toGPointList((GPointList)pointable.omGetPoints()));
      ((GPrecisionPointList)p).translate(position.getX(), position.getY());
      OMPoint delta = p.getFirstPoint();      
      pointable.omSetPoints(PointListConverter.toOMPointList(SegmentedPointLists.normalize(p)));
      position.setPosition(EclipseGeometry.fromPoint(delta));
      if(editable.getModel() instanceof IConnection) {
        IConnection connection = (IConnection)editable.getModel();
        // Need to invert source and target for flow modification
        IConnectable oldSource = connection.getSource();
        connection.setSource(connection.getTarget());
        connection.setTarget(oldSource);      
      }      
    }
    command.stopListen();
    // Points the recorded changes at the original instead of the clone, so the edit applies to the
    // original.
    command.setElement(original);

    if (isValid()) {
      OMAbstractContainerElement C = getViewer().getContainerElement();
      EditCommand cmd = new EditCommand(C, command, null);
      createAdditionalCommands(cmd, original);
      cmd.executeInStack("Create " + element.getObjectTypeName());
      getViewer().setCursor(MireMexCursors.GE_NORMAL);
      getToolManager().setDefaultTool();
      getViewer().setSelectionToElement(original, true);
      getViewer().repaint(false);
    } else {
      // An invalid result changes nothing in the original and clears the selection.
      getViewer().setSelectionEmpty(true);
      getToolManager().setDefaultTool();      
    }
  }
}
