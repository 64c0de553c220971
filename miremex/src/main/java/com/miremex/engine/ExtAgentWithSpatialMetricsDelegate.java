/*
 * Forwards an agent's spatial-metrics and animation calls to another extension of type E on the
 * same agent, so this object can sit in the agent's extension chain while another extension does
 * the work. The target is resolved lazily: metrics() looks it up, creating it if absent, caches it
 * in a field, and nearly every override calls through it. getSpace instead uses findMetrics(),
 * which never creates, and falls back to an ExtAnimationParams later in the chain.
 * onExtensionRemoved clears the cache when the target goes away, so the next call resolves it
 * again. Subclasses only supply extClass().
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

import java.util.List;

/**
 * E is the extension type that calls are forwarded to; the class stays abstract because only a
 * subclass knows which class extClass() should return for the lookup.
 */
@MireMexInternalAPI
public abstract class ExtAgentWithSpatialMetricsDelegate<E extends ExtAgentWithSpatialMetrics> extends AgentExtensionImpl implements ExtAgentWithSpatialMetrics {

  private static final long serialVersionUID = 6629807529359312685L;

  /**
   * Binds this extension to the agent through the superclass; no target lookup happens here,
   * because the first forwarding call does it.
   */
  public ExtAgentWithSpatialMetricsDelegate(Agent agent) {
    super(agent);
  }

  /**
   * Like most overrides below, this goes through metrics(), so even the first call attaches a new
   * E to the agent if none exists yet.
   */
  @Override
  public void setSpace(Agent n) {
    metrics().setSpace(n);
  }

  @Override
  public void stop() {
    metrics().stop();
  }

  @Override
  public void moveTo(double targetX, double targetY) {
    metrics().moveTo(targetX, targetY);
  }

  @Override
  public Agent getSpace() {
    // Uses findMetrics() rather than metrics(), so asking for the space never attaches a new
    // extension.
    E ei = findMetrics();
    if (ei != null)
      return ei.getSpace();
    // Nothing to delegate to yet: the space is the one the rest of the chain keeps.
    ExtAnimationParams rest = agent.findExtension(ExtAnimationParams.class, next_xjal());
    // Yields null when there is neither a delegate nor a later ExtAnimationParams in the chain.
    return rest != null ? rest.getSpace() : null;
  }

  /**
   * Even a plain read goes through metrics(), so asking for animation coordinates can attach the
   * target extension, unlike getSpace.
   */
  @Override
  public double getAnimationX() {
    return metrics().getAnimationX();
  }

  @Override
  public double getAnimationY() {
    return metrics().getAnimationY();
  }

  @Override
  public double getAnimationZ() {
    return metrics().getAnimationZ();
  }

  /**
   * The pos argument is handed on unchanged; the target decides whether it is filled in or a new
   * Position is returned.
   */
  @Override
  public Position getAnimationPosition(Position pos) {
    return metrics().getAnimationPosition(pos);
  }

  @Override
  public double getPresentationScaleOnOwnerSpace() {
    return metrics().getPresentationScaleOnOwnerSpace();
  }

  @Override
  public void moveTo(Point newPoint) {
    metrics().moveTo(newPoint);
  }

  @Override
  public void moveToInTime(Point newPoint, double timeToArrival) {
    metrics().moveToInTime(newPoint, timeToArrival);
  }

  @Override
  public void moveToStraight(Point newPoint) {
    metrics().moveToStraight(newPoint);
  }

  @Override
  public void moveToStraightInTime(Point newPoint, double timeToArrival) {
    metrics().moveToStraightInTime(newPoint, timeToArrival);
  }

  /**
   * Time and units are passed on as given; any conversion from units to model time happens in the
   * target.
   */
  @Override
  public void moveToStraightInTime(Point newPoint, double time, TimeUnits units) {
    metrics().moveToStraightInTime(newPoint, time, units);
  }

  @Override
  public boolean isAnimationVisible_xjal() {
    return metrics().isAnimationVisible_xjal();
  }

  @Override
  public void moveToInTime(Point newPoint, double time, TimeUnits units) {
    metrics().moveToInTime(newPoint, time, units);
  }

  @Override
  public void moveTo(INode node, Point point) {
    metrics().moveTo(node, point);
  }


  @Override
  public void moveToInTime(double targetX, double targetY, double timeToArrival) {
    metrics().moveToInTime(targetX, targetY, timeToArrival);
  }

  @Override
  public void moveToInTime(double targetX, double targetY, double time, TimeUnits units) {
    metrics().moveToInTime(targetX, targetY, time, units);
  }

  @Override
  public void moveToInTime(INode node, Point point, double timeToArrival) {
    metrics().moveToInTime(node, point, timeToArrival);
  }

  @Override
  public void moveToInTime(INode node, Point point, double time, TimeUnits units) {
    metrics().moveToInTime(node, point, time, units);
  }

  @Override
  public void jumpTo(double x, double y) {
    metrics().jumpTo(x, y);
  }

  @Override
  public void jumpTo(Point point) {
    metrics().jumpTo(point);
  }

  @Override
  public void jumpTo(INode node, Point nodePoint) {
    metrics().jumpTo(node, nodePoint);
  }

  /**
   * The callback is handed to the target; this class keeps no copy of it.
   */
  @Override
  public void setArrivalCallback(ArrivalCallback cb) {
    metrics().setArrivalCallback(cb);
  }

  @Override
  public void moveToNearestAgent(Iterable<? extends Agent> collection) {
    metrics().moveToNearestAgent(collection);
  }

  @Override
  public void moveToNearestAgent(Iterable<? extends Agent> collection, double distanceToPoint) {
    metrics().moveToNearestAgent(collection, distanceToPoint);
  }

  @Override
  public <T extends Agent> T getNearestAgent(Iterable<T> collection) {
    return metrics().getNearestAgent(collection);
  }

  /**
   * The distance overloads forward unchanged; the one without units leaves its interpretation to
   * the target.
   */
  @Override
  public <T extends Agent> List<T> agentsInRange(Iterable<T> collection, double distance) {
    return metrics().agentsInRange(collection, distance);
  }

  @Override
  public <T extends Agent> List<T> agentsInRange(Iterable<T> collection, double distance, LengthUnits units) {
    return metrics().agentsInRange(collection, distance, units);
  }


  @Override
  public void setAutomaticHorizontalRotation(boolean value) {
    metrics().setAutomaticHorizontalRotation(value);
  }

  @Override
  public boolean isAutomaticHorizontalRotation() {
    return metrics().isAutomaticHorizontalRotation();
  }

  @Override
  public double getTargetX() {
    return metrics().getTargetX();
  }

  @Override
  public double getTargetY() {
    return metrics().getTargetY();
  }

  @Override
  public double distanceTo(Agent a) {
    return metrics().distanceTo(a);
  }

  @Override
  public double distanceTo(Agent a, LengthUnits units) {
    return metrics().distanceTo(a, units);
  }

  @Override
  public double distanceTo(Point location) {
    return metrics().distanceTo(location);
  }

  @Override
  public double distanceTo(Point location, LengthUnits units) {
    return metrics().distanceTo(location, units);
  }

  @Override
  public double distanceTo(double targetX, double targetY) {
    return metrics().distanceTo(targetX, targetY);
  }

  @Override
  public double distanceTo(double targetX, double targetY, LengthUnits units) {
    return metrics().distanceTo(targetX, targetY, units);
  }

  /*
  * True if the object is moving; false - otherwise
  */
  @Override
  public boolean isMoving() {
    return metrics().isMoving();
  }


  /**
   * Set horizontal velocity.
   *
   * @param newVelocity new horizontal velocity (in implicit horizontal model units)
   * @see #setSpeed(double, SpeedUnits)
   * @deprecated Use {@link #setSpeed(double, SpeedUnits)}
   */
  @Deprecated
  @Override
  public void setVelocity(double newVelocity) {
    // Deprecated, but it still forwards to the target unchanged, like setSpeed(double).
    metrics().setVelocity(newVelocity);
  }

  /**
   * Return horizontal velocity.
   *
   * @return horizontal velocity (in implicit horizontal model units)
   * @see #getSpeed()
   * @deprecated Use {@link #getSpeed(SpeedUnits)}
   */
  @Deprecated
  @Override
  public double getVelocity() {
    return metrics().getVelocity();
  }

  /**
   * Set horizontal speed.
   *
   * @param newSpeed new horizontal speed
   * @param units    horizontal speed units
   */
  @Override
  public void setSpeed(double newSpeed, SpeedUnits units) {
    metrics().setSpeed(newSpeed, units);
  }

  /**
   * Set horizontal speed.
   *
   * @param newSpeed new horizontal speed (in implicit horizontal model units)
   */
  @Override
  public void setSpeed(double newSpeed) {
    metrics().setSpeed(newSpeed);
  }

  /**
   * Return speed.
   *
   * @param units horizontal speed units
   * @return horizontal speed
   */
  @Override
  public double getSpeed(SpeedUnits units) {
    return metrics().getSpeed(units);
  }

  /**
   * Return speed.
   *
   * @return horizontal speed (in implicit horizontal model units)
   */
  @Override
  public double getSpeed() {
    return metrics().getSpeed();
  }

  /**
   * Return time to arrival.
   *
   * @return time to arrival
   */
  @Override
  public double timeToArrival() {
    return metrics().timeToArrival();
  }

  /**
   * Return time to arrival in the given units.
   *
   * @param units time units
   * @return time to arrival
   */
  @Override
  public double timeToArrival(TimeUnits units) {
    return metrics().timeToArrival(units);
  }

  /**
   * Moves agent to its current position.
   */
  @Override
  public void updatePosition() {
    metrics().updatePosition();
  }


  /**
   * The route provider is stored on the target, not cached here.
   */
  @Override
  public IRouteProvider getRouteProvider() {
    return metrics().getRouteProvider();
  }

  @Override
  public void setRouteProvider(IRouteProvider routeProvider) {
    metrics().setRouteProvider(routeProvider);
  }


  /**
   * The level and network accessors below forward the same way; setNetworkInternal passes network,
   * node and location together in one call to the target.
   */
  @Override
  public Level getLevel() {
    return metrics().getLevel();
  }

  @Override
  public void setLevel(Level level) {
    metrics().setLevel(level);
  }

  @Override
  public INetwork getNetwork() {
    return metrics().getNetwork();
  }

  @Override
  public void setNetwork(INetwork newNetwork) {
    metrics().setNetwork(newNetwork);
  }

  @Override
  public void setNetworkInternal(INetwork network, INode node, Position location) {
    metrics().setNetworkInternal(network, node, location);
  }

  @Override
  public INode getNetworkNode() {
    return metrics().getNetworkNode();
  }


  @Override
  public void setNetworkNode(INode networkNode, Point location) {
    metrics().setNetworkNode(networkNode, location);
  }

  @Override
  public void setNetworkNode(INode networkNode) {
    metrics().setNetworkNode(networkNode);
  }

  @Override
  public SpaceType getSpaceType() {
    return metrics().getSpaceType();
  }

  /**
   * Not an interface override: it answers false when the target is not an ExtAgentContinuous, so
   * only such targets can report true. Both metrics() calls return the same cached object, and the
   * first may create it.
   */
  @MireMexInternalAPI
  public boolean isAutomaticVerticalRotation() {
    if (!(metrics() instanceof ExtAgentContinuous)) {
      return false;
    }

    return ((ExtAgentContinuous) metrics()).isAutomaticVerticalRotation();
  }

  @Override
  @MireMexInternalAPI
  public int priority() {
    // Constant 120; ExtEntityContinuousDelegate in this package returns 140 instead.
    return 120;
  }

  @Override
  @MireMexInternalAPI
  public void onExtensionRemoved(AgentExtension ext) {
    // Compares by identity with the cached target; clearing it makes the next metrics() or
    // findMetrics() call search the chain again instead of using an extension that has been
    // removed.
    if (ext == metrics) {
      metrics = null;
    }
  }

  /**
   * Cached target: null before the first lookup, after a findMetrics() that found nothing, and
   * after the target is removed.
   */
  private E metrics;

  /**
   * Resolves once, starting from the position next_xjal() gives, and creates the extension if it
   * is missing; later calls return the cache until onExtensionRemoved clears it. It is final, so
   * subclasses cannot skip the cache.
   */
  @MireMexInternalAPI
  public final E metrics() {
    if (metrics == null)
      metrics = agent.getOrCreateExtension(extClass(), next_xjal());
    return metrics;
  }

  /**
   * Lookup without creation: if nothing is found, the field stays null and every later call
   * searches again until an extension exists.
   */
  @MireMexInternalAPI
  private final E findMetrics() {
    if (metrics == null)
      metrics = agent.findExtension(extClass(), next_xjal());
    return metrics;
  }

  /**
   * Class of the extension to look up; it is not re-checked once a target is cached, so it should
   * return the same class on every call.
   */
  @MireMexInternalAPI
  public abstract Class<E> extClass();
}
