/*
 * Builds a connection element from a series of clicks rather than a single drag. The first mouse
 * up with nothing in progress starts the element, later mouse ups add bend points, and the gesture
 * ends once the target end is connected or the element is a state pointer or link. It reuses the
 * start, update, snap and finish steps of its parent tool. It adds two ConnectionHandle figures
 * for the line's ends on the viewer's feedback layer, keeps them at the viewer zoom and removes
 * them on deactivation. The ignoreMove flag ties mouseMove and mouseUp together, so a mouse up
 * that arrives before any move is swallowed once.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class ConnectionCreationTool extends LineCreationTool {

  /**
   * Handle figures for connection ends 0 and 1, created in start and shown on the feedback layer
   * only while a connection is being built.
   */
  private ConnectionHandle startHandle;
  private ConnectionHandle endHandle;

  /**
   * Set when a connection starts and cleared by the first mouse move, so the mouse up of the
   * starting gesture, with no move in between, neither adds a bend point nor finishes the
   * connection.
   */
  private boolean ignoreMove = true;

  public ConnectionCreationTool(Class<? extends OMAbstractModelElement> elementClass) {
    super(elementClass);
  }

  public ConnectionCreationTool(Class<? extends OMAbstractModelElement> elementClass, Map<String, Object> properties) {
    this(elementClass);
    setupProperties = properties;
  }

  @Override public void deactivate() {
    if( startHandle != null ) {
      getViewer().getFeedbackLayer().remove(startHandle);
    }
    if( endHandle != null ) {
      getViewer().getFeedbackLayer().remove(endHandle);
    }
    super.deactivate();
  }

  @Override protected boolean start() {

    // Only element classes implementing IConnection can be drawn with this tool; any other class
    // drops back to the default tool and reports failure, so no handles are created.
    if( !IConnection.class.isAssignableFrom(elementClass) ) {
      getToolManager().setDefaultTool();
      return false;
    } else if( !super.start() ) {
      return false;
    }

    // Indices 0 and 1 pick the two ends; the cast relies on the editable for an IConnection class
    // being a Connection.
    startHandle = new ConnectionHandle((Connection)editable, 0);
    endHandle = new ConnectionHandle((Connection)editable, 1);

    startHandle.setScale(getViewer().getZoomManager().getZoom());
    endHandle.setScale(getViewer().getZoomManager().getZoom());

    getViewer().getFeedbackLayer().add(startHandle);
    getViewer().getFeedbackLayer().add(endHandle);

    getViewer().getFeedbackLayer().repaint();

    return true;
  }

  @Override public boolean mouseMove(MouseEvent me) {
    // If this event starts panning, it is consumed without touching the connection.
    if( CONTEXT_MENU_TYPE && panningTool.tryStartPanning(me) ) {
      return true;
    }
    // Before a connection has started there is no editable, so moves are only consumed.
    if( editable != null ) {
      ignoreMove = false;
      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      update();

      // The first update lets the connection settle whether its target end is connected at the raw
      // cursor position; only when it is not is the point snapped and the update repeated.
      if( !((Connection)editable).isTargetConnected() ) {
        snap(location);
        update();
      }

      // When the operation validates, the feedback and both handles are marked wrong for an
      // invalid connection.
      if( operation.isValidation() ) {
        ((AbstractFeedback)feedback).setOperationIsWrong(!operation.isValid());
        startHandle.setWrong(!operation.isValid());
        endHandle.setWrong(!operation.isValid());
      }

    }
    return true;
  }

  @Override public boolean mouseUp(MouseEvent me) {
    // A mouse up with no connection in progress starts one at the current location; the result of
    // start is not checked.
    if( editable == null ) {
      start();
    } else {

      if( ignoreMove ) {
        ignoreMove = false;
        return true;
      }

      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      PrecisionPoint snapped = new PrecisionPoint(new Point(location));
      snap(snapped);
      Point ploc = new Point(snapped);
      // A click that snaps back to the start point does nothing. A connected target, a state
      // pointer or a link ends the gesture at once. Otherwise the click becomes a bend point
      // unless it lands on the last point added, so two clicks at (50,10) add only one point.
      if( !ploc.equals(startLocation) ) {
        if( ((Connection)editable).isTargetConnected() || editable instanceof EditableStatePointer ||
            editable instanceof EditableLink ) {
          update();
          finish();
          return true;
        }
        if( !ploc.equals(lastAddedPoint) ) {
          location.setLocation(ploc);
          operation.addPolylinePoint();
          lastAddedPoint.setLocation(location);
          update();
        }
      }
    }
    return true;
  }

  @Override public boolean mouseDown(MouseEvent me) {
    return super.mouseDown(me);
  }

  @Override public boolean mouseDoubleClick(MouseEvent me) {
    return super.mouseDoubleClick(me);
  }

  /**
   * start tool on specified point to enable
   * moving last point while connecting
   *
   * @param point startPoint
   */
  public void startFrom(Point point) {
    location.setLocation(point);
    startLocation.setLocation(point);
    // Setting ignoreMove lets the mouse up that ends the calling gesture pass without adding a
    // point.
    ignoreMove = true;
    start();
    getViewer().getFeedbackLayer().repaint();
  }

  /**
   * Keeps the end handles at the new zoom before delegating to the parent tool.
   */
  @Override public boolean zoomChanged(double zoom) {
    if( startHandle != null ) {
      startHandle.setScale(zoom);
    }
    if( endHandle != null ) {
      endHandle.setScale(zoom);
    }
    return super.zoomChanged(zoom);
  }

  @Override public Cursor getCursor() {
    return MireMexCursors.GE_HANDLE;
  }
}
