/*
 * Computes the per-step steering of free-space transporters and the speed and heading each should
 * aim for. steer gathers nearby static obstacle segments and neighbouring agents, including agents
 * just past an upcoming level gate, asks ORCASolver for an avoidance velocity and stores it in the
 * agent's SteeringState. It then clips that velocity to what the differential drive can reach in
 * one step and records the drive. advance applies the recorded drive and tests the swept path
 * against obstacles. planMotion separately derives desired speed and heading from the command's
 * path, corner radii, area speed limits and a braking curve.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.libraries.modules.core.CompoundIterator;
import com.miremex.libraries.modules.core.FilteredIterator;
import com.miremex.libraries.modules.core.MappedIterator;
import com.miremex.libraries.modules.navigation_mesh.INavMeshPortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshPlainMovement;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateList;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.distance.DistanceOp;

/**
 * Computes per-step steering and desired speed for transporters moving in free space.
 * <p>
 * Holds references to the {@link LevelSystem} and the {@link FreeSpaceCorridorManager}.
 */
public class FreeSpaceDynamicController implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final double unitScale = 1.0;

    @MireMexCustomSerialization
    private transient final LevelSystem levelSystem;
    /**
     * Both collaborators are transient, so default Java serialization skips them; corridorManager
     * may be null, and each use below checks for that before calling it.
     */
    @MireMexCustomSerialization
    private transient final FreeSpaceCorridorManager corridorManager;

    double timeHorizon = 300.0;

    double obstacleTimeHorizon = 300.0;

    /** Deviation from a straight line (5°) below which a corner is treated as straight. */
    private static final double HEADING_TOLERANCE = 0.08726646259971647;

    FreeSpaceDynamicController(LevelSystem levelSystem, FreeSpaceCorridorManager corridorManager) {
        this.levelSystem = levelSystem;
        this.corridorManager = corridorManager;
    }

    /**
     * Per-timestep steering for one agent: apply ORCA, then run the differential-drive
     * kinematic model.
     */
    void steer(FreeSpaceMovementController moveController, FreeSpaceAgentState state, double dt) {
        // Order matters: steerDifferential reads the velocity that applyOrca stores with
        // setOrcaVelocity, so swapping the calls would steer on a velocity left from an earlier
        // step.
        applyOrca(moveController, dt, state);
        steerDifferential(state, dt);
    }

    private void applyOrca(FreeSpaceMovementController moveController, double dt, FreeSpaceAgentState state) {
        TransporterExtension transporter = state.transporter;
        SteeringState e = state.steering;
        Point pos = AgentBinding.of(state.agent).getLocation().getPosition();
        // The command may be null when no free-space send-to is active; obstaclesNear and
        // findUpcomingPort both accept a null command.
        MovementCommand command = (MovementCommand) state.commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
        Collection<ObstacleSegment> obstaclesAhead = obstaclesNear(state, transporter, command, pos);
        Iterator<ORCASolver.ORCAAgent> orcaAgentsNearby = collectNeighbours(moveController, state, transporter, command, pos);
        // The speed limit is converted from metres per second into pixels with pixelsPerMeter, so
        // it matches the pixel positions and radii handed to ORCA; steerDifferential later scales
        // the result back to metres.
        Point preferredVelocity = ORCASolver.computeAvoidanceVelocity(moveController, dt, e.getOrcaAgent(), e.getConfig().maxSpeed * e.pixelsPerMeter, obstaclesAhead, orcaAgentsNearby);
        state.steering.setOrcaVelocity(preferredVelocity);
    }

    /** Sense ORCA neighbours; empty when inactive or when {@link MHLSettings#FREE_SPACE_VISION} is off. */
    private Iterator<ORCASolver.ORCAAgent> collectNeighbours(
                                                             FreeSpaceMovementController moveController,
                                                             FreeSpaceAgentState state,
                                                             TransporterExtension transporter,
                                                             MovementCommand command,
                                                             Point pos) {
        // A paused or inactive agent observes no neighbours, and obstaclesNear returns no segments
        // in the same case, so ORCA then sees nothing around it.
        if (state.isPaused() || transporter.isInactive())
            return Collections.<ORCASolver.ORCAAgent>emptyList().iterator();
        this.levelSystem.getSettings();
        if (!MHLSettings.FREE_SPACE_VISION)
            return Collections.<ORCASolver.ORCAAgent>emptyList().iterator();
        SteeringState e = state.steering;
        // Holds the pixels-per-meter factor: it turns metre radii into pixels below and is passed
        // on so portAgents can convert pixel ranges back to metres.
        double speed = state.steering.pixelsPerMeter;
        double obstacleRatio = 2.0;
        // With recognize-all enabled every agent passes; otherwise only agents whose movement data
        // is a FreeSpaceAgentState count, so agents with other movement data, such as
        // LineGuidedMotion, are then ignored.
        Predicate<Agent> isGroundMhlTransporter = transporter.isRecognizeAllTransporters()
                ? precipitate -> true
                : precipitate -> AgentBinding.of(precipitate).getMovementData() instanceof FreeSpaceAgentState;

        // Look-ahead radius: twice the body radius plus the current turning radius, in pixels.
        double fleetLookaheadRadius = Math.max(
            ConveyUtils.getRadius(transporter.getAgent(), AgentConstants.METER) * obstacleRatio
                + e.getLinearSpeed() / e.getConfig().maxAngularSpeed,
            e.getRadius()) * speed;
        // Example of the range: a body radius of 0.5 m doubled to 1.0 m plus 1.0 m/s over a 0.5
        // rad/s maximum angular speed (2.0 m) gives 3.0 m, larger than a steering radius of 0.6 m,
        // so at 10 pixels per metre agents within 30 px are sensed.
        Iterator<ORCASolver.ORCAAgent> obstacleAgents = visibleAgents(transporter, state, moveController, pos,
                fleetLookaheadRadius, isGroundMhlTransporter, speed);
        // Stays empty unless a non-lift port lies within the scan distance ahead.
        Iterator<ORCASolver.ORCAAgent> gateAgents = Collections.<ORCASolver.ORCAAgent>emptyList().iterator();

        // Agents behind a gate within this distance ahead are also observed.
        double minGateScanMeters = 5.0;
        // Gives the current movement when it is itself a port, otherwise the first port reached
        // within 5 m of path, and null without a command.
        PortMovement currentGate = findUpcomingPort(state, command, minGateScanMeters);
        // Lift movements are excluded, so only level-gate crossings add agents from the other
        // level.
        if (currentGate != null && !RouteDataHelper.isLiftMovement(currentGate)) {
            try {
                gateAgents = portAgents(currentGate, pos,
                        state.agent, ConveyUtils.getRadius(state.agent),
                        fleetLookaheadRadius, isGroundMhlTransporter, speed);
            } catch (ClassCastException wrongMovement) {
                // Only LevelGate sources and targets are supported.
                throw new TransporterFleet.TransporterFleetException(state.agent, "Unsupported PortMovement");
            }
        }
        // ORCA receives the same-level neighbours and those near the gate on the next level
        // through one iterator.
        return new CompoundIterator<ORCASolver.ORCAAgent>(obstacleAgents, gateAgents);
    }

    /**
     * Local static-obstacle segments for ORCA.
     *
     * <p>Excludes {@link Obstacle}s belonging to the {@link Lift} of the current command.
     * {@code null} command or no lift means no exclusion.</p>
     */
    private Collection<ObstacleSegment> obstaclesNear(
            FreeSpaceAgentState state, TransporterExtension transporter, MovementCommand command, Point pos) {
        if (state.isPaused() || transporter.isInactive()) {
            return Collections.emptyList();
        }
        // Null when the command has no lift; that null is handed to wrappedObstaclesNear
        // unchanged.
        Predicate<Obstacle> excludeLift = excludeLift(command);
        double footprintScale = 1.5;
        // Search radius example: max(0.5 m body radius, 0.6 m steering radius) = 0.6 m, times 10
        // pixels per metre = 6 px, times the 1.5 footprint scale = 9 px.
        double collisionRadius = Math.max(
                ConveyUtils.getRadius(transporter.getAgent(), AgentConstants.METER),
                    state.steering.getRadius()) * state.steering.pixelsPerMeter;
        return this.levelSystem.getLevelGrid()
                .wrappedObstaclesNear(pos, collisionRadius * footprintScale, excludeLift);
    }

    /** Build an {@link Obstacle} markup predicate that filters out the current ride's {@link Lift}. */
    private Predicate<Obstacle> excludeLift(MovementCommand command) {
        // The predicate is false only for obstacles whose markup is this very Lift instance,
        // compared by identity, and true for obstacles with no markup or any other markup.
        Lift currentRide = command != null ? command.getLift() : null;
        return (currentRide != null) ? (obstacle -> {
            AbstractMarkup markup = obstacle.getMarkup();
            return markup == null || markup != currentRide;
        }) : null;
    }

    /**
     * Find all agents we should respond to.
     */
    private Iterator<ORCASolver.ORCAAgent> visibleAgents(
                                                         TransporterExtension transporter,
                                                         FreeSpaceAgentState state,
                                                         FreeSpaceMovementController moveController, Point pos,
                                                         double range,
                                                         Predicate<Agent> isGroundMhlTransporter,
                                                         double speed
    ) {
        SteeringState e = state.steering;
        // Must stay first in the chain below: Predicate.and short-circuits, and sameTaskFilter
        // calls getMovementData().getController() without a null check.
        Predicate<Agent> isMHLTransporter = precipitate -> AgentBinding.of(precipitate).getMovementData() != null;
        Predicate<Agent> isNeighbourSelf = precipitate -> precipitate != state.agent;
        Predicate<Agent> neighbourHasJob = precipitate -> !TransporterExtension.ext(precipitate).isInactive();
        Predicate<Agent> idleFilter = idleFilter(transporter.getState(), state);
        Predicate<Agent> sameTaskFilter = precipitate -> true;
        // Without a corridor manager every neighbour passes. With one, the traffic info is fetched
        // once per call and a neighbour is dropped only when it shares this agent's movement
        // controller and the traffic info reports it in the corridor; neighbours under another
        // controller always pass.
        if (this.corridorManager != null) {
            FreeSpaceCorridorManager.TransporterTrafficInfo traffic = this.corridorManager.getTrafficInfo(transporter);
            sameTaskFilter = precipitate -> {
                MovementController neighbourController = AgentBinding.of(precipitate).getMovementData().getController();
                return neighbourController != moveController || !traffic.isInCorridor(precipitate);
            };
        }
        // Applied negated in the chain, so agents the state says to ignore are removed.
        Predicate<Agent> topologyBasedFilter = precipitate -> state.shouldIgnore(precipitate);
        // Any RuntimeException from toOrcaAgent, including the one thrown for unsupported movement
        // data, is rethrown as a fleet exception naming both the observer and the observed agent.
        Function<Agent, ORCASolver.ORCAAgent> toOrcaAgent = other -> {
            try {
                return toOrcaAgent(other);
            } catch (RuntimeException wrongGuiding) {
                throw new TransporterFleet.TransporterFleetException(state.agent, "Got error in attempt to observe another agent %s", other);
            }
        };
        Iterator<Agent> neighbourhood = this.levelSystem.getLevelGrid()
                .agentsInRadius(pos, range);
        Iterator<Agent> filteredNeighbours = new FilteredIterator<Agent>(
                neighbourhood,
                    isMHLTransporter
                            .and(isNeighbourSelf)
                            .and(isGroundMhlTransporter)
                            .and(idleFilter)
                            .and(neighbourHasJob)
                            .and(sameTaskFilter)
                            .and(topologyBasedFilter.negate())
        );
        return new MappedIterator<Agent, ORCASolver.ORCAAgent>(filteredNeighbours, toOrcaAgent);
    }

    /**
     * While idle, ignores idle neighbours if this agent or the neighbour has settled.
     */
    private Predicate<Agent> idleFilter(TransporterState transporterState, FreeSpaceAgentState state) {
        // The filter only acts while this agent is IDLE; any other state lets every neighbour
        // through.
        if (transporterState != TransporterState.IDLE) {
            return precipitate -> true;
        }
        // Read once when the predicate is built, so every neighbour tested by it sees the same
        // value.
        boolean hasSettled = state.steering.isSettled();
        return precipitate -> {
            TransporterState neighbourState = TransporterExtension.ext(precipitate).getState();
            // Only idle neighbours can be dropped: they are ignored when this agent has settled,
            // or when they are free-space agents that have settled. Two idle agents, neither
            // settled, still avoid each other, while an unsettled idle agent next to a settled
            // idle one stops reacting to it.
            if (neighbourState == TransporterState.IDLE) {
                if (hasSettled) {
                    return false;
                }
                MovementData neighbourMovData = AgentBinding.of(precipitate).getMovementData();
                if (neighbourMovData instanceof FreeSpaceAgentState && ((FreeSpaceAgentState) neighbourMovData).steering.isSettled()) {
                    return false;
                }
            }
            return true;
        };
    }

    /** Build ORCA agent views for agents near the entry side of the gate. */
    private Iterator<ORCASolver.ORCAAgent> portAgents(
                                                      PortMovement currentGate, Point pos,
                                                      Agent agent,
                                                      double agentRadius,
                                                      double range,
                                                      Predicate<Agent> isGroundMhlTransporter,
                                                      double speed
    ) {
        // These casts throw ClassCastException for non-LevelGate endpoints, which
        // collectNeighbours turns into a fleet exception.
        LevelGate leaveGate = (LevelGate) currentGate.getSource();
        LevelGate entryGate = (LevelGate) currentGate.getTarget();
        Level nextLevel = entryGate.getLevel();
        // Neighbours past the gate are looked up in the target level's own grid.
        LevelSystem nextLevelSystem = this.levelSystem.getSettings().getLevelSystem(nextLevel);

        // This agent's position carried from the leave gate to the entry gate; it centres the
        // search on the next level.
        Point entryPoint = ConveyUtils.translatePosition(pos, leaveGate, entryGate);
        // Scale factor from this level to the next, used to convert the body radius and the search
        // radius.
        double nextMetersInPixels = ConveyUtils.levelScale(leaveGate.getLevel(), nextLevel);

        Point p0 = entryGate.getRight();
        Point p1 = entryGate.getLeft();
        double radius = agentRadius * nextMetersInPixels;
        // Keeps agents whose body edge is within this agent's scaled radius of the entry gate's
        // segment: the distance from the agent's centre to the segment minus its own radius must
        // not exceed radius.
        Predicate<Agent> arriving = precipitate -> {
            Point position = precipitate.getXYZ();
            double distance = Utilities.getDistanceFromPointToSegment(p0.x, p0.y, p1.x, p1.y, position.x, position.y);
            return distance - ConveyUtils.getRadius(precipitate) <= radius;
        };
        // range / speed turns the pixel range back into metres, raised to at least 5 m, then back
        // to pixels and scaled for the next level; e.g. 30 px at 10 px/m is 3 m, raised to 5 m,
        // giving 50 px at a scale of 1.
        Iterator<Agent> allAgents = nextLevelSystem.getLevelGrid()
                .agentsInRadius(entryPoint, nextMetersInPixels * Math.max(range / speed, 5d) * speed);
        Iterator<Agent> filteredAgents = new FilteredIterator<Agent>(allAgents, arriving.and(isGroundMhlTransporter));
        // Each arriving agent is mapped back into this level's frame by gateAgentState.
        Function<Agent, ORCASolver.ORCAAgent> toORCAAgent = other -> gateAgentState(other, entryGate, leaveGate);
        return new MappedIterator<Agent, ORCASolver.ORCAAgent>(filteredAgents, toORCAAgent);
    }

    private ORCASolver.ORCAAgent toOrcaAgent(Agent agent) {
        MovementData theirMovData = AgentBinding.of(agent).getMovementData();
        // Free-space neighbours supply the ORCA agent held in their own steering state.
        if (theirMovData instanceof FreeSpaceAgentState) {
            return ((FreeSpaceAgentState) theirMovData).steering.getOrcaAgent();
        }
        // Line-guided neighbours get a view built on the spot: velocity points along their
        // rotation at their current speed in pixels, e.g. 1 m/s at 10 px/m and rotation 0 gives
        // (10, 0).
        if (theirMovData instanceof LineGuidedMotion) {
            double agentRadius = ConveyUtils.getRadius(agent);
            double theirSpeedPixels = agent.getSpace().toPixels(AgentBinding.of(agent).getSpeed(), AgentConstants.METER);
            double rotation = agent.getRotation();
            Point theirVelocity = new Point(
                theirSpeedPixels * Math.cos(rotation),
                theirSpeedPixels * Math.sin(rotation));
            return new ORCASolver.ORCAAgent(agent, agent.getXYZ(), theirVelocity, null, agentRadius);
        }
        // Any other movement data type ends here; visibleAgents wraps this into a fleet exception.
        throw new RuntimeException();
    }

    /**
     * Differential-drive kinematic model. Turns the ORCA-chosen velocity into
     * linear and angular velocity relative to the agent's current heading.
     */
    private void steerDifferential(FreeSpaceAgentState state, double dt) {
        SteeringState e = state.steering;
        KinematicModelConfig config = e.getConfig();

        // Holds the metres-per-pixel factor; it converts the pixel-based ORCA vectors to metres,
        // so the velocity space below is in metres per second.
        double theta = state.steering.metersPerPixel;

        // Only the differential-drive model is handled; for any other model this method leaves the
        // drive and the stopped flag untouched.
        if (e.getKinematicModelClass() == DifferentialDriveKinematicModel.class) {
            Point v = ORCASolver.scale(theta, e.getOrcaAgent().center);
            double heading = e.getHeading();
            // Largest heading change possible in this step, in radians.
            double vMaxDt = config.maxAngularSpeed * dt;
            // Current linear speed in metres per second, the radial coordinate of the velocity
            // space.
            double heightM = e.getLinearSpeed();
            // The safety polygon is the set of velocities reachable in one step: speeds from the
            // current speed minus the possible deceleration up to the current speed plus the
            // possible acceleration, at headings within vMaxDt of the current heading.
            Polygon obstacleBody = buildSafetyPolygon(heightM, heading, vMaxDt, config.maxAcceleration * dt, config.maxDeceleration * dt);

            // Closest velocity reachable within this step to the ORCA velocity
            Point clearanceScoreWeight = ORCASolver.scale(theta, e.getOrcaVelocity());
            org.locationtech.jts.geom.Point headingGeometry = toGeomPoint(clearanceScoreWeight);
            Point closestPointRequiringRotation;
            try {
                // nearestPoints[0] lies on the polygon; when the ORCA velocity is already
                // reachable it lies inside, the distance is zero and the nearest point is the ORCA
                // velocity itself.
                Coordinate[] nearestPoints = DistanceOp.nearestPoints(obstacleBody, headingGeometry);
                closestPointRequiringRotation = new Point(nearestPoints[0].x, nearestPoints[0].y);
            } catch (RuntimeException e1) {
                // Fall back to zero velocity if the distance computation fails.
                closestPointRequiringRotation = new Point(0, 0);
            }

            // Change of speed per second needed to reach that nearest velocity; e.g. at 1.0 m/s
            // with a nearest point of norm 1.05 and dt 0.1 this is 0.5. It becomes the linear term
            // of setDrive.
            double clearanceBound = (ORCASolver.norm(closestPointRequiringRotation) - heightM) / dt;

            double linearVelocity = 0;
            double angularVelocity = 0;
            boolean stopped = false;
            double FREE_SPACE_STOP_EPSILON = 0.01;
            // With a non-zero ORCA velocity the agent turns towards the nearest reachable
            // velocity; if that point is the origin, as after the fallback above, it turns towards
            // the ORCA velocity itself, capped at the maximum angular speed.
            if (ORCASolver.norm(clearanceScoreWeight) > 1e-5) {
                if (ORCASolver.norm(closestPointRequiringRotation) > 1e-5) {
                    // The nearest point's direction lies within the polygon's heading span, so
                    // this rate stays within the maximum angular speed unless the polygon is a
                    // full ring.
                    double dTheta = ORCASolver.normalizeAngle(ORCASolver.angle(closestPointRequiringRotation) - heading);
                    angularVelocity = dTheta / dt;
                } else {
                    double angularVelocity0 = ORCASolver.normalizeAngle(ORCASolver.angle(clearanceScoreWeight) - heading);
                    angularVelocity = Math.min(Math.abs(angularVelocity0) / dt, config.maxAngularSpeed) * Math.signum(angularVelocity0);
                }
            } else if (heightM < FREE_SPACE_STOP_EPSILON) {
                // Reached only with a zero ORCA velocity and a speed below 0.01 m/s: the agent is
                // marked stopped, its stored ORCA velocity and linear term are zeroed, and it
                // turns in place. With a zero ORCA velocity at higher speed neither branch runs,
                // so the angular velocity stays 0 and clearanceBound keeps its computed value.
                stopped = true;
                e.setOrcaVelocity(new Point(0, 0));
                clearanceBound = 0;
                state.steering.getOrcaAgent().getPosition();
                // No velocity chosen and nearly stopped: turn towards the ORCA agent's heading.
                double oscillation = ORCASolver.normalizeAngle(state.steering.getOrcaAgent().getPosition().rotation - heading);
                angularVelocity = Math.min(Math.abs(oscillation) / dt, config.maxAngularSpeed) * Math.signum(oscillation);
            }
            // The stopped flag set here decides in advance whether velocity is zeroed and whether
            // the ORCA velocity is adopted.
            e.setDrive(clearanceBound, angularVelocity);
            e.setStopped(stopped);
        }
    }

    /**
     * Advance agent by a single frame step.
     */
    void advance(SteeringState e) {
        // Reads the drive recorded by steerDifferential, so advance must follow steer within a
        // step.
        double linearVelocity = e.getLinearVelocity();
        double angularVelocity = e.getAngularVelocity();
        boolean stopped = e.isStopped();

        // A stopped agent has its velocity zeroed before the drive is applied.
        if (stopped) {
            e.setVelocity(new Point(0, 0));
        }

        e.applyDrive(new double[]{linearVelocity, angularVelocity});
        // Pose one free-space update step ahead, compared with the current pose to get the
        // direction of travel.
        Position sweepEnvelopeFront = e.predictPose(
                this.levelSystem.getSettings().freeSpaceUpdateTimestep(AgentConstants.SECOND), null);
        Position sweepEnvelopeBack = e.getPose((Position) null);
        double theta = ORCASolver.angleBetween(sweepEnvelopeBack, sweepEnvelopeFront);
        double orcaRadius = e.getRadiusPx();
        // Both ends of the segment are pushed out by the body radius along that direction so the
        // obstacle test covers the body's front and back; e.g. radius 5 px and direction 0 move
        // the front 5 px forward in x and the back 5 px backward.
        double dx = orcaRadius * Math.cos(theta);
        double dy = orcaRadius * Math.sin(theta);

        sweepEnvelopeFront.x += dx;
        sweepEnvelopeFront.y += dy;
        sweepEnvelopeBack.x -= dx;
        sweepEnvelopeBack.y -= dy;

        // True when the extended segment crosses no obstacle.
        boolean collisionAware = !this.levelSystem.getLevelGrid()
                .hasObstacleBetween(sweepEnvelopeBack, sweepEnvelopeFront);
        Point v0 = ORCASolver.scale(e.metersPerPixel, e.getOrcaVelocity());
        // Only a clear sweep of a moving agent adopts the ORCA velocity, converted to metres;
        // otherwise the recorded drive is applied a second time with the same values.
        if (collisionAware && !stopped) {
            e.setVelocity(v0);
        } else {
            e.applyDrive(new double[]{linearVelocity, angularVelocity});
        }
    }

    private Polygon buildSafetyPolygon(double heightM, double heading, double vMaxDt, double wOuter, double wInner) {
        // The inner radius never goes below zero, since at most the current speed is removed. At
        // zero speed the inner arc collapses to the origin and the shape becomes a wedge.
        double footprintHeight = Math.min(wInner, heightM);
        Object o = null;
        // Angular sampling step, at most 0.2 rad.
        double floatRotationResolution = Math.min(0.2, vMaxDt);

        // While the reachable heading span (twice vMaxDt) is less than a full turn the region is
        // an annular sector; otherwise it is a full ring.
        if (vMaxDt < Math.PI) {
            CoordinateList safetyPolygonPoints = new CoordinateList();

            // The span is split into equal steps no larger than the resolution; e.g. vMaxDt 0.05
            // rad gives a resolution of 0.05, 2 steps of 0.05 rad and 3 points per arc, at heading
            // − 0.05, heading and heading + 0.05.
            int numberOfRotationSteps = (int) Math.ceil(2 * vMaxDt / floatRotationResolution);
            double rotationStep = 2 * vMaxDt / numberOfRotationSteps;

            for (int q = 0; q <= numberOfRotationSteps; q++) {
                safetyPolygonPoints.add(new Coordinate(
                        (heightM + wOuter) * Math.cos(heading - vMaxDt + q * rotationStep),
                        (heightM + wOuter) * Math.sin(heading - vMaxDt + q * rotationStep)));
            }
            // Inner arc, reversed
            for (int q = numberOfRotationSteps; q >= 0; q--) {
                // Walking the inner arc backwards keeps the vertices in order around the sector,
                // so the outline does not cross itself.
                safetyPolygonPoints.add(new Coordinate(
                        (heightM - footprintHeight) * Math.cos(heading - vMaxDt + q * rotationStep),
                        (heightM - footprintHeight) * Math.sin(heading - vMaxDt + q * rotationStep)));
            }
            // closeRing repeats the first coordinate at the end, as JTS requires for a polygon
            // shell.
            safetyPolygonPoints.closeRing();
            return PolygonUtil.factory.createPolygon(safetyPolygonPoints.toCoordinateArray());
        } else {
            /*
             * Any heading is reachable within the step: a full ring between the outer and inner radius.
             */
            CoordinateList outer, inner;
            outer = new CoordinateList();
            inner = new CoordinateList();
            // With vMaxDt at least π the resolution is 0.2 rad, so each ring gets 32 samples from
            // 0 to 6.2 rad before closing.
            for (double rotation = 0; rotation < 2 * Math.PI; rotation += floatRotationResolution) {
                outer.add(new Coordinate(
                        (heightM + wOuter) * Math.cos(heading + rotation),
                        (heightM + wOuter) * Math.sin(heading + rotation)));
                inner.add(new Coordinate(
                        (heightM - footprintHeight) * Math.cos(heading + rotation),
                        (heightM - footprintHeight) * Math.sin(heading + rotation)));
            }
            outer.closeRing();
            inner.closeRing();
            LinearRing outerArcRing = PolygonUtil.factory.createLinearRing(outer.toCoordinateArray());
            LinearRing innerArcRing = PolygonUtil.factory.createLinearRing(inner.toCoordinateArray());
            // The inner ring is a hole, so speeds below the inner radius are not part of the
            // reachable set.
            LinearRing[] holes = new LinearRing[]{innerArcRing};
            return PolygonUtil.factory.createPolygon(outerArcRing, holes);
        }
    }

    private org.locationtech.jts.geom.Point toGeomPoint(Point clearanceScoreWeight) {
        return PolygonUtil.factory.createPoint(new Coordinate(clearanceScoreWeight.x, clearanceScoreWeight.y));
    }

    /**
     * Chooses the desired speed and heading for the current step.
     */
    void planMotion(FreeSpaceAgentState state, double dt, boolean itemised) {
        TransporterExtension transporter = state.transporter;
        SteeringState e = state.steering;
        MovementCommand theirCommand = (MovementCommand) state.commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
        double maxSpeed = e.getConfig().maxSpeed;
        double targetHeading;
        double desiredSpeed;

        // Without a command and not idle, the agent holds its heading at zero speed.
        if (theirCommand == null && transporter.getState() != TransporterState.IDLE) {
            targetHeading = e.getHeading();
            desiredSpeed = 0;
        } else {
            // pixels is the pixels-per-metre factor and meters its inverse; the speed is planned
            // in metres per second and converted to pixels at the end.
            double pixels = transporter.getSpace().toPixels(1, AgentConstants.METER);
            double meters = 1 / pixels;
            Point pos = transporter.getAgent().getXYZ();
            double heading = e.getHeading();
            double straightDriveTolerance = 0;
            double distance;
            double speedCap;
            double brakingDistance;

            // No command here means the agent is idle and drives to its steering target.
            if (theirCommand == null) {
                Point targetPoint = e.target;
                distance = targetPoint.distance2D(pos) * meters;

                // Within the touch tolerance of a Position target the agent only turns to the
                // target's rotation.
                if (distance < MHLSettings.FREE_SPACE_TOUCH_TOLERANCE
                    && (targetPoint instanceof Position)) {
                    targetHeading = ORCASolver.normalizeAngle(((Position) targetPoint).getRotation());
                    maxSpeed = 0;
                } else if (distance >= MHLSettings.FREE_SPACE_TOUCH_TOLERANCE) {
                    targetHeading = ORCASolver.angleBetween(pos, targetPoint);
                    if (Math.abs(ORCASolver.normalizeAngle(targetHeading - heading)) > 0.017453292519943295) {
                        // Turn in place first.
                        maxSpeed = 0;
                    }
                }
                else {
                    // Within tolerance of a plain point there is nothing to align to, so the
                    // heading is kept.
                    targetHeading = heading;
                    maxSpeed = 0;
                }
                straightDriveTolerance = MHLSettings.FREE_SPACE_TOUCH_TOLERANCE;
                // Caps speed so the remaining distance takes at least two steps: e.g. 0.2 m left
                // with dt 0.1 gives 0.2 / 0.1 / 2 = 1.0 m/s.
                speedCap = Math.min(maxSpeed, distance / dt / 2);
                // Braking distance is at least 1 m; it becomes the braking zone of
                // speedLimitCurve.
                brakingDistance = Math.max(1, e.getBrakingDistance());
            } else {
                double maxSpeedMpsLimit = transporter.getMaxSpeedNearObstacle(AgentConstants.MPS);
                // The limit applies only when it is finite and an obstacle lies within the agent's
                // footprint.
                if (Double.isFinite(maxSpeedMpsLimit) && this.levelSystem.getLevelGrid()
                        .hasObstaclesNear(transporter.getAgent(), ConveyUtils.getRadius(transporter.getAgent()))) {
                    maxSpeed = Math.min(maxSpeed, maxSpeedMpsLimit);
                }

                IMovement firstStrategyMovement = theirCommand.getCurrentMovement();
                // Null without a corridor manager, which sends planning down the path-following
                // branch.
                FreeSpaceCorridorManager.TransporterTrafficInfo trafficInfo = (this.corridorManager != null)
                        ? this.corridorManager.getTrafficInfo(transporter) : null;
                this.levelSystem.getSettings();

                Point targetPoint;
                // With vision on and active corridor traffic, the agent aims at the corridor
                // target in a straight line; a changed target clears any override target first.
                if (MHLSettings.FREE_SPACE_VISION && trafficInfo != null && trafficInfo.isActive()) {
                    if (trafficInfo.targetChanged) {
                        e.setOverrideTarget(null);
                    }
                    targetPoint = trafficInfo.target;
                    distance = targetPoint.distance(transporter.getAgent()
                            .getXYZ()) * meters;
                    // Only on this branch does the touch tolerance become the comfort zone of the
                    // braking curve; on the path branch it stays 0.
                    straightDriveTolerance += MHLSettings.FREE_SPACE_TOUCH_TOLERANCE;
                    targetHeading = ORCASolver.angleBetween(pos, targetPoint);
                } else {
                    // Otherwise distance is the remaining path length, and the current movement
                    // must be a NavMeshPlainMovement whose target becomes the aim point.
                    distance = remainingDistance(transporter, theirCommand, AgentConstants.METER);
                    if (!(firstStrategyMovement instanceof NavMeshPlainMovement)) {
                        throw new TransporterFleet.TransporterFleetException(state.agent,
                                "Unsupported movement type");
                    }
                    targetPoint = ((NavMeshPlainMovement) firstStrategyMovement).getTarget();
                    targetHeading = ORCASolver.angleBetween(pos, targetPoint);
                }

                // Only the differential-drive model is planned; any other model is rejected here.
                if (e.getKinematicModelClass() != DifferentialDriveKinematicModel.class) {
                    throw new TransporterFleet.TransporterFleetException(state.agent,
                            "Unsupported kinematic model class");
                }
                if (FreeSpaceMovementController.hasCargoOffset(theirCommand, state)) {
                    // Aim so that the cargo, not the transporter centre, reaches the target.
                    Point absoluteCargoPosition = transporter.getCargoPosition();
                    // The cargo offset's length in metres shortens the remaining distance and
                    // pulls the aim point back along the target heading; e.g. a target 50 px away
                    // with a 1 m offset at 10 px/m becomes a point 40 px away.
                    double extrema = absoluteCargoPosition.distance2D(new Point());
                    distance -= extrema;
                    double pixelCorrection = targetPoint.distance2D(pos) - extrema * pixels;
                    targetPoint = ORCASolver.moveForward(new Position(pos, targetHeading, 0), pixelCorrection);
                }
                // Straight-line distance to the possibly corrected target, in pixels.
                double distanceFar = pos.distance2D(targetPoint);
                // Holds the maximum angular speed in rad/s; dividing a speed by it gives a turning
                // radius, and multiplying a radius by it gives a speed.
                double kinematicRadius = e.getConfig().maxAngularSpeed;
                // A signed angle; its sign picks the turning side below.
                double absAngDiff = ORCASolver.normalizeAngle(targetHeading - heading);
                boolean narrowPortway = false;

                if (firstStrategyMovement instanceof NavMeshPlainMovement) {
                    INavMeshPortal minimalPortal = ((NavMeshPlainMovement)
                            firstStrategyMovement).getPortal();
                    // A portal narrower than six body radii marks a narrow passage.
                    if (minimalPortal != null && minimalPortal.getWidthInPx() < 6 * e.getRadiusPx()) {
                        narrowPortway = true;
                    }
                }
                // Current linear speed in m/s, the speed at which the turning circle below is
                // drawn.
                double rotationRadius = e.getLinearSpeed();

                // A careful turn is needed through a narrow portal, or when the target is more
                // than two radii away and off the heading by over 15 degrees (π/12 rad).
                boolean doublePass = narrowPortway
                        || (distanceFar > e.getRadiusPx() * 2 && Math.abs(absAngDiff) > 0.2617993877991494);
                // True when the remaining distance is within one transporter length.
                boolean closeToTarget = distance <= transporter.getLength(AgentConstants.METER);
                if (doublePass || closeToTarget) {
                    // Turning radius at the current speed, in pixels, and the centre of that
                    // circle on the side of the turn; e.g. 1 m/s at 0.5 rad/s is 2 m, or 20 px at
                    // 10 px/m.
                    double optimalTurningRadius = rotationRadius * pixels / kinematicRadius;
                    double headingP90 = ORCASolver.normalizeAngle(heading + Math.signum(absAngDiff) * Math.PI / 2);
                    Point alternativeNode = (Point) ORCASolver.moveForward(
                            new Position(pos, headingP90, 0), optimalTurningRadius);
                    double apDistance = alternativeNode.distance2D(targetPoint);
                    // Target lies inside the current turning circle: limit speed so the turn fits.
                    if (doublePass && apDistance < optimalTurningRadius) {
                        // The circle through the agent, tangent to its heading and passing through
                        // the target, has radius distanceFar / (2 cos φ), with φ the angle between
                        // the target direction and the centre direction; with a 0.9 margin, in
                        // metres, times the angular speed, this is the fastest speed that makes
                        // the turn. E.g. 20 px, φ = 60°, 10 px/m and 0.5 rad/s give 18 px, 1.8 m,
                        // 0.9 m/s.
                        maxSpeed = Math.min(distanceFar * 0.9 / (2 * Math.cos(Math.abs(ORCASolver.normalizeAngle(
                                targetHeading - headingP90)))) * meters * kinematicRadius, maxSpeed);
                    }
                    if (closeToTarget) {
                        // Near the target the agent stops to turn in place when its heading is at
                        // least 45 degrees (π/4) off, or when the target is closer to the current
                        // turning centre than the turning radius at the speed reachable next step
                        // and the heading is more than one degree off.
                        double estimatedTurnSpace = Math.min(e.getConfig().maxSpeed,
                                e.getConfig().maxAcceleration * dt + rotationRadius) * pixels / kinematicRadius;
                        if (Math.abs(absAngDiff) >= 0.7853981633974483
                                || apDistance < estimatedTurnSpace && Math.abs(absAngDiff) > 0.017453292519943295) {
                            maxSpeed = 0;
                        }
                    }
                }

                // Unless itemised, when the radius of the turn still needed is tighter than the
                // fleet turn radius, the agent does not drive. That radius is the speed divided by
                // the smaller of the maximum angular speed and the rate that would finish the turn
                // in one step; e.g. 0.3 m/s, 0.5 rad/s and a 0.2 rad error at dt 0.1 give 0.3 /
                // 0.5 = 0.6 m, below a 1 m fleet radius. A moving agent also keeps its current
                // heading.
                if (!itemised && Math.abs(absAngDiff) > 0.017453292519943295
                        && maxSpeed / Math.min(kinematicRadius, Math.abs(absAngDiff) / dt)
                                < transporter.getFleet().turnRadius(AgentConstants.METER)) {
                    if (rotationRadius > 0.01) {
                        maxSpeed = 0;
                        targetHeading = heading;
                    } else {
                        maxSpeed = 0;
                    }
                }

                // Look-ahead distance in metres for corners and speed limits: the larger of the
                // transporter length and the steering radius.
                double turningRadius = Math.max(
                        transporter.getLength(AgentConstants.METER), e.getRadius());
                // Final cap: the corner radius ahead in metres times the angular speed, the
                // possibly reduced maxSpeed, and the lowest area limit ahead; an absent corner or
                // limit yields infinity and caps nothing.
                speedCap = Math.min(Math.min(nearestTurnDistance(transporter, theirCommand, turningRadius, meters) * kinematicRadius,
                        maxSpeed), minSpeedLimitAhead(state, theirCommand, turningRadius));
                brakingDistance = Math.max(1, e.getBrakingDistance());
            }
            // The braking curve uses the configured maximum speed, while turning and area
            // restrictions enter through speedCap; the result is converted to pixels per second.
            desiredSpeed = Math.min(speedCap, speedLimitCurve(distance, brakingDistance, e.getConfig().maxSpeed,
                    straightDriveTolerance, e.getConfig().maxDeceleration)) * pixels;
        }
        e.setDesiredMotion(desiredSpeed, targetHeading);
    }

    /** Speed limit that brings the agent to a stop inside the braking zone before the target. */
    private static double speedLimitCurve(double stoppingDistance, double rotationRadius,
                                          double defaultSpeedMax, double confortCzone, double agentMaxDeceleration) {
        double finalSpeed = 0;
        // Between the comfort zone and the braking distance the speed follows a deceleration that
        // would bring the configured maximum speed to rest exactly across the zone, limited by the
        // agent's deceleration and reduced by 10%; e.g. 2 m/s over a 4 m zone with no comfort zone
        // needs 4 / 8 = 0.5 m/s², and with a 1 m/s² limit the curve uses 0.45 m/s².
        if (stoppingDistance < rotationRadius && stoppingDistance > confortCzone) {
            return BridgeUtils.speedForDistance(stoppingDistance - confortCzone,
                    -Math.min(agentMaxDeceleration, ORCASolver.square(defaultSpeedMax)
                            / (2 * (rotationRadius - confortCzone))) * 0.9, finalSpeed);
        }
        // At or beyond the braking distance full speed is allowed; at or inside the comfort zone
        // the result is 0. If the braking distance does not exceed the comfort zone, the curve
        // only returns full speed or 0.
        if (stoppingDistance >= rotationRadius) {
            return defaultSpeedMax;
        }
        return 0;
    }

    /**
     * Remaining path length to the command's target via the current movement
     * plus the following movements.
     */
    double remainingDistance(TransporterExtension transporter, MovementCommand theirCommand, LengthUnits measurement) {
        // The current movement counts only from the agent's position to its end point, as a
        // straight line converted from pixels; later movements add their own full lengths. When
        // the current movement is the last one, only that first part remains.
        Point firstMoveEnd = movementEndPoint(theirCommand.getCurrentMovement(),
                transporter.getAgent());
        double sum = transporter.getSpace().toLengthUnits(
                transporter.getAgent().getXYZ().distance2D(firstMoveEnd),
                measurement);
        List<IMovement> rawPath = theirCommand.getMovements();
        final int pSize = rawPath.size();
        for (int q = theirCommand.getCurrentIndex() + 1; q < pSize; q++) {
            sum += rawPath.get(q).distance(measurement);
        }
        return sum;
    }

    /**
     * Smallest corner radius on the path within {@code turnK} meters ahead, converted
     * from pixels with {@code unitScale}; {@link Double#POSITIVE_INFINITY} if there is none.
     */
    double nearestTurnDistance(TransporterExtension transporter, MovementCommand theirCommand,
                               double turnK, double unitScale) {
        List<IMovement> fullPath = theirCommand.getMovements();
        double bestK = Double.POSITIVE_INFINITY;
        int currentMove = theirCommand.getCurrentIndex();
        int n = fullPath.size();
        // Fewer than two movements from the current one means no corner, so no cap.
        if (n - 1 <= currentMove)           // < 2 moves remaining
            return bestK;

        Agent a = transporter.getAgent();
        Point pos = a.getXYZ();
        // u is the first corner ahead, and v the end of the movement after it.
        Point u = new Point(movementEndPoint(fullPath.get(currentMove), a));
        Point v = new Point(movementEndPoint(fullPath.get(currentMove + 1), a));

        // turnK is in metres and unitScale converts pixels to metres; a first corner beyond the
        // look-ahead yields infinity.
        double budget = turnK - pos.distance2D(u) * unitScale;
        if (budget < 0) return bestK;

        // The first corner uses the agent's position, not the current movement's start, as its
        // incoming point, and is only measured when the next movement is a PlainMovement.
        if (fullPath.get(currentMove + 1) instanceof PlainMovement) {
            double r = turnRadiusAt(pos, u, v);
            bestK = Math.min(bestK, r);
            budget -= fullPath.get(currentMove+1).distance(AgentConstants.METER);
        }

        // Scans later corners at the end of movement l, each between two consecutive plain
        // movements, while look-ahead budget remains. A non-plain movement at l skips one index
        // and one at l + 1 skips both, so no corner is formed across a port. Each corner spends
        // the length of the movement leaving it.
        int l = currentMove + 1;
        while (l + 1 < n && budget >= 0) {
            if (!(fullPath.get(l) instanceof PlainMovement)) {
                ++l;
                continue;
            }
            if (!(fullPath.get(l + 1) instanceof PlainMovement)) {
                l += 2;
                continue;
            }
            PlainMovement start = (PlainMovement) fullPath.get(l);
            PlainMovement end = (PlainMovement) fullPath.get(l + 1);
            double r = turnRadiusAt(start.getSource(), start.getTarget(), end.getTarget());
            bestK = Math.min(bestK, r);
            budget -= fullPath.get(l + 1).distance(AgentConstants.METER);
            ++l;
        }
        // bestK is in pixels here; the result is in metres, and infinity stays infinity.
        return bestK * unitScale;
    }

    /** Radius of the arc rounding the corner at {@code vertex} (in the same units). */
    private static double turnRadiusAt(Point source, Point vertex, Point station) {
        double dSU = source.distance2D(vertex);
        double dSV = vertex.distance2D(station);
        // A leg shorter than 1e-4 forms no meaningful corner.
        if (Math.min(dSU, dSV) < 1e-4)
            return Double.POSITIVE_INFINITY;
        // Unsigned angle at vertex turning source->vertex->station (turn = π at collinear).
        double turn = turnAngle(source, vertex, station);
        double dev = Math.abs(turn - Math.PI);
        if (dev <= HEADING_TOLERANCE)             // near-colinear
            return Double.POSITIVE_INFINITY;
        double d_;
        // Wide angles (above 120°) use the longer leg, sharp ones (below 60°) the shorter, and the
        // rest the mean of both.
        if (turn > 2 * Math.PI / 3) {
            d_ = Math.max(dSU, dSV);
        } else if (turn < Math.PI / 3) {
            d_ = Math.min(dSU, dSV);
        } else {
            d_ = (dSU + dSV) / 2;
        }
        // d·tan(turn/2) is the radius of the arc tangent to both legs at distance d from the
        // vertex; e.g. a right angle with legs 10 and 20 uses d = 15 and tan(π/4) = 1, giving 15,
        // while a 170° angle gives d·tan(85°), about 11.4·d.
        return d_ * Math.tan(turn / 2);
    }

    /**
     * The upcoming gate the agent will traverse within {@code distance}, if any.
     */
    private PortMovement findUpcomingPort(FreeSpaceAgentState state, MovementCommand theirCommand, double distance) {
        if (theirCommand == null) return null;
        List<IMovement> path = theirCommand.getMovements();
        int index = theirCommand.getCurrentIndex();
        // The last movement yields null even when it is a port, since this check comes before the
        // current-movement test.
        if (index >= path.size() - 1) return null;      // no upcoming move
        // A current port is returned regardless of distance.
        if (theirCommand.getCurrentMovement() instanceof PortMovement) {
            return (PortMovement) theirCommand.getCurrentMovement();
        }
        // Subtract the rest of the current movement, then walk the following ones
        Point pos = AgentBinding.of(state.agent).getLocation().getPosition();
        Point current0 = movementEndPoint(theirCommand.getCurrentMovement(), state.agent);
        double restPlain = pos.distance2D(current0) * state.steering.metersPerPixel;
        double budget = distance - restPlain;
        // Example: a 5 m scan with 2 m left on the current movement leaves 3; a 2 m plain movement
        // leaves 1, and a port next is returned. A port reached with budget left is returned
        // however long it is.
        for (int q = index + 1; q < path.size(); q++) {
            if (budget <= 0) return null;
            IMovement move = path.get(q);
            if (move instanceof PortMovement) return (PortMovement) move;
            budget -= move.distance(AgentConstants.METER);
        }
        return null;
    }

    /**
     * Lowest area speed limit applicable to the agent on the movements within
     * {@code maxSpeed} meters of path ahead.
     */
    private static double minSpeedLimitAhead(FreeSpaceAgentState state, MovementCommand theirCommand, double maxSpeed) {
        // maxSpeed here is a look-ahead distance in metres; with no command or no remaining
        // movements there is no limit.
        double move = Double.POSITIVE_INFINITY;
        if (theirCommand == null) return move;
        Agent agent = state.agent;
        java.util.Iterator<IMovement> it = theirCommand.remainingMovements();
        if (!it.hasNext()) return move;
        IMovement first = it.next();
        // The first remaining movement's limit always counts, wherever its end lies.
        if (first instanceof NavMeshPlainMovement) {
            move = areaSpeedLimit((NavMeshPlainMovement) first, agent);
        }
        // Look-ahead left after the rest of the first movement, measured from the agent's
        // position.
        double travel = maxSpeed - AgentBinding.of(state.agent).getLocation().getPosition().distance2D(
                movementEndPoint(first, agent)) * state.steering.metersPerPixel;
        while (it.hasNext() && travel > 0) {
            IMovement step = it.next();
            // A movement's length is subtracted before its limit is read, so each movement entered
            // with budget left still counts even if it extends past the look-ahead.
            travel -= step.distance(AgentConstants.METER);
            if (step instanceof NavMeshPlainMovement) {
                move = Math.min(move, areaSpeedLimit((NavMeshPlainMovement) step, agent));
            }
        }
        return move;
    }

    /** Tightest applied area speed limit on {@code move}'s source, or +INF otherwise. */
    private static double areaSpeedLimit(NavMeshPlainMovement move, Agent agent) {
        double result = Double.POSITIVE_INFINITY;
        // Only movements starting at an area vertex can carry an area limit.
        if (!move.getSourceVertex().isAreaVertex()) {
            return result;
        }
        // Takes the lowest maximum speed, in metres per second, among the source vertex's areas
        // that apply to this agent and are speed restricted; none gives infinity.
        return move.getSourceVertex().getAreas().stream()
            .filter(area -> ((com.miremex.engine.markup.AreaNode) area).isApplied(agent) && area.isSpeedRestricted())
            .mapToDouble(area -> area.getMaxSpeed(AgentConstants.MPS))
            .min().orElse(result);
    }

    /**
     * Signed heading difference between incoming ({@code a→b}) and outgoing ({@code b→c})
     * segments. Range {@code (-π, π]} with sign matching turn direction; magnitude
     * ranges from 0 (straight) to π (U-turn).
     */
    private static double headingDifference(Point a, Point b, Point c) {
        double heading0 = ORCASolver.angleBetween(a, b);
        return ORCASolver.normalizeAngle(ORCASolver.angleBetween(b, c) - heading0);
    }

    /**
     * Geometric angle at vertex {@code b} for the chain {@code a→b→c}, in
     * {@code [0, π]}. π = straight continuation, 0 = U-turn.
     */
    private static double turnAngle(Point a, Point b, Point c) {
        // Adding π before normalising maps a straight chain to π and a U-turn to 0; e.g. a 90°
        // turn gives a heading change of ±π/2, shifted to ±3π/2 and normalised to ∓π/2, magnitude
        // π/2. The absolute value gives the same result whichever sign normalisation gives to π.
        double heading0 = ORCASolver.angleBetween(a, b);
        return Math.abs(ORCASolver.normalizeAngle(ORCASolver.angleBetween(b, c) - heading0 + Math.PI));
    }

    /**
     * Endpoint of a single movement step: {@code PlainMovement.getTarget()} or
     * {@code PortMovement.getSource().getCentroid()} for port handoffs.
     */
    private static Point movementEndPoint(IMovement theirMove, Agent agent) {
        if (theirMove instanceof PlainMovement) {
            return ((PlainMovement) theirMove).getTarget();
        }
        if (theirMove instanceof PortMovement) {
            try {
                // For a port the end point is the centroid of its source gate; a non-LevelGate
                // source is reported as a fleet exception.
                return ((LevelGate) ((PortMovement) theirMove).getSource()).getCentroid();
            } catch(ClassCastException wrongEleType) {
                throw new TransporterFleet.TransporterFleetException(agent, "Unsopprted PortMovement's source type");
            }
        }
        // Any other movement type is rejected, and the exception reaches every caller that walks
        // the path.
        throw new TransporterFleet.TransporterFleetException(agent, "Unsopprted IMovement implementation");
    }

    /**
     * Width of the portal of a NavMesh plain movement. Falls
     * back to {@code +∞} otherwise.
     */
    private static double portWidth(IMovement a) {
        if (a instanceof NavMeshPlainMovement) {
            INavMeshPortal portal = ((NavMeshPlainMovement) a).getPortal();
            if (portal != null) return portal.getWidthInPx();
        }
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Build an {@link ORCASolver.ORCAAgent} view of {@code neighbour} on the other side of a gate,
     * with its position and velocity mapped through the gates.
     */
    private static ORCASolver.ORCAAgent gateAgentState(
            final Agent neighbour,
            final LevelGate entryGate,
            final LevelGate leaveGate) {
        // Scale from the neighbour's level back to this one, the reverse of the factor in
        // portAgents.
        double nextMetersInPixels = ConveyUtils.levelScale(entryGate.getLevel(), leaveGate.getLevel());
        double neighbourRadius = ConveyUtils.getRadius(neighbour) * nextMetersInPixels;
        entryGate.setPairedPort(leaveGate);

        // Speed is converted with the entry gate's space, the level the neighbour moves on.
        double theirSpeedPixels = entryGate.getSpace()
                .toPixels(AgentBinding.of(neighbour).getSpeed(), AgentConstants.METER);
        double rotation = neighbour.getRotation();
        // Velocity assumes the neighbour moves along its rotation. The gates only shift positions,
        // so the velocity is not mapped through them.
        Point theirVelocity = new Point(
                theirSpeedPixels * Math.cos(rotation),
                theirSpeedPixels * Math.sin(rotation));
        // The neighbour's position is carried from the entry gate back to the leave gate, the
        // reverse of the mapping in portAgents, so ORCA sees it in this agent's frame.
        Point theirPositionOnEntry = ConveyUtils.translatePosition(neighbour.getXYZ(),
                entryGate, leaveGate);
        // Built like the line-guided view in toOrcaAgent, with null as the fourth argument.
        return new ORCASolver.ORCAAgent(
                neighbour, theirPositionOnEntry, theirVelocity, null,
                neighbourRadius);
    }

}
