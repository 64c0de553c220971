/*
 * Holds the state of one route query on a network: where it starts (path, offset, node,
 * coordinates, direction), where it ends, the total distance, the source and target points with
 * their rotations, and two cached paths. Subclasses supply the direction-dependent position logic
 * through the abstract methods, and reset() prepares the object for reuse.
 */
package com.miremex.engine.markup;

import com.miremex.engine.IPathData;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

abstract public class ShortestPathData<N extends INode<N, P>, P extends IPath<N>>
    implements IPathData {
  private static final long serialVersionUID = 3232565619184163949L;

  public P fromPath;
  public double fromOffset;
  public N fromNode;
  public double fromX, fromY, fromZ;
  public SimpleDirection fromDirection;

  public P toPath;
  public double toOffset;
  public N toNode;
  public double toX, toY, toZ;
  public SimpleDirection toDirectionReverse;

  public P toHubIncomingPath;

  public double distance;

  public Point source;
  public double sourceRotation;
  public double sourceVerticalRotation;
  public double sourceSegmentDistance;

  public Point target;
  public double targetRotation;
  public double targetVerticalRotation;
  public double targetSegmentDistance;

  public INetwork<N, P> network;

  /**
   * Package-private caches; reset() clears them along with the public fields.
   */
  P cachedFirstPath;
  P cachedSecondPath;

  public ShortestPathData() {};

  /**
   * Clears every field except network, so the object can be reused for another query on the same
   * network. Rotations become NaN rather than 0, leaving them unset instead of pointing at angle
   * zero. The two subclass reset hooks run last, after the base fields are cleared.
   */
  public void reset() {
    fromPath = null;
    fromOffset = 0;
    fromNode = null;
    fromX = 0;
    fromY = 0;
    fromZ = 0;
    fromDirection = null;
    toPath = null;
    toOffset = 0;
    toNode = null;
    toX = 0;
    toY = 0;
    toZ = 0;
    toDirectionReverse = null;
    toHubIncomingPath = null;
    distance = 0;
    source = null;
    sourceVerticalRotation = Double.NaN;
    sourceRotation = Double.NaN;
    sourceSegmentDistance = 0;
    target = null;
    targetVerticalRotation = Double.NaN;
    targetRotation = Double.NaN;
    targetSegmentDistance = 0;
    cachedFirstPath = null;
    cachedSecondPath = null;
    resetToSourceDirection();
    resetFromTargetDirection();
  }

  public INetwork<N, P> getNetwork() {
    return network;
  }

  /**
   * True only when distance is exactly 0.0, as it is right after reset(); any other value, even a
   * tiny one, gives false.
   */
  public boolean isPlainMovement() {
    if (distance == 0.0d)
      return true;
    return false;
  }

  public abstract void setFromTargetDirection(Point point);

  public abstract void setToSourceDirection(Point point);

  public abstract void resetFromTargetDirection();

  public abstract void resetToSourceDirection();

  public abstract Position getToSourcePosition(double offset, Position position);

  public abstract Position getFromTargetPosition(double offset, Position position);
}
