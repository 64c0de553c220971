package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * This class represents a point on belonging to bounds of some road where some car can move
 * to continue its way. This point can be connected to another RoadConnectionPoint, which means that
 * these points describe joined edges of roads or edge of road and parking.
 *
 */
@MireMexInternalAPI
public class RoadConnectionPoint implements Serializable {

  private static final long serialVersionUID = 4487047768871132519L;

  // --- fields ---

  private final MarkupSegmentLine connectionSegment;
  private final MarkupSegmentLine directionSegment;
  /**
   * Transient: after deserialization the owner and the link are null.
   */
  private transient AbstractRoadConnectableElement owner;
  private transient RoadConnectionPoint connectedPoint;
  private final boolean incoming;

  // --- constructors ---
  RoadConnectionPoint(
      final MarkupSegmentLine connectionSegment,
      final MarkupSegmentLine directionSegment,
      final AbstractRoadConnectableElement owner,
      final boolean incoming
  ) {
    this.connectionSegment = connectionSegment;
    this.directionSegment = directionSegment;
    this.owner = owner;
    this.incoming = incoming;
  }

  // --- getters ---

  public MarkupSegmentLine getConnectionSegment() {
    return connectionSegment;
  }

  public MarkupSegmentLine getDirectionSegment() {
    return directionSegment;
  }

  public AbstractRoadConnectableElement getOwner() {
    return owner;
  }

  public RoadConnectionPoint getConnectedPoint() {
    return connectedPoint;
  }

  public boolean isIncoming() {
    return incoming;
  }

  public Point getCentralPoint() {
    // The point is the start of the direction segment.
    return directionSegment.getStart(new Point());
  }

  // --- methods ---

  public void connectTo(final RoadConnectionPoint connectPoint) {
    // Links both points to each other. If the direction segments do not match, a RuntimeException
    // is thrown and neither point changes.
    if (canConnectTo(connectPoint)) {
      this.connectedPoint = connectPoint;
      connectPoint.connectedPoint = this;
    } else {
      throw new RuntimeException("Cannot connect to the specified connection point.");
    }
  }

  public boolean canConnectTo(final RoadConnectionPoint connectPoint) {
    // Only the two direction segments are compared, end by end, within tolerance. Connection
    // segments are ignored.
    return MarkupGeometry.withinTolerance(directionSegment.getStart(new Point()).distance(connectPoint.getDirectionSegment().getStart(new Point())))
        && MarkupGeometry.withinTolerance(directionSegment.getEnd(new Point()).distance(connectPoint.getDirectionSegment().getEnd(new Point())));
  }

  public RoadConnectionPoint createConnectedPoint(AbstractRoadConnectableElement owner) {
    // The new point shares both segments and has the opposite incoming flag, so connectTo always
    // accepts it.
    RoadConnectionPoint connected = new RoadConnectionPoint(connectionSegment, directionSegment, owner, !incoming);
    connectTo(connected);
    return connected;
  }
}
