/*
 * Declares the movement and spatial query contract for agents in continuous space, combining the
 * interactive, spatial-metric, animation and space-type interfaces. Movement comes in untimed and
 * timed forms, targeting coordinates, attractors, 2D paths or 3D paths. Each timed overload
 * without a TimeUnits argument has a twin that takes one. Distances are offered plain and squared,
 * against agents, 2D or 3D points, or with explicit length units. Speed is set and read with
 * SpeedUnits, and the older unit-less velocity accessors are deprecated.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Attractor;

public interface ExtAgentContinuous extends ExtAgentInteractive, ExtAgentWithSpatialMetrics, ExtAnimationParams, ExtWithSpaceType {
  void setNetworkNode(Attractor attractorTag);

  /**
   * Redeclared from a super-interface so that it is part of this contract.
   */
  @Override
  void stop();

  void moveTo(double xCoord, double yCoord, double zCoord);

  /**
   * Moves along the supplied 2D path toward the given x and y, with no z coordinate.
   */
  void moveTo(double xCoord, double yCoord, Path2D path2D);

  void moveTo(Attractor attractorTag);

  void moveToInTime(double xCoord, double yCoord, double zCoord, double timeInUnits);

  void moveToInTime(double xCoord, double yCoord, double zCoord, double timeInUnits, TimeUnits timeUnits);

  void moveToInTime(Attractor attractorTag, double timeInUnits);

  void moveToInTime(Attractor attractorTag, double timeInUnits, TimeUnits timeUnits);

  void moveToInTime(double xCoord, double yCoord, Path2D path2D, double timeInUnits);

  void moveToInTime(double xCoord, double yCoord, Path2D path2D, double timeInUnits, TimeUnits timeUnits);

  //3d moveto
  void moveTo(Point p, Path3D path);

  /**
   * The 3D path variants take either a Point or separate x, y and z coordinates.
   */
  void moveToInTime(Point p, Path3D path, double timeInUnits);

  void moveToInTime(Point p, Path3D path, double timeInUnits, TimeUnits timeUnits);

  void moveTo(double x, double y, double z, Path3D path);

  void moveToInTime(double x, double y, double z, Path3D path, double timeInUnits);

  void moveToInTime(double x, double y, double z, Path3D path, double timeInUnits, TimeUnits timeUnits);

  void jumpTo(double x, double y, double z);

  void moveToStraight(double x, double y, double z);

  void moveToStraightInTime(double x, double y, double z, double timeInUnits);

  void moveToStraightInTime(double x, double y, double z, double timeInUnits, TimeUnits timeUnits);

  void setAutomaticVerticalRotation(boolean enabled);

  boolean isAutomaticVerticalRotation();

  @Override
  double getTargetX();

  @Override
  double getTargetY();

  /**
   * Only z is new here; the x and y getters override super-interface declarations.
   */
  double getTargetZ();

  @Override
  double distanceTo(Agent agent);

  double distanceToSq(Agent agent);

  @Override
  double distanceTo(double x, double y);

  double distanceToSq(double x, double y);

  double distanceTo(double x, double y, double z);

  /**
   * The only distance overload that takes explicit length units.
   */
  double distanceTo(double x, double y, double z, LengthUnits lengthUnits);

  double distanceToSq(double x, double y, double z);

  /**
   * Old method to set velocity (in length units per second)
   *
   * @param vel velocity in in length units per time units
   * @deprecated Use {@link ExtAgentContinuous#setSpeed(double, SpeedUnits) }
   */
  @Override
  @Deprecated
  void setVelocity(double vel);

  /**
   * Old method to get velocity
   *
   * @return velocity in in length units per time unit
   * @deprecated Use {@link ExtAgentContinuous#getSpeed(SpeedUnits) }
   */
  @Override
  @Deprecated
  double getVelocity();

  @Override
  void setSpeed(double vel, SpeedUnits lengthUnits);

  @Override
  double getSpeed(SpeedUnits speedUnits);

  @Override
  double timeToArrival();
}
