/*
 * Deprecated internal agent extension that answers the ExtEntity interface by handing each call to
 * ee, the ExtEntity the agent returns from ext(ExtEntity.class) when this object is built.
 * Although the superclass is set up around ExtAgentContinuous, the movement, distance, speed,
 * network and animation methods are overridden here too, so they reach ee rather than the
 * superclass's target. Among the methods declared here, only priority() answers on its own, with
 * 140. The entity methods, such as contents, sizes, resource units, flowchart block and color,
 * follow the same one-line forwarding pattern.
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.List;

@Deprecated
@MireMexInternalAPI
public abstract class ExtEntityContinuousDelegate<E extends ExtEntity> extends ExtAgentContinuousDelegate<ExtAgentContinuous> implements ExtEntity {

  private static final long serialVersionUID = 6629807529359312685L;

  /**
   * Passes ExtAgentContinuous.class to the superclass first, as Java requires, then captures ee
   * once; ee is final, so it is never refreshed if the agent's ExtEntity extension changes later.
   */
  @Deprecated
  public ExtEntityContinuousDelegate(Agent agent) {
    super(agent, ExtAgentContinuous.class);
    // The lookup happens during construction, so whatever ExtEntity the agent resolves at that
    // moment is the one all later calls use.
    ee = agent.ext(ExtEntity.class);
  }

  /**
   * Public and final: callers can reach the target directly, and its identity is fixed for the
   * lifetime of this object.
   */
  public final ExtEntity ee;

  @Override
  @MireMexInternalAPI
  public void destroyEntity() {
    // Forwards destruction to ee; this class declares no state besides ee.
    ee.destroyEntity();
  }

  @Override
  public void highlight(boolean mode) {
    // Overrides the interface's empty default so that highlighting reaches ee.
    ee.highlight(mode);
  }

  @Override
  public int getId() {
    // The id comes from ee; this class stores none.
    return ee.getId();
  }

  @Override
  public double getFlowchartEntryTime() {
    return ee.getFlowchartEntryTime();
  }

  /**
   * Contents are kept by ee; adding and removing here only forward, and removeAgentFromContents
   * returns ee's result.
   */
  @Override
  public void addAgentToContents(Agent a) {
    ee.addAgentToContents(a);
  }

  @Override
  public boolean removeAgentFromContents(Agent a) {
    return ee.removeAgentFromContents(a);
  }

  @Override
  public double getLength() {
    // Size getters and setters forward unchanged; the overloads with LengthUnits leave conversion
    // to ee.
    return ee.getLength();
  }

  @Override
  public double getLength(LengthUnits units) {
    return ee.getLength(units);
  }

  @Override
  public void setLength(double newLength) {
    ee.setLength(newLength);
  }

  @Override
  public void setLength(double newLength, LengthUnits units) {
    ee.setLength(newLength, units);
  }

  @Override
  public double getWidth() {
    return ee.getWidth();
  }

  @Override
  public double getWidth(LengthUnits units) {
    return ee.getWidth(units);
  }

  @Override
  public void setWidth(double newWidth) {
    ee.setWidth(newWidth);
  }

  @Override
  public void setWidth(double newWidth, LengthUnits units) {
    ee.setWidth(newWidth, units);
  }

  @Override
  public double getHeight() {
    return ee.getHeight();
  }

  @Override
  public double getHeight(LengthUnits units) {
    return ee.getHeight(units);
  }

  @Override
  public void setHeight(double newHeight) {
    ee.setHeight(newHeight);
  }

  @Override
  public void setHeight(double newHeight, LengthUnits units) {
    ee.setHeight(newHeight, units);
  }

  @Override
  public List<Agent> contents() {
    // Returns the list object ee returns, without wrapping it here.
    return ee.contents();
  }

  @Override
  public List<Agent> resourceUnits() {
    return ee.resourceUnits();
  }

  @Override
  public List<Agent> resourceUnitsOfSeize(Agent seize) {
    // Resource-unit queries forward their seize or pool argument as given.
    return ee.resourceUnitsOfSeize(seize);
  }

  @Override
  public List<Agent> resourceUnitsOfPool(Agent pool) {
    return ee.resourceUnitsOfPool(pool);
  }

  @Override
  public Agent resourceUnitOfPool(Agent pool) {
    return ee.resourceUnitOfPool(pool);
  }

  @Override
  public FlowchartBlock currentBlock() {
    // Both the current block and the block entry time are read from ee.
    return ee.currentBlock();
  }

  @Override
  public double getBlockEnterTime() {
    return ee.getBlockEnterTime();
  }

  @Override
  public void setColor(Color newColor) {
    // Color is held by ee; set and get here both forward.
    ee.setColor(newColor);
  }

  @Override
  public Color getColor() {
    return ee.getColor();
  }

  @Override
  public ShapeTopLevelPresentationGroup getDefaultAnimation() {
    // The default animation is both built and returned by ee; this class creates no presentation
    // of its own.
    return ee.getDefaultAnimation();
  }

  @Override
  @MireMexInternalAPI
  public ShapeTopLevelPresentationGroup createDefaultAnimation() {
    return ee.createDefaultAnimation();
  }

  @Override
  public int priority() {
    // Constant 140, against the 120 returned by ExtAgentWithSpatialMetricsDelegate.
    return 140;
  }

  @Override
  @MireMexInternalAPI
  public boolean onClick() {
    // Click handling and its boolean result come from ee.
    return ee.onClick();
  }


  @Override
  public void setSpace(Agent n) {
    // From here on, the spatial methods are overridden to go to ee, bypassing the
    // ExtAgentContinuous target the superclass was constructed with.
    ee.setSpace(n);
  }

  @Override
  public void stop() {
    ee.stop();
  }

  @Override
  public void moveTo(double targetX, double targetY) {
    ee.moveTo(targetX, targetY);
  }

  @Override
  public Agent getSpace() {
    // Unlike ExtAgentWithSpatialMetricsDelegate.getSpace, there is no fallback along the chain:
    // the result is whatever ee returns.
    return ee.getSpace();
  }

  @Override
  public double getAnimationX() {
    return ee.getAnimationX();
  }

  @Override
  public double getAnimationY() {
    return ee.getAnimationY();
  }

  @Override
  public double getAnimationZ() {
    return ee.getAnimationZ();
  }

  @Override
  public Position getAnimationPosition(Position pos) {
    // pos is handed to ee unchanged; ee decides whether to fill it.
    return ee.getAnimationPosition(pos);
  }

  @Override
  public double getPresentationScaleOnOwnerSpace() {
    return ee.getPresentationScaleOnOwnerSpace();
  }

  @Override
  public void moveTo(Point newPoint) {
    ee.moveTo(newPoint);
  }

  @Override
  public void moveToInTime(Point newPoint, double timeToArrival) {
    ee.moveToInTime(newPoint, timeToArrival);
  }

  @Override
  public boolean isAnimationVisible_xjal() {
    return ee.isAnimationVisible_xjal();
  }

  @Override
  public void moveToInTime(Point newPoint, double time, TimeUnits units) {
    // Time units are passed to ee as given; there is no conversion here.
    ee.moveToInTime(newPoint, time, units);
  }

  @Override
  public void moveToStraight(Point newPoint) {
    ee.moveToStraight(newPoint);
  }

  @Override
  public void moveToStraightInTime(Point newPoint, double timeToArrival) {
    ee.moveToStraightInTime(newPoint, timeToArrival);
  }

  @Override
  public void moveToStraightInTime(Point newPoint, double time, TimeUnits units) {
    ee.moveToStraightInTime(newPoint, time, units);
  }

  @Override
  public void moveTo(INode node, Point point) {
    // Node and point are passed to ee as a pair, unchanged.
    ee.moveTo(node, point);
  }


  @Override
  public void moveToInTime(double targetX, double targetY, double timeToArrival) {
    ee.moveToInTime(targetX, targetY, timeToArrival);
  }

  @Override
  public void moveToInTime(double targetX, double targetY, double time, TimeUnits units) {
    ee.moveToInTime(targetX, targetY, time, units);
  }

  @Override
  public void moveToInTime(INode node, Point point, double timeToArrival) {
    ee.moveToInTime(node, point, timeToArrival);
  }

  @Override
  public void moveToInTime(INode node, Point point, double time, TimeUnits units) {
    ee.moveToInTime(node, point, time, units);
  }

  @Override
  public void jumpTo(double x, double y) {
    // The jump variants forward coordinates, a point, or a node and point to ee.
    ee.jumpTo(x, y);
  }

  @Override
  public void jumpTo(Point point) {
    ee.jumpTo(point);
  }

  @Override
  public void jumpTo(INode node, Point nodePoint) {
    ee.jumpTo(node, nodePoint);
  }

  @Override
  public void setArrivalCallback(ArrivalCallback cb) {
    // The callback is handed to ee; this object keeps no reference to it.
    ee.setArrivalCallback(cb);
  }


  @Override
  public void moveToNearestAgent(Iterable<? extends Agent> collection) {
    ee.moveToNearestAgent(collection);
  }

  @Override
  public void moveToNearestAgent(Iterable<? extends Agent> collection, double distanceToPoint) {
    ee.moveToNearestAgent(collection, distanceToPoint);
  }

  @Override
  public <T extends Agent> T getNearestAgent(Iterable<T> collection) {
    // The nearest-agent search and the range queries are done by ee over the given collection.
    return ee.getNearestAgent(collection);
  }

  @Override
  public <T extends Agent> List<T> agentsInRange(Iterable<T> collection, double distance) {
    return ee.agentsInRange(collection, distance);
  }

  @Override
  public <T extends Agent> List<T> agentsInRange(Iterable<T> collection, double distance, LengthUnits units) {
    return ee.agentsInRange(collection, distance, units);
  }

  @Override
  public void setAutomaticHorizontalRotation(boolean value) {
    // The horizontal rotation flag lives on ee; vertical rotation is not overridden in this class.
    ee.setAutomaticHorizontalRotation(value);
  }

  @Override
  public boolean isAutomaticHorizontalRotation() {
    return ee.isAutomaticHorizontalRotation();
  }

  @Override
  public double getTargetX() {
    return ee.getTargetX();
  }

  @Override
  public double getTargetY() {
    return ee.getTargetY();
  }

  @Override
  public double distanceTo(Agent a) {
    // Every distanceTo overload forwards its arguments; those without LengthUnits leave units to
    // ee.
    return ee.distanceTo(a);
  }

  @Override
  public double distanceTo(Agent a, LengthUnits units) {
    return ee.distanceTo(a, units);
  }

  @Override
  public double distanceTo(Point location) {
    return ee.distanceTo(location);
  }

  @Override
  public double distanceTo(Point location, LengthUnits units) {
    return ee.distanceTo(location, units);
  }

  @Override
  public double distanceTo(double targetX, double targetY) {
    return ee.distanceTo(targetX, targetY);
  }

  @Override
  public double distanceTo(double targetX, double targetY, LengthUnits units) {
    return ee.distanceTo(targetX, targetY, units);
  }

  @Override
  public boolean isMoving() {
    // Movement state comes from ee, the same object the move methods above drive.
    return ee.isMoving();
  }


  /**
   * Set horizontal velocity.
   *
   * @param newVelocity new horizontal velocity (in implicit horizontal model units)
   * @see #setSpeed(double, SpeedUnits)
   */
  @Override
  public void setVelocity(double newVelocity) {
    // Velocity and speed setters both forward to ee, so a value set through either path is read
    // back from ee.
    ee.setVelocity(newVelocity);
  }

  /**
   * Return horizontal velocity.
   *
   * @return horizontal velocity (in implicit horizontal model units)
   * @see #getSpeed()
   */
  @Override
  public double getVelocity() {
    return ee.getVelocity();
  }

  /**
   * Set horizontal speed.
   *
   * @param newSpeed new horizontal speed
   * @param units    horizontal speed units
   */
  @Override
  public void setSpeed(double newSpeed, SpeedUnits units) {
    ee.setSpeed(newSpeed, units);
  }

  /**
   * Set horizontal speed.
   *
   * @param newSpeed new horizontal speed (in implicit horizontal model units)
   */
  @Override
  public void setSpeed(double newSpeed) {
    ee.setSpeed(newSpeed);
  }

  @Override
  public double getSpeed(SpeedUnits units) {
    // Speed getters read from ee, matching the setters above.
    return ee.getSpeed(units);
  }

  @Override
  public double getSpeed() {
    return ee.getSpeed();
  }

  /**
   * Return time to arrival.
   *
   * @return time to arrival
   */
  @Override
  public double timeToArrival() {
    // Time to arrival is computed by ee.
    return ee.timeToArrival();
  }

  /**
   * Return time to arrival in the given units.
   *
   * @param units time units
   * @return time to arrival
   */
  @Override
  public double timeToArrival(TimeUnits units) {
    return ee.timeToArrival(units);
  }

  /**
   * Moves agent to its current position.
   */
  @Override
  public void updatePosition() {
    ee.updatePosition();
  }


  @Override
  public INetwork getNetwork() {
    // Network accessors forward to ee; getLevel and setLevel are not overridden here.
    return ee.getNetwork();
  }

  @Override
  public void setNetwork(INetwork newNetwork) {
    ee.setNetwork(newNetwork);
  }

  @Override
  public void setNetworkInternal(INetwork network, INode node, Position location) {
    // Network, node and location go to ee in one call, unchanged.
    ee.setNetworkInternal(network, node, location);
  }

  @Override
  public INode getNetworkNode() {
    return ee.getNetworkNode();
  }

  @Override
  public void setNetworkNode(INode networkNode, Point location) {
    ee.setNetworkNode(networkNode, location);
  }

  @Override
  public void setNetworkNode(INode networkNode) {
    ee.setNetworkNode(networkNode);
  }

  @Override
  public SpaceType getSpaceType() {
    // The space type is reported by ee.
    return ee.getSpaceType();
  }

  @Override
  public void setFlowchartActivityType(FlowchartActivityType activityType, FlowchartBlock activityBlock) {
    // Activity type and block are passed to ee together.
    ee.setFlowchartActivityType(activityType, activityBlock);
  }


}
