/*
 * Moves agents through the free space of one level, one fixed-order update at a time. update()
 * first refreshes each agent's position and advances its send-to command through route steps
 * (stepMovement, then the string-pull and recalculation timers). It then runs two steering passes:
 * steerAgent decides per agent whether to plan motion or to skip, and steerWithDynamics and
 * advanceAll act only on agents not marked skip. The steering passes run as partitioned tasks when
 * threads are enabled and enough agents exist, and otherwise run in sequence in the same order.
 * The corridor and deadlock managers are optional and null when their settings are off, so each
 * use is null-checked.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.libraries.modules.navigation_mesh.INavMeshPortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshEdgePortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshLevelGatePortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshPlainMovement;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.locationtech.jts.algorithm.Angle;

class FreeSpaceMovementController implements IFreeSpaceMovementController, FreeSpaceControl, Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * Transient with the engine's custom serialization marker; settings() and every level-wide
    * lookup go through this reference.
    */
   @MireMexCustomSerialization
   private final transient LevelSystem levelSystem;
   private final FreeSpaceDeadlockManager deadlockManager;
   private final FreeSpaceCorridorManager corridorManager;
   private final FreeSpaceDynamicController dynamicController;
   private final FreeSpaceAreaManager areaManager;
   /**
    * Both task lists are transient and stay null until ensureTasks builds them, so after
    * deserialization they are rebuilt on the next threaded update.
    */
   private transient List<AgentTaskPartitioner<FreeSpaceAgentState>> steerTasks;
   private transient List<AgentTaskPartitioner<FreeSpaceAgentState>> stepTasks;
   /**
    * Insertion-ordered, so the sequential passes visit agents in the order they were added.
    */
   private Set<FreeSpaceAgentState> agents;
   @Deprecated
   private static double clearanceFactor = 1.25D;

   public FreeSpaceMovementController(LevelSystem levelSys) {
      this.agents = new LinkedHashSet<>();
      this.levelSystem = levelSys;
      this.areaManager = levelSys.getSettings().getFreeSpaceAreaManager();
      // The corridor manager must exist before the dynamic controller is built, because it is
      // handed to it below, possibly as null.
      if (this.settings().ENABLE_FREE_SPACE_CORRIDOR_MANAGER) {
         this.corridorManager = new FreeSpaceCorridorManager(levelSys);
      } else {
         this.corridorManager = null;
      }

      this.dynamicController = new FreeSpaceDynamicController(levelSys, this.corridorManager);
      if (this.settings().ENABLE_FREE_SPACE_COMMON_DEADLOCK_MANAGER) {
         this.deadlockManager = new FreeSpaceDeadlockManager(levelSys);
      } else {
         this.deadlockManager = null;
      }

   }

   /**
    * Builds each task list once. Each supplier reads the agents field when called, so later
    * additions and removals are seen. The timestep is fetched on every call rather than captured.
    * stepTasks runs steerAgent and steerTasks runs steerWithDynamics.
    */
   private void ensureTasks() {
      if (this.stepTasks == null) {
         int threadCount = this.settings().getThreadCount();
         this.stepTasks = AgentTaskPartitioner.partition(threadCount, this.settings().FREE_SPACE_MIN_AGENTS_FOR_THREAD, () -> {
            return this.agents;
         }, (state) -> {
            this.steerAgent(state, this.levelSystem.getSettings().freeSpaceUpdateTimestep(AgentConstants.SECOND));
         });
      }

      if (this.steerTasks == null) {
         int threadCount = this.settings().getThreadCount();
         this.steerTasks = AgentTaskPartitioner.partition(threadCount, this.settings().FREE_SPACE_MIN_AGENTS_FOR_THREAD, () -> {
            return this.agents;
         }, (state) -> {
            this.steerWithDynamics(state, this.settings().freeSpaceUpdateTimestep(AgentConstants.SECOND));
         });
      }

   }

   @Override
   public void addAgent(Agent transporter) {
      // The state is bound to the agent as its movement data, which is where removeAgent and the
      // nearby-agent predicate in steerAgent look for it.
      FreeSpaceAgentState state = new FreeSpaceAgentState(this, transporter);
      this.agents.add(state);
      AgentBinding.of(transporter).setMovementData(state);
      this.levelSystem.getLevelGrid().updateAgentPosition(transporter);
      if (this.corridorManager != null) {
         this.corridorManager.addTransporter(TransporterExtension.ext(transporter));
      }

      if (this.deadlockManager != null) {
         this.deadlockManager.refreshSnapshot(state);
      }

      // Schedules a free-space update so the new agent is processed without waiting for another
      // trigger.
      this.settings().scheduleFreeSpaceUpdate();

   }

   @Override
   public void removeAgent(Agent transporter) {
      // The state is read from the binding before the binding is cleared, because the deadlock
      // manager needs it below.
      FreeSpaceAgentState state = (FreeSpaceAgentState)AgentBinding.of(transporter).getMovementData();
      this.agents.remove(state);
      AgentBinding.of(transporter).setMovementData((MovementData)null);
      if (this.corridorManager != null) {
         this.corridorManager.removeTransporter(TransporterExtension.ext(transporter));
      }

      if (this.deadlockManager != null) {
         this.deadlockManager.onAgentRemoved(state);
      }

   }

   double speedOf(FreeSpaceAgentState state, SpeedUnits speedUnits) {
      return state.speed(speedUnits);
   }

   void pullSpeed(FreeSpaceAgentState state) {
      // The pull methods copy the agent's current speed in m/s and its rates in m/s² into the
      // steering state.
      double tValue = AgentBinding.of(state.agent).getSpeed(AgentConstants.MPS);
      state.steering.setSpeed(tValue);
   }

   void pullAcceleration(FreeSpaceAgentState state) {
      double tValue = AgentBinding.of(state.agent).getAcceleration(AgentConstants.MPS_SQ);
      state.steering.setAcceleration(tValue);
   }

   void pullDeceleration(FreeSpaceAgentState state) {
      double tValue = AgentBinding.of(state.agent).getDeceleration(AgentConstants.MPS_SQ);
      state.steering.setDeceleration(tValue);
   }

   void pushSpeed(FreeSpaceAgentState state, double value, SpeedUnits units) {
      // Converts the value into m/s before storing it on the agent, so callers may pass any
      // supported unit.
      AgentBinding.of(state.agent).setSpeed(units.convertTo(value, AgentConstants.MPS));
   }

   void completeCommand(FreeSpaceAgentState state, MovementCommand mc) {
      // Recalculates the command's route and then tells the corridor manager, if any, about the
      // transporter's new route; updateRecalc reaches this through finishStep.
      mc.recalculate();
      if (this.corridorManager != null) {
         this.corridorManager.refreshTransporter(state.extension);
      }

   }

   public void applyRouteLocation(FreeSpaceAgentState state) {
      IRouteLocation location = state.getRouteLocation();
      // A null route location leaves the agent's current location unchanged.
      if (location != null) {
         AgentBinding.of(state.agent).setLocation(location);
      }

   }

   FreeSpaceDeadlockManager deadlockManager() {
      return this.deadlockManager;
   }

   FreeSpaceCorridorManager corridorManager() {
      return this.corridorManager;
   }

   @Override
   public void update() {
      // With no agents, nothing runs, including the deadlock and corridor updates.
      if (!this.agents.isEmpty()) {
         this.updatePositions();
         // Route steps advance on the positions refreshed just above and before any steering, so
         // steering targets the current step.
         this.agents.forEach(this::processSendTo);
         if (this.deadlockManager != null) {
            this.deadlockManager.updateDeadlocks(this.agents, this.settings().time(AgentConstants.SECOND));
         }

         if (this.corridorManager != null) {
            this.corridorManager.update2();
         }

         if (this.settings().useThreads()) {
            double agentCount = this.agents.size();
            // For example, a threshold of 20 uses tasks only when there are more than 30 agents;
            // otherwise the sequential path below runs even with threads enabled.
            if (agentCount > this.settings().FREE_SPACE_MIN_AGENTS_FOR_THREAD * 1.5D) {
               this.ensureTasks();
               this.settings().runTasks(this, this.stepTasks, (task) -> {
                  return !task.isDone();
               });
               // Runs between the two passes on the calling thread, after every agent has planned
               // and before any steers.
               this.checkAreaDeadlocks(this.agents);
               this.settings().runTasks(this, this.steerTasks, (task) -> {
                  return !task.isDone();
               });
               this.advanceAll();
               // Returns so the sequential passes below do not run a second time.
               return;
            }
         }

         this.agents.forEach((state) -> {
            this.steerAgent(state, this.settings().freeSpaceUpdateTimestep(AgentConstants.SECOND));
         });
         this.checkAreaDeadlocks(this.agents);
         this.agents.forEach((state) -> {
            this.steerWithDynamics(state, this.settings().freeSpaceUpdateTimestep(AgentConstants.SECOND));
         });
         this.advanceAll();
      }
   }

   private void advanceAll() {
      // Only agents left unskipped by steerAgent are advanced. A failure is logged and rethrown
      // with the agent attached, which ends the loop for the remaining agents.
      for (FreeSpaceAgentState state : this.agents) {
         try {
            if (!state.steering.skip) {
               this.dynamicController.advance(state.steering);
            }
         } catch (Throwable ex) {
            ConveyUtils.logError(ex);
            throw new TransporterFleet.TransporterFleetException(ex, state.agent);
         }
      }

   }

   private void updatePositions() {
      // Read once so every agent's state is updated with the same simulation time.
      double simTime = this.levelSystem.getSettings().time(AgentConstants.SECOND);

      for (FreeSpaceAgentState state : this.agents) {
         try {
            // Per agent, the binding's position is refreshed first, then the grid, route location
            // and state are updated from it.
            AgentBinding.of(state.agent).updatePosition();
            this.levelSystem.getLevelGrid().updateAgentPosition(state.agent);
            this.applyRouteLocation(state);
            state.update(simTime);
         } catch (Throwable ex) {
            ConveyUtils.logError(ex);
            throw new TransporterFleet.TransporterFleetException(ex, state.agent);
         }
      }

   }

   void reset(FreeSpaceAgentState state) {
   }

   private static boolean isLastStep(MovementCommand mc) {
      // True at the last index or past it; for a route of five steps, indices 4 and up. An empty
      // route gives -1, so any index of -1 or more is true.
      return mc.getIndex() >= mc.getRoute().size() - 1;
   }

   static boolean isLastStepAndWaiting(MovementCommand mc, FreeSpaceAgentState state) {
      return isLastStep(mc) && state.isStopped();
   }

   void handleSendTo(FreeSpaceAgentState state) {
      this.processSendTo(state);
   }

   /**
    * With no send-to command, the agent is stopped. Otherwise lastPosition is written only after
    * stepMovement, because hasReachedTarget uses the previous update's position for its swept
    * checks.
    */
   private void processSendTo(FreeSpaceAgentState state) {
      try {
         MovementCommand mc = (MovementCommand)state.commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
         if (mc == null) {
            state.stop();
            return;
         }

         Position position = state.extension.getAgent().getPosition();
         this.stepMovement(state, mc, position);
         state.lastPosition = position;
         this.updateStringPull(state, mc);
         this.updateRecalc(state, mc, position);
      } catch (Throwable ex) {
         ConveyUtils.logError(ex);
         throw new TransporterFleet.TransporterFleetException(ex, state.agent);
      }

   }

   @Deprecated
   private void checkAreaDeadlocks(Collection<FreeSpaceAgentState> states) {
      // Skipped entirely unless the area deadlock setting is on.
      if (this.settings().ENABLE_FREE_SPACE_AREA_DEADLOCK_MANAGER) {
         states.forEach(this::checkAreaDeadlock);
      }

   }

   @Deprecated
   private void checkAreaDeadlock(FreeSpaceAgentState state) {
      try {
         // Without vision, no blockers are looked for. An agent with no send-to command is stopped
         // instead.
         if (!this.levelSystem.getSettings().FREE_SPACE_VISION) {
            return;
         }

         MovementCommand mc = (MovementCommand)state.commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
         if (mc != null) {
            this.areaDeadlock(state, mc, state.extension.getAgent().getPosition());
            return;
         }

         state.stop();
      } catch (Throwable ex) {
         ConveyUtils.logError(ex);
         throw new TransporterFleet.TransporterFleetException(ex, state.agent);
      }

   }

   @Deprecated
   private void areaDeadlock(FreeSpaceAgentState state, MovementCommand mc, Point position) {
      // For nav-mesh plain movements, once the agent is within two radii of its target (30 px for
      // a 15 px radius) and has planned area nodes, it collects agents that occupy area nodes and
      // lie within the clearance distance, and records them as blockers with the current command
      // index. Any other movement type clears the blockers.
      if (mc.getMovement() instanceof NavMeshPlainMovement) {
         if (!state.isReadyToSteer()) {
            return;
         }

         Point target = state.getTargetPoint();
         LevelGrid levelGrid = this.levelSystem.getLevelGrid();
         mc.getRoute();
         NavMeshPlainMovement mov = (NavMeshPlainMovement)mc.getMovement();
         if (target.distance2D(position) <= ConveyUtils.getRadius(state.agent) * 2.0D) {
            mov.getSourceVertex().getAreas();
            boolean hasIncomingAreas = false;
            AgentRemovalInfo tla = AgentRemovalInfo.find(state.agent);
            if (tla != null) {
               Collection<?> incoming = tla.getPlannedNodes();
               hasIncomingAreas = incoming != null && !incoming.isEmpty();
            }

            if (hasIncomingAreas) {
               // Search radius is half the largest agent size in pixels plus this agent's extent
               // and radius, wide enough to catch any neighbour the clearance test below could
               // accept.
               Iterator<Agent> agentNearby = levelGrid.agentsInRadius(position, this.levelSystem.getLevel().getSpace().toPixels(this.levelSystem.getMaxAgentSize(), AgentConstants.METER) / 2.0D + ConveyUtils.getExtent(state.agent) + ConveyUtils.getRadius(state.agent));
               List<Agent> list = new LinkedList<>();

               while (agentNearby.hasNext()) {
                  Agent nearby = agentNearby.next();
                  if (nearby != state.agent) {
                     AgentRemovalInfo sla = AgentRemovalInfo.find(nearby);
                     if (sla != null && !sla.getOccupiedNodes().isEmpty() && nearby.getXYZ().distance2D(position) < (ConveyUtils.getRadius(state.agent) + ConveyUtils.getRadius(nearby)) * clearanceFactor) {
                        list.add(nearby);
                     }
                  }
               }

               if (!list.isEmpty()) {
                  state.setBlockers(list, mc.getIndex());
               }
            }
         }

         // The position is recorded whether or not blockers were found, but not when the agent was
         // not ready to steer.
         state.setPosition(position);
      } else {
         state.clearBlockers();
      }

   }

   private void stepMovement(FreeSpaceAgentState stateObj, MovementCommand mc, Position position) {
      // Once the current target is reached, it tries to move to the next movement. A nav-mesh
      // movement that enters areas first requests entry and waits. The comparison with the
      // recorded movement makes the route reset and the enter notifications happen once per
      // movement.
      if (this.hasReachedTarget(stateObj, mc, position)) {
         if (this.corridorManager != null) {
            this.corridorManager.updateCurrentCorridor(stateObj.extension, mc);
         }

         boolean advanced = false;
         if (!mc.isFinished()) {
            IMovement nextMovement = mc.getMovement();
            MovementAreaState mas = stateObj.areaState();
            if (nextMovement instanceof NavMeshPlainMovement) {
               Collection<AreaNode> enteringAreas = FreeSpaceAreaManager.getNodesToEnter((NavMeshPlainMovement)nextMovement, stateObj.agent);
               if (!enteringAreas.isEmpty() && nextMovement != mas.getMovement()) {
                  mas.setMovement(nextMovement);
                  AgentBinding.of(stateObj.agent).resetRoute();
                  mas.setWaiting(true);
                  notifyEnters(stateObj, enteringAreas);
               }
            }

            AgentRemovalInfo tsa = AgentRemovalInfo.of(stateObj.agent);
            // Proceeds only when the agent's area node list is empty; otherwise it keeps waiting
            // and retries on a later update.
            if (tsa.getAreaNodes().isEmpty()) {
               mas.setWaiting(false);
               double freeSpaceSpeed = AgentBinding.of(stateObj.agent).getSpeed();
               // A zero binding speed leaves the existing speed floor in place.
               if (freeSpaceSpeed != 0.0D) {
                  stateObj.steering.setSpeedFloor(freeSpaceSpeed);
               }

               // Exits are notified before startMovement, while the command still reports the
               // movement being left behind.
               notifyExits(stateObj, mc);
               mas.setMovement(nextMovement);
               mc.startMovement();
               if (nextMovement instanceof NavMeshPlainMovement) {
                  NavMeshPlainMovement navMeshPlainMovement = (NavMeshPlainMovement)nextMovement;
                  this.areaManager.releaseMovement(stateObj.agent, navMeshPlainMovement);
               }

               stateObj.setTargetIndex(mc.getIndex());
               if (stateObj.isPortWaiting()) {
                  stateObj.setPortWaiting(false);
               }

               // Checks the command's movement after startMovement, so a port movement reached
               // here is passed at once.
               if (mc.getMovement() instanceof PortMovement) {
                  mc.passPort();
               }

               advanced = true;
            } else {
               mas.setWaiting(true);
            }
         }

         // A finished command completes only when the heading or cargo is aligned. After an
         // advance, it recurses so several already-reached steps can be consumed in one update;
         // this stops when a target is not yet reached or the agent must wait.
         if (mc.isFinished() && this.isReadyToMove(stateObj, mc, position)) {
            this.finish(stateObj, mc);
         } else if (!mc.isFinished() && advanced) {
            this.stepMovement(stateObj, mc, position);
         }
      }

   }

   private static void notifyExits(FreeSpaceAgentState stateObj, MovementCommand mc) {
      IMovement nextMovement = mc.getMovement();
      if (nextMovement instanceof NavMeshPlainMovement) {
         NavMeshPlainMovement mcpm = (NavMeshPlainMovement)nextMovement;
         Collection<AreaNode> leavingAreas = FreeSpaceAreaManager.getNodesToLeave(mcpm, stateObj.agent);
         leavingAreas.forEach((area) -> {
            area.notifyReadyToExit(stateObj.agent);
         });
      }

   }

   private static void notifyEnters(FreeSpaceAgentState stateObj, Collection<AreaNode> enteringAreas) {
      enteringAreas.forEach((area) -> {
         area.notifyReadyToEnter(stateObj.agent);
      });
   }

   private boolean hasReachedTarget(FreeSpaceAgentState stateObj, MovementCommand mc, Position position) {
      // Port movements and non-nav-mesh plain movements never count as reached here; nav-mesh
      // movements are tested by the kind of portal they cross.
      IMovement m = mc.getMovement();
      if (m instanceof PortMovement) {
         return false;
      } else if (m instanceof PlainMovement) {
         Agent tpt = stateObj.extension.getSpace();
         if (m instanceof NavMeshPlainMovement) {
            NavMeshPlainMovement mcpm = (NavMeshPlainMovement)m;
            INavMeshPortal p = mcpm.getPortal();
            if (p == null) {
               // Final stop with a cargo offset: reached when the target is at the offset's
               // distance within tolerance, or closer than that distance. For example, an offset
               // of 40 px, a tolerance of 5 px and a distance of 43 px give |40−43| = 3 < 5, so
               // the target is reached.
               if (isLastStepAndWaiting(mc, stateObj)) {
                  Point target = mcpm.getTarget();
                  double cargoOffset = stateObj.extension.getSpace().toPixels(stateObj.extension.getCargoPosition().distance2D(new Point()), AgentConstants.METER);
                  double tolerance = tpt.toPixels(mc.getRemainingDistance(AgentConstants.METER), AgentConstants.METER);
                  if (Math.abs(cargoOffset - target.distance2D(position)) < tolerance) {
                     return true;
                  }

                  if (target.distance2D(position) < cargoOffset) {
                     return true;
                  }

                  return false;
               }

               Point target = mcpm.getTarget();
               if (target.distance2D(position) < tpt.toPixels(mc.getRemainingDistance(AgentConstants.METER), AgentConstants.METER)) {
                  return true;
               }

               // Tests the segment from the previous to the current position against the target,
               // so a step that passes the target within tolerance also counts.
               if (Utilities.getDistanceFromPointToSegment(stateObj.lastPosition.x, stateObj.lastPosition.y, position.x, position.y, target.x, target.y) < tpt.toPixels(mc.getRemainingDistance(AgentConstants.METER), AgentConstants.METER)) {
                  return true;
               }

               return false;
            }

            if (p instanceof NavMeshLevelGatePortal) {
               // Level gates use the agent's size as tolerance, measured from the gate segment.
               double tolerance = tpt.toPixels(ConveyUtils.getSize(stateObj.extension.getAgent(), AgentConstants.METER), AgentConstants.METER);
               Point l = p.getLeft();
               Point r = p.getRight();
               if (Utilities.getDistanceFromPointToSegment(l.x, l.y, r.x, r.y, position.x, position.y) <= tolerance) {
                  return true;
               }

               // The crossing test is skipped when the agent has not moved, which would otherwise
               // give a zero-length segment.
               if (!stateObj.lastPosition.equals(position) && Utilities.isLineIntersectingLine(stateObj.lastPosition.x, stateObj.lastPosition.y, position.x, position.y, l.x, l.y, r.x, r.y)) {
                  return true;
               }

               return false;
            }

            if (p instanceof NavMeshEdgePortal) {
               // Being already inside the target vertex counts as crossing the edge.
               if (mcpm.getTargetVertex().contains(position.x, position.y)) {
                  return true;
               }

               Point l = p.getLeft();
               Point r = p.getRight();
               double distance = Utilities.getDistanceFromPointToSegment(l.x, l.y, r.x, r.y, position.x, position.y);
               // This tolerance is in meters and is converted to pixels only in the comparison
               // below; it widens to the agent's size while waiting at a port or when areas must
               // be entered.
               double tolerance = MHLSettings.FREE_SPACE_GATE_TOUCH_TOLERANCE;
               if (stateObj.isPortWaiting()) {
                  tolerance = ConveyUtils.getSize(stateObj.extension.getAgent(), AgentConstants.METER);
               }

               Collection<AreaNode> enteringAreas = FreeSpaceAreaManager.getNodesToEnter(mcpm, stateObj.agent);
               if (enteringAreas != null && !enteringAreas.isEmpty()) {
                  tolerance = ConveyUtils.getSize(stateObj.extension.getAgent(), AgentConstants.METER);
               }

               if (distance < tpt.toPixels(tolerance, AgentConstants.METER)) {
                  return true;
               }

               if (!stateObj.lastPosition.equals(position) && Utilities.isLineIntersectingLine(stateObj.lastPosition.x, stateObj.lastPosition.y, position.x, position.y, l.x, l.y, r.x, r.y)) {
                  return true;
               }

               return false;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   boolean isReadyToMove(FreeSpaceAgentState stateObj, MovementCommand mc, Position position) {
      // Only nav-mesh plain movements need alignment. At the final stop the cargo must point at
      // the target; otherwise the agent must match a finite target rotation. For example, a target
      // of 90° and a heading of 89.5° differ by 0.5°, so the agent is ready.
      if (!(mc.getMovement() instanceof NavMeshPlainMovement)) {
         return true;
      } else if (isLastStepAndWaiting(mc, stateObj)) {
         double targetAngle = ORCASolver.angleBetween(stateObj.extension.getAgent().getXYZ(), ((NavMeshPlainMovement)mc.getMovement()).getTarget());
         double currentAngle = ORCASolver.angleBetween(stateObj.extension.getAgent().getXYZ(), stateObj.extension.getAbsoluteCargoPosition());
         // about 5 degrees
         return Angle.diff(targetAngle, currentAngle) < 0.08726646259971647D;
      } else {
         Point p = ILocation.getXYZ(mc.getTarget().getLocation());
         if (p instanceof Position && Double.isFinite(((Position)p).getRotation())) {
            double targetRad = ((Position)p).getRotation();
            double agentRad = ORCASolver.normalizeAngle(position.getRotation());
            double dAngle = ORCASolver.normalizeAngle(targetRad - agentRad);
            // about 1 degree
            return Math.abs(dAngle) < 0.017453292519943295D;
         } else {
            // A target without a finite rotation needs no alignment.
            return true;
         }
      }
   }

   private void updateStringPull(FreeSpaceAgentState stateObj, MovementCommand mc) {
      double simTime = this.levelSystem.getSettings().time(AgentConstants.SECOND);
      // While at a port or waiting at one, the timer is held at the current time, so no skip can
      // occur.
      if (mc.getMovement() instanceof PortMovement || stateObj.isPortWaiting()) {
         stateObj.stringPullTime = simTime;
      }

      // -1 marks an unset timer; the first call starts it.
      if (stateObj.stringPullTime == -1.0D) {
         stateObj.stringPullTime = simTime;
      }

      // For example, with a 10 s timeout and a timer set at 100 s, the command skips at 110 s and
      // the timer restarts.
      if (simTime - stateObj.stringPullTime >= MHLSettings.FREE_SPACE_STRING_PULL_TIMEOUT) {
         stateObj.stringPullTime = simTime;
         mc.skip();
      }

   }

   private void updateRecalc(FreeSpaceAgentState stateObj, MovementCommand mc, Point position) {
      // The timer is cleared whenever recalculation is not needed: the movement is not on the
      // nav-mesh, the agent is still in the source vertex, or the straight segment to the target
      // is clear.
      if (!(mc.getMovement() instanceof NavMeshPlainMovement)) {
         stateObj.recalcTime = -1.0D;
      } else {
         NavMeshPlainMovement nmpm = (NavMeshPlainMovement)mc.getMovement();
         if (nmpm.getSourceVertex().contains(position.x, position.y)) {
            stateObj.recalcTime = -1.0D;
         } else if (!stateObj.extension.getFleet().getSettings().getLevelSystem(stateObj.extension.getLevel()).getNavMesh().isSegmentBlocked(position, nmpm.getTarget())) {
            stateObj.recalcTime = -1.0D;
         } else {
            double simTime = this.levelSystem.getSettings().time(AgentConstants.SECOND);
            if (stateObj.recalcTime == -1.0D) {
               stateObj.recalcTime = simTime;
            } else if (simTime - stateObj.recalcTime > MHLSettings.FREE_SPACE_ROUTE_RECALCULATION_TIMEOUT) {
               stateObj.recalcTime = -1.0D;
               this.finishStep(stateObj, mc);
            }
         }
      }

   }

   private void finishStep(FreeSpaceAgentState stateObj, MovementCommand mc) {
      this.completeCommand(stateObj, mc);
   }

   private void finish(FreeSpaceAgentState stateObj, MovementCommand mc) {
      mc.reachTarget();
   }

   boolean hasCorridorLink(TransporterExtension tx) {
      // False when there is no corridor manager, no traffic info for the transporter, or no
      // corridor link.
      if (this.corridorManager == null) {
         return false;
      } else {
         FreeSpaceCorridorManager.TransporterTrafficInfo ti = this.corridorManager.getTrafficInfo(tx);
         if (ti == null) {
            return false;
         } else {
            return ti.corridorLink != null;
         }
      }
   }

   private void steerAgent(FreeSpaceAgentState stateObj, double step) {
      try {
         Agent agent = stateObj.agent;
         Position position = AgentBinding.of(stateObj.agent).getLocation().getPosition();
         MovementCommand mc = (MovementCommand)stateObj.commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
         SteeringState state = stateObj.steering;
         // Cleared at the start so a skip left over from the previous update does not carry over.
         // Each branch below either sets skip or plans motion, and the order of the branches
         // decides precedence.
         state.skip = false;
         TransporterExtension tx = TransporterExtension.ext(agent);
         TransporterState ts = tx.getState();
         boolean fleetBlocked = tx.isFleetBlocked();
         // A processing transporter that is not fleet-blocked, or one on a port movement, gets no
         // steering target.
         if (ts == TransporterState.PROCESSING && !fleetBlocked || mc != null && mc.getMovement() instanceof PortMovement) {
            state.setTarget(null);
            state.skip = true;
         } else if (mc == null && ts != TransporterState.IDLE) {
            state.setTarget(null);
            state.skip = true;
         } else if (stateObj.areaState().isWaiting()) {
            state.setTarget(null);
            state.skip = true;
            stateObj.areaState().setWaiting(false);
         } else if (mc != null && mc.isFinished()) {
            state.skip = true;
            double currentSpeed = stateObj.steering.currentSpeed;
            if (isLastStepAndWaiting(mc, stateObj)) {
               state.setTarget(null);
               if (!this.isReadyToMove(stateObj, mc, position)) {
                  double targetAngle = ORCASolver.angleBetween(stateObj.extension.getAgent().getXYZ(), ((NavMeshPlainMovement)mc.getMovement()).getTarget());
                  double currentAngle = ORCASolver.angleBetween(stateObj.extension.getAgent().getXYZ(), stateObj.extension.getAbsoluteCargoPosition());
                  double dAngle = Angle.diff(targetAngle, currentAngle);
                  boolean counterClockwise = Angle.getTurn(currentAngle, targetAngle) == 1;
                  double s = counterClockwise ? 1.0D : -1.0D;
                  // The turn rate closes the angle in one timestep, with its sign from the turn
                  // direction: 0.2 rad over a 0.1 s step gives 2 rad/s.
                  stateObj.steering.setTurnRate(dAngle * s / step);
               }
            } else {
               state.setTarget(ILocation.getXYZ(mc.getTarget().getLocation()));
               if (!this.isReadyToMove(stateObj, mc, position)) {
                  Point target = ((NavMeshPlainMovement)mc.getMovement()).getTarget();
                  if (!(target instanceof Position)) {
                     throw new TransporterFleet.TransporterFleetException(stateObj.agent, "That type of target cannot be reached");
                  }

                  Position positionTarget = (Position)target;
                  double targetRad = positionTarget.getRotation();
                  double agentRad = agent.getRotation();
                  double dAngle = ORCASolver.normalizeAngle(targetRad - agentRad);
                  // Turns toward the target rotation, normalized so the shorter way round is
                  // taken.
                  stateObj.steering.setTurnRate(dAngle / step);
               }
            }
         } else {
            // Counts only other agents that have movement data; unless all transporters are
            // recognized, only those driven by this controller type.
            Predicate<Agent> checkSameType = (other) -> {
               if (other == agent) {
                  return false;
               } else {
                  AgentBinding ba = AgentBinding.of(other);
                  if (ba.getMovementData() == null) {
                     return false;
                  } else if (!stateObj.extension.isRecognizeAllTransporters() && (ba.getMovementData().getController() == null || !(ba.getMovementData().getController() instanceof FreeSpaceMovementController))) {
                     return false;
                  } else {
                     return true;
                  }
               }
            };
            // Looks for such agents within twice this agent's extent, and tells planMotion whether
            // any were found.
            boolean agentNearby = this.levelSystem.getLevelGrid().hasAgentNear(position, 2.0D * ConveyUtils.getExtent(agent), checkSameType);
            this.dynamicController.planMotion(stateObj, step, agentNearby);
            state.skip = false;
         }
      } catch (Throwable ex) {
         ConveyUtils.logError(ex);
         throw new TransporterFleet.TransporterFleetException(ex, stateObj.agent);
      }
   }

   private void steerWithDynamics(FreeSpaceAgentState stateObj, double step) {
      try {
         // Agents marked skip by steerAgent are not steered.
         if (stateObj.steering.skip) {
            return;
         }

         this.dynamicController.steer(this, stateObj, step);
      } catch (Throwable ex) {
         ConveyUtils.logError(ex);
         throw new TransporterFleet.TransporterFleetException(ex, stateObj.agent);
      }

   }

   private MHLSettings settings() {
      return this.levelSystem.getSettings();
   }

   /**
    * Remembers the movement whose area entry was last requested, and whether the agent is waiting
    * on areas. stepMovement sets it and steerAgent clears the waiting flag.
    */
   static class MovementAreaState implements Serializable {
      private IMovement movement;
      private boolean waiting;

      void setMovement(IMovement movement) {
         this.movement = movement;
      }

      IMovement getMovement() {
         return this.movement;
      }

      void setWaiting(boolean waiting) {
         this.waiting = waiting;
      }

      boolean isWaiting() {
         return this.waiting;
      }
   }

   /**
    * True when the agent is on the last movement of its route and carries its load away from its
    * centre, so the load, not the centre, is to reach the target.
    */
   static boolean hasCargoOffset(MovementCommand mc, FreeSpaceAgentState state) {
      // Unlike isLastStepAndWaiting, the agent need not be stopped; any nonzero cargo distance
      // from the origin counts.
      return isLastStep(mc) && state.extension.getCargoPosition().distance2D(new Point()) > 0;
   }

   /**
    * The level's grid of the agents, as the debugging tools refresh it.
    */
   LevelGrid getFreeSpaceMap() {
      return this.levelSystem.getLevelGrid();
   }
}
