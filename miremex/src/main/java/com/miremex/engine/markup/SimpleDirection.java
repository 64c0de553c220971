package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;

/**
 * Represents start to end and end to start directions
 */
@MireMexInternalAPI
public enum SimpleDirection {

  /**
   * From end to start node
   */
  DIRECTION0 {
    @Override
    public IPath getNextPath(INode node) {
      // DIRECTION0 always follows connection 0 of a node, and DIRECTION1 follows connection 1.
      return node.getConnection(0);
    }

    @Override
    public INode getNextNode(INode node) {
      return node.getConnection(0).getSource();
    }

    @Override
    public INode getNextNode(IPath path) {
      return path.getSource();
    }

    @Override
    public double getOffsetOnPath(double length, double offset) {
      // Offsets here are measured back from the end: with length 10 and offset 3 the result is 7.
      return length - offset;
    }

    @Override
    public double getRemainingLength(IPath path, double offset) {
      // Going toward the start, what remains equals the offset: 3 on a path of length 10 leaves 3,
      // while DIRECTION1 leaves 7.
      return offset;
    }

    @Override
    public double getOffsetOnPath(IPath path, double offset) {
      return path.length() - offset;
    }

    @Override
    public Position getPositionAtOffset(IPath path, double offset, Position tmp) {
      // The point on the path is the same in both directions; only the heading is turned around.
      tmp = path.getPositionAtOffset(offset, tmp);
      reversePosition(tmp);
      return tmp;
    }

    @Override
    public Position getEndPosition(IPath path, Position tmp) {
      // Moving from end to start, the final position is the start of the path, turned around.
      tmp = path.getStartPosition(tmp);
      reversePosition(tmp);
      return tmp;
    }

    private void reversePosition(Position position) {
      // Adds a half turn, wrapping at most once: 1.5π becomes 2.5π, then 0.5π. Exactly 2π is not
      // wrapped. Negating the vertical angle turns uphill into downhill.
      position.rotation += Math.PI;
      if (position.rotation > 2 * Math.PI)
        position.rotation -= 2 * Math.PI;
      position.verticalRotation = -position.verticalRotation;
    }

    @Override
    public SimpleDirection reverse() {
      return DIRECTION1;
    }
  },

  /**
   * From start to end node
   */
  DIRECTION1 {
    @Override
    public IPath getNextPath(INode node) {
      return node.getConnection(1);
    }

    @Override
    public INode getNextNode(INode node) {
      return node.getConnection(1).getTarget();
    }

    @Override
    public INode getNextNode(IPath path) {
      return path.getTarget();
    }

    @Override
    public double getOffsetOnPath(double length, double offset) {
      // With length 10 and offset 3 the result is 13; the IPath overload returns the offset
      // unchanged.
      return length + offset;
    }

    @Override
    public double getRemainingLength(IPath path, double offset) {
      return path.length() - offset;
    }

    @Override
    public double getOffsetOnPath(IPath path, double offset) {
      return offset;
    }

    @Override
    public Position getPositionAtOffset(IPath path, double offset, Position tmp) {
      return path.getPositionAtOffset(offset, tmp);
    }

    @Override
    public Position getEndPosition(IPath path, Position tmp) {
      return path.getEndPosition(tmp);
    }

    @Override
    public SimpleDirection reverse() {
      return DIRECTION0;
    }
  };

  /**
   * Returns next node to take given direction
   */
  public abstract INode getNextNode(INode node);

  /**
   * Returns next path to take given direction
   */
  public abstract IPath getNextPath(INode node);

  /**
   * Returns the next node on the path in this direction
   */
  public abstract INode getNextNode(IPath path);

  public abstract double getOffsetOnPath(double pathLength, double offset);

  /**
   * Returns the remaining length to traverse on the path from the given offset in this direction
   */
  public abstract double getRemainingLength(IPath path, double offset);

  public abstract SimpleDirection reverse();

  public abstract Position getEndPosition(IPath path, Position position);

  /**
   * Returns the offset on the path after traversing the given distance in this direction
   */
  public abstract double getOffsetOnPath(IPath path, double offset);

  public abstract Position getPositionAtOffset(IPath path, double offset, Position position);

  /**
   * Only Node and GISNode have a node type; any other node gives null.
   */
  NodeType getNodeType(INode node) {
    if (node instanceof Node) {
      return ((Node) node).getNodeSet().type;
    } else if (node instanceof GISNode) {
      return ((GISNode) node).getNeighbours().type;
    }
    return null;
  }
}
