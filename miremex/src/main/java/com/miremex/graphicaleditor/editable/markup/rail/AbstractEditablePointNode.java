/*
 * Base for rail point nodes that attach the loose ends of dangling connections and can mark one
 * path to be split. connect first attaches or detaches connection ends that fall within a
 * tolerance box around the node. It then looks for another connection whose path passes within the
 * tolerance, moves the node onto that path and remembers it in pathToSplit. drop clears that
 * remembered path.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public abstract class AbstractEditablePointNode<T extends OMAbstractGraphicalElement> extends AbstractOriginableEditable<T> implements ConnectionConnectable, ISplitPath {
  /**
   * Hit box for attaching connection ends. It is rebuilt by findConnectionBounds and widened by
   * the tolerance on every connect call.
   */
  protected PrecisionRectangle rect = new PrecisionRectangle();
  private PrecisionPoint projectedPoint = new PrecisionPoint();
  private PrecisionPoint currentPosition = new PrecisionPoint();
  private ISegmentModel pathToSplit;
  /**
   * Starts empty, so connect attaches nothing and finds no path until setHangingConnections
   * supplies the candidates.
   */
  private Set<IHangingConnection> hangingConnections = Collections.emptySet();

  public AbstractEditablePointNode(T model) {
    super(model);
  }

  @Override
  public void setHangingConnections(Set<IHangingConnection> connections) {
    this.hangingConnections = connections;
  }

  @Override
  public void connect(Set<OMAbstractModelElement> allElements) {
    // Example: with a tolerance of 5 and the node at (100, 100), the zero-size box grows to the
    // 10x10 square from (95, 95), and any hanging end inside it is attached.
    double tolerance = ConnectionHelper.getTolerance(getOrigin());
    findConnectionBounds();
    rect.expand(tolerance, tolerance);

    for (IHangingConnection con : hangingConnections) {
      // Every hanging connection must be an EditableConnectableSegments whose model is an
      // IConnection, or the casts throw.
      EditableConnectableSegments sgm = (EditableConnectableSegments)con;
      if (sgm.isSourceHanging()) {
        if (rect.contains(sgm.getSourcePoint())) {
          sgm.setSource((IConnectable)getOrigin());
        }
        else {
          // An end that lies outside the box is detached only when it was attached to this node,
          // so connections belonging to other nodes are left alone.
          if (((IConnection)sgm.getModel()).getSource() == getOrigin()) {
            sgm.setSource(null);
          }
        }
      }
      if (sgm.isTargetHanging()) {
        if (rect.contains(sgm.getTargetPoint())) {
          sgm.setTarget((IConnectable)getOrigin());
        }
        else {
          if (((IConnection)sgm.getModel()).getTarget() == getOrigin()) {
            sgm.setTarget(null);
          }
        }
      }
    }

    // Reset first so a stale target cannot survive a connect that finds no path.
    pathToSplit = null;
    currentPosition.setPreciseLocation(getX(), getY());
    for (IHangingConnection con : hangingConnections) {
      EditableConnectableSegments segments = (EditableConnectableSegments)con;
      // Skips connections attached in the first loop; that loop has to run first, or the node
      // could be moved onto the very connection it just joined.
      if (segments.getSource() == getOrigin() || segments.getTarget() == getOrigin()) {
        continue;
      }

      ISegmentModel m = (ISegmentModel)segments.getOrigin();
      // A result of zero or more means the node lies within the tolerance of the path. Only the
      // first such path is used, and the node is snapped to the projected point.
      if (PathHelper.projectPointOnPath(m, projectedPoint, currentPosition, tolerance) >= 0) {
        pathToSplit = m;
        setPosition(projectedPoint);
        break;
      }
    }
  }

  /**
   * Gives a zero-size box at the node's position. Subclasses can override it to supply a larger
   * area, which connect then widens by the tolerance.
   */
  protected void findConnectionBounds() {
    rect.setPreciseLocation(getX(), getY());
    rect.setPreciseSize(0, 0);
  }

  @Override
  public void drop(Set<OMAbstractModelElement> allElements) {
    pathToSplit = null;
  }

  @Override
  public ISegmentModel getPathToSplit() {
    return pathToSplit;
  }
}
