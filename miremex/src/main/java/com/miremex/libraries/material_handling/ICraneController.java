/*
 * Coordinates crane work. Callers build seize and release requests, movement tasks and wait tasks
 * through its factory methods, then hand them over with registerSeizeRequest,
 * registerReleaseRequest and addTask. Requests report back through an ICraneRequestDoneListener.
 * Agents are attached to and detached from a crane, and each crane's current phase is reported
 * through the register...State methods.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

public interface ICraneController {
  void build();

  boolean isAccessible(Crane crane, Point movementTarget);

  Agent getSeizer(Crane crane);

  void registerSeizeRequest(CraneSeizeRequest request);

  void registerReleaseRequest(ICraneReleaseRequest request);

  /**
   * Both discard methods are keyed by an arbitrary object, the same kind of object passed as o
   * when tasks are created.
   */
  void discardAssociatedTasks(Object obj);

  void discardSeizeRequests(Object obj);

  void addTask(ICraneTask task);

  boolean hasNoTasksFor(Crane crane);

  void attachAgent(Crane crane, Agent a, boolean isSeized);

  void detachAgent(Crane crane, boolean isSeized);

  /**
   * A seize request holds both a seize point and a safe point, together with the speed,
   * acceleration and deceleration for the move.
   */
  CraneSeizeRequest createSeizeRequest(Agent owner, Crane seized, Point seizePoint, Point safePoint, ICraneRequestDoneListener listener, double speed, double acceleration, double deceleration);

  ICraneMovementTask createToSeizeMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double speed, ICraneRequestDoneListener listener);

  ICraneMovementTask createWithAgentMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double speed, ICraneRequestDoneListener listener);

  ICraneMovementTask createDowntimeMovementTask(Crane crane, Object reason, double downtime, Point newPosition, double speed, ICraneRequestDoneListener listener);

  /**
   * These overloads add a safeHeight to the otherwise identical to-seize and with-agent tasks.
   */
  ICraneMovementTask createToSeizeMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double speed, double safeHeight, ICraneRequestDoneListener listener);

  ICraneMovementTask createWithAgentMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double speed, double safeHeight, ICraneRequestDoneListener listener);

  ICraneMovementTask createManualMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double speed, ICraneRequestDoneListener listener);

  /**
   * A home task takes a duration instead of a target point and speed.
   */
  ICraneMovementTask createHomeMovementTask(Crane c, Object o, double duration, ICraneRequestDoneListener doneListeners);

  ICraneWaitTask createWaitTask(Crane c, Object o);

  ICraneReleaseRequest createReleaseRequest(Agent o, Crane c, ICraneRequestDoneListener doneListeners);

  void registerOutOfCycleState(Crane crane);
  void registerInCycleState(Crane crane);
  void registerWaitingState(Crane crane);
  void registerLoadingState(Crane crane);
  void registerUnloadingState(Crane crane);
}
