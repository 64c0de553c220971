/*
 * Works out, once per step, which other agents a transporter can see, and records their distance
 * and relative angle for the movement logic. process first clears the in-range and active flags.
 * It then builds a base vision shape around the agent in its own level and collects the agents it
 * overlaps. When a port movement lies within reach along the route, it also builds a second route
 * shape, projected into the target port's frame, and collects agents there. Last, cleanup drops
 * the entries that were not reactivated. All results live in the VisionInfo held by the
 * VisionContext: VisionEntry objects keyed by agent, plus a separate map of tracked movements.
 */
package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.material_handling.LineGuidedRouteProcessor.PortPoint;
import com.miremex.libraries.material_handling.MovementUtil.MovementInfo;
import com.miremex.libraries.material_handling.TransporterFleet.TransporterFleetException;
import com.miremex.libraries.modules.core.FilteredIterator;
import com.miremex.libraries.modules.core.IIntersectableShape;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.locationtech.jts.algorithm.Angle;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.distance.DistanceOp;

public class LineGuidedVisionProcessor implements Serializable {
    private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization
    private final transient LineGuidedMovementController controller;
    /**
     * NaN means "not computed yet"; getSearchRadius fills it on first use with the
     * pixels-per-meter of the controller's level system.
     */
    private double searchRadius = Double.NaN;

    LineGuidedVisionProcessor(LineGuidedMovementController controller) {
        this.controller = controller;
    }

    /**
     * Every entry loses its in-range and active flags here, so only agents found again by the
     * shape passes of this step end up active.
     */
    private void resetVisibility(VisionContext context) {
        LineGuidedVisionProcessor.VisionInfo info = context.getVisionInfo();
        info.resetInRange();
        info.deactivateAll();
    }

    /**
     * The shapes are rebuilt only when the agent's collisions are not ignored and it is either not
     * line guided or has no network node. Otherwise only the reset runs: entries stay in the map
     * but are all inactive.
     */
    void process(VisionContext context) {
        resetVisibility(context);
        if (!TransporterExtension.ext(context.getAgent()).isCollisionsIgnored()
                && (
                !TransporterUtil.isLineGuided(context.getAgent()) || context.getAgent().getNetworkNode() == null)
        ) {
            // Order matters: the route pass may overwrite base-shape entries for the same agent.
            // Cleanup must run last so that entries activated by either pass survive.
            updateShape(context);
            updateRouteShape(context);
            cleanup(context);
        }
    }

    private void cleanup(VisionContext context) {
        context.getVisionInfo().cleanup();
    }

    private void updateShape(VisionContext context) {
        IIntersectableShape baseShape = context.getVisionInfo().getBaseShape();
        buildShape(context, baseShape);
        detectAgents(context);
    }

    /**
     * Stopped observers detect nothing this step, so all their entries stay inactive and cleanup
     * removes them.
     */
    private void detectAgents(VisionContext context) {
        LineGuidedVisionProcessor.VisionInfo info = context.getVisionInfo();
        Agent agent = context.getAgent();
        if (TransporterUtil.isStopped(agent)) {
            return;
        }
        Iterator<Agent> agents = agentsInVision(context);
        IIntersectableShape agentShape = AgentBinding.of(agent).getShape();

        while (agents.hasNext()) {
            Agent otherAgent = agents.next();
            if (TransporterUtil.isStopped(otherAgent)) {
                continue;
            }
            boolean visible = isVisibleTo(
                    agent,
                    info.getBaseShape(),
                    otherAgent
            );
            if (visible) {
                INode network = otherAgent.getNetworkNode();
                // When both agents sit on the same network node and their bodies already overlap,
                // the entry is set at distance 0 and angle 0 instead of computing a geometric
                // distance.
                if (network != null
                        && context.getAgent().getNetworkNode() == network
                        && AgentBinding.of(otherAgent).getShape().intersects(agentShape)
                ) {
                    info.setEntry(otherAgent, 0, 0, false);
                } else {
                    info.updateAgent(otherAgent, false);
                }
            }
        }
    }

    /**
     * Dispatches on the concrete shape type. VisionInfo creates only these two types, chosen by
     * MHLSettings.LINE_GUIDED_ADAPTIVE_VISION.
     */
    private void buildShape(VisionContext context, IIntersectableShape shape) {
        if (shape instanceof RectShape) {
            buildRectShape(context, (RectShape) shape);
        } else if (shape instanceof LineGuidedVisionCircleGroup) {
            buildGroupShape(context, (LineGuidedVisionCircleGroup) shape);
        } else {
            throw new TransporterFleet.TransporterFleetException(context.getAgent(), "Unsopperted vision shape");
        }
    }

    /**
     * The circles are laid out from the agent's own position, starting at the context's offset in
     * meters with a start distance of zero. The heading passed on is the body rotation combined
     * with the negated steer angle.
     */
    private void buildGroupShape(VisionContext context, LineGuidedVisionCircleGroup circleGroup) {
        TransporterExtension ext = TransporterExtension.ext(context.getAgent());
        double steerHeading = context.getAgent().getRotation();
        double delta = -ConveyUtils.getSteerAngle(ext.getAgent());
        double heading = AngleUtil.combine(steerHeading, delta, 0);
        double frontOffset = ext.getMinDistanceToObstacle(METER);
        double length = context.getAgent().getLength();
        double width = context.getAgent().getWidth();

        fillCircleGroup(context,
                context.getAgent().getPosition(),
                length,
                context.getOffset(METER),
                0,
                width,
                frontOffset,
                heading,
                this.getSearchRadius(),
                circleGroup
        );
    }

    /**
     * Sizes a rectangle from the agent's length, width and minimum obstacle clearance, scaled by
     * the cached pixels-per-meter, and anchors it at the agent's position.
     */
    private void buildRectShape(VisionContext context, RectShape baseShape) {
        Position agentPosition = context.getAgent().getPosition();
        double agentHeading = context.getAgent().getRotation();
        TransporterExtension ext = TransporterExtension.ext(context.getAgent());
        double minDistanceToObstacle = ext.getMinDistanceToObstacle(METER);
        double frontHeading = AngleUtil.combine(agentHeading, -ConveyUtils.getSteerAngle(ext.getAgent()), 0);

        fillRectShape(
                agentPosition,
                context.getAgent().getLength(),
                context.getAgent().getWidth(),
                minDistanceToObstacle,
                frontHeading,
                this.getSearchRadius(),
                baseShape
        );
    }

    /**
     * The route is searched from the active index, starting at the context offset. A port counts
     * only if its distance is at most offset plus shapeReach. Because of the negated comparison, a
     * NaN distance also falls into the clearing branch.
     */
    private void updateRouteShape(VisionContext context) {
        LineGuidedVisionProcessor.VisionInfo info = context.getVisionInfo();
        double searchDistance = context.getOffset(METER);
        PortPoint routeLocation = context.getRouteProvider()
                .findPortMovement(searchDistance, context.getRouteProvider().getActiveIndex());
        double maxRouteDistance = searchDistance + shapeReach(context, info.getBaseShape());

        if (routeLocation == null
                || RouteDataHelper.isLiftMovement(routeLocation.getMovement())
                || !(routeLocation.getDistance() <= maxRouteDistance)
        ) {
            // initRoute sets routeSpace together with the route shape, so this test tells whether
            // route state exists that needs to be dropped.
            if (info.hasRouteSpace()) {
                info.clearRoute();
            }
        } else {
            buildRouteShape(context, info, routeLocation);
            collectRouteAgents(context, routeLocation.getMovement());
        }
    }

    /**
     * Turns the shape's pixel extent into meters by dividing by pixels-per-meter, then adds the
     * agent's length. Example: a 400 px rectangle at 20 px/m with a 2 m agent gives 400/20 + 2/2 =
     * 21 m. A circle group adds the full agent length plus its radius instead.
     */
    private double shapeReach(VisionContext context, IIntersectableShape vision) {
        if (vision instanceof RectShape) {
            return ((RectShape) vision).getLength() / this.getSearchRadius()
                    + context.getAgent().getLength(METER) / 2;
        }

        if (vision instanceof LineGuidedVisionCircleGroup) {
            return context.getAgent().getLength(METER)
                    + ((LineGuidedVisionCircleGroup) vision).getRadius() / this.getSearchRadius();
        }

        throw new TransporterFleet.TransporterFleetException(context.getAgent(), "Unsopperted vision shape");
    }

    /**
     * The route state is created lazily on the first port found after a clear. From then on the
     * same shape, observer rectangle and position objects are reused on every step.
     */
    private void buildRouteShape(
            VisionContext context,
            LineGuidedVisionProcessor.VisionInfo info,
            PortPoint routeLocation
    ) {
        if (info.getRouteShape() == null) {
            info.initRoute(routeLocation);
        }

        if (info.getRouteShape() instanceof RectShape) {
            buildRouteRect(info, routeLocation.getMovement());
        } else if (info.getRouteShape() instanceof LineGuidedVisionCircleGroup) {
            buildGroupRouteShape(context, (LineGuidedVisionCircleGroup) info.getRouteShape(), routeLocation);
        } else {
            throw new TransporterFleet.TransporterFleetException(context.getAgent(), "Unsopperted vision shape");
        }
    }

    /**
     * Projects the agent into the target port's frame. First its offset from the source port is
     * scaled by the ratio of the two levels' pixels-per-meter. The result is placed at the target
     * port and rotated about it by the difference in port rotations. Example: at 10 px/m in the
     * source and 20 px/m in the target, an offset of (5, 0) px becomes (10, 0) px from the target
     * port before rotation.
     */
    private void buildGroupRouteShape(
            VisionContext context, LineGuidedVisionCircleGroup shape, PortPoint routeLocation
    ) {
        TransporterExtension ext = TransporterExtension.ext(context.getAgent());
        double steerHeading = context.getAgent().getRotation();
        double delta = -ConveyUtils.getSteerAngle(ext.getAgent());
        double heading = AngleUtil.combine(steerHeading, delta, 0);
        double frontOffset = ext.getMinDistanceToObstacle(METER);
        double length = context.getAgent().getLength();
        double width = context.getAgent().getWidth();
        // In meters, how far the port lies beyond the start of vision. fillCircleGroup subtracts
        // it from the look-ahead so the route circles only cover what remains.
        double startRouteDistance = routeLocation.getDistance() - context.getOffset(METER);
        RectShape observerShape = context.getVisionInfo().getObserverShape();

        // Fills the reusable routePosition with the agent's current pose, which is then
        // overwritten in place with the projected pose.
        context.getAgent().getPosition(context.getVisionInfo().getRoutePosition());
        Position point = context.getVisionInfo().getRoutePosition();
        Position base = routeLocation.getMovement().getSourcePosition();
        Position targetPort = routeLocation.getMovement().getTargetPosition();
        double angle = PointCalculator.normalizeAngle(targetPort.rotation - base.rotation);
        double offsetX = context.getAgent().getX() - base.x;
        double offsetY = context.getAgent().getY() - base.y;
        double spaceRatio = routeLocation.getMovement().getSource().getLevel().getSpace().toPixels(1, METER);
        double targetSpaceRatio = routeLocation.getMovement().getTarget().getLevel().getSpace().toPixels(1, METER);
        double areaRatio = targetSpaceRatio / spaceRatio;

        // move the agent's pose from the source port into the target port's frame
        point.setLocation(
                targetPort.x + offsetX * areaRatio,
                targetPort.y + offsetY * areaRatio
        );
        PointCalculator.rotatePoint(
                targetPort.x,
                targetPort.y,
                point,
                Math.sin(angle),
                Math.cos(angle)
        );
        point.rotation = point.rotation + angle;
        // The observer rectangle is the agent's own body scaled into the target level. updateAgent
        // measures route distances from it. The cast throws ClassCastException if the body shape
        // is not a RectShape.
        RectShape observedShape = (RectShape) AgentBinding.of(context.getAgent()).getShape();
        double observerLength = observedShape.getLength() * areaRatio;
        double observerWidth = observedShape.getHeight() * areaRatio;
        observerShape.setShape(point.x, point.y, point.rotation, observerLength, observerWidth);

        // The circles start just past the port distance (plus 1e-4) on the route data and are
        // scaled with the target level's pixels-per-meter.
        fillCircleGroup(
                context,
                point,
                length,
                routeLocation.getDistance() + 1e-4,
                startRouteDistance,
                width,
                frontOffset,
                heading,
                targetSpaceRatio,
                shape
        );
    }

    /**
     * Uses the same projection into the target port's frame as buildGroupRouteShape, then sizes
     * the rectangle with the target level's pixels-per-meter, so it lives in target-level pixels.
     */
    private void buildRouteRect(LineGuidedVisionProcessor.VisionInfo info, PortMovement movement) {
        Agent agent = info.agent;
        info.routePosition = agent.getPosition(info.getRoutePosition());
        Position point = info.getRoutePosition();
        Position base = movement.getSourcePosition();
        Position targetPort = movement.getTargetPosition();
        double angle = PointCalculator.normalizeAngle(targetPort.rotation - base.rotation);
        double offsetX = point.x - base.x;
        double offsetY = point.y - base.y;
        double spaceRatio = movement.getSource().getLevel().getSpace().toPixels(1, METER);
        double targetSpaceRatio = movement.getTarget().getLevel().getSpace().toPixels(1, METER);
        double areaRatio = targetSpaceRatio / spaceRatio;

        // move the agent's pose from the source port into the target port's frame
        point.setLocation(
                targetPort.x + offsetX * areaRatio,
                targetPort.y + offsetY * areaRatio
        );
        PointCalculator.rotatePoint(
                targetPort.x,
                targetPort.y,
                point,
                Math.sin(angle),
                Math.cos(angle)
        );
        point.rotation = point.rotation + angle;

        double minDistanceToObstacle = TransporterExtension.ext(agent).getMinDistanceToObstacle(METER);
        double frontHeading = AngleUtil.combine(agent.getRotation(), -ConveyUtils.getSteerAngle(agent), 0);
        double searchRadius = targetSpaceRatio;

        fillRectShape(
                point,
                agent.getLength(),
                agent.getWidth(),
                minDistanceToObstacle,
                frontHeading,
                searchRadius,
                (RectShape) info.getRouteShape()
        );
    }

    /**
     * Agents are queried in the target level's system. Each visible one is stored with
     * detectOnRoute set to true, which replaces the distance, angle and route flag of any
     * base-shape entry for the same agent made earlier this step.
     */
    private void collectRouteAgents(VisionContext context, PortMovement movement) {
        VisionInfo info = context.getVisionInfo();
        Level level = movement.getTarget().getLevel();
        Iterator<Agent> routeAgents = this.agentsInShape(
                controller.getSettings().getLevelSystem(level),
                info.getRouteShape(),
                level.getSpace().toPixels(1, METER)
        );
        while (routeAgents.hasNext()) {
            Agent otherAgent = routeAgents.next();
            if (TransporterUtil.isStopped(otherAgent)) {
                continue;
            }
            boolean visible = isVisibleTo(
                    context.getAgent(),
                    info.getRouteShape(),
                    otherAgent
            );
            if (visible) {
                info.updateAgent(otherAgent, true);
            }
        }
    }

    /**
     * Length and width are meter sums scaled to pixels by searchRadius. Example for width: 0.5 m
     * clearance and a 1 m wide agent at 20 px/m give 20 × (0.5 × 2 + 1) = 40 px.
     */
    private void fillRectShape(
            Position agentPosition,
            double agentLength,
            double agentWidth,
            double distanceToObstacle,
            double frontHeading,
            double searchRadius,
            RectShape shape
    ) {
        double length = searchRadius * (distanceToObstacle + 2 * frontHeading + agentLength / 2);
        double width = searchRadius * (distanceToObstacle * 2 + agentWidth);

        double agentRotation = agentPosition.getRotation();
        double cosRotation = Math.cos(agentRotation);
        double sinRotation = Math.sin(agentRotation);
        // The centre starts length/2 ahead along the x axis and is rotated about the agent by its
        // rotation. As a result the rectangle begins at the agent's position and extends forward
        // along that rotation.
        Point shapeCenter = new Point(
                agentPosition.x + length / 2,
                agentPosition.y
        );
        PointCalculator.rotatePoint(
                agentPosition.x,
                agentPosition.y,
                shapeCenter,
                sinRotation,
                cosRotation
        );
        shape.setShape(shapeCenter.x, shapeCenter.y, agentRotation, length, width);
    }

    /**
     * All distances are in meters until they are multiplied by searchRadius, the pixels-per-meter.
     * Each circle's radius is half the agent width plus the obstacle clearance.
     */
    private void fillCircleGroup(
            VisionContext context,
            Position agentPos,
            double agentLength,
            double startRouteDistance,
            double startDistance,
            double agentWidth,
            double distanceToObstacle,
            double frontHeading,
            double searchRadius,
            LineGuidedVisionCircleGroup circleGroup
    ) {
        RouteData routeData = context.getRouteData();
        double visionRadius = agentWidth / 2 + distanceToObstacle;
        // Without route data a single circle is placed one radius beyond the start distance.
        if (routeData == null) {
            double[] offsets = new double[]{
                    (startRouteDistance + visionRadius) * searchRadius
            };
            circleGroup.setCircles(
                    agentPos,
                    offsets,
                    visionRadius * searchRadius
            );
        } else {
            // spread circles along the route, limited by the remaining route length
            double extraLength = agentLength / 2
                    + frontHeading * 1.5
                    + agentWidth / 2;
            // The span to cover is the smaller of two values: the look-ahead built from the
            // arguments minus startDistance, and the route left before the next port minus a 1e-4
            // margin. It is clamped at zero.
            double subRouteDistance = Math.min(extraLength - startDistance, routeDistance(context, startRouteDistance) - 1e-4 - startRouteDistance);
            subRouteDistance = Math.max(subRouteDistance, 0.0);
            // Example with radius r = 1 and span 7: the count is 2 + ceil((7 − 3)/2) = 4. The
            // first offset is s+1, the last s+7, and the step is (7−1)/3 = 2, giving s+1, s+3,
            // s+5, s+7. Any span of at most 3r yields exactly two circles.
            int circleCount = 2 + Math.max((int) Math.ceil((subRouteDistance - 3 * visionRadius) / (2 * visionRadius)), 0);
            double[] offsets = new double[circleCount];
            double startOffset = Math.min(subRouteDistance, visionRadius);
            offsets[0] = startRouteDistance + startOffset;
            // If the span is at most one radius, the first offset equals the span. The last is
            // then pushed 1e-4 further so the two end circles never coincide; a zero span gives
            // offsets s and s+1e-4.
            double endOffset = subRouteDistance == startOffset ? subRouteDistance + 1e-4 : subRouteDistance;
            offsets[offsets.length - 1] = startRouteDistance + endOffset;
            if (offsets.length > 2) {
                double step = (endOffset - visionRadius) / (offsets.length - 1);
                for (int i = 1; i < offsets.length - 1; i++) {
                    offsets[i] = offsets[i - 1] + step;
                }
            }
            circleGroup.setCirclesAlongRoute(
                    routeData,
                    offsets,
                    visionRadius * searchRadius,
                    searchRadius
            );
        }
    }

    /**
     * Returns the distance, in meters, to the next port movement at or after startRouteDistance.
     * When no port lies ahead, it returns the whole route length.
     */
    private static double routeDistance(VisionContext context, double startRouteDistance) {
        PortPoint location = context.getRouteProvider()
                .findPortMovement(startRouteDistance, context.getRouteProvider().getActiveIndex());
        if (location == null) {
            return context.getRouteData().distance(METER);
        }
        return location.getDistance();
    }

    /**
     * Only a coarse candidate query: the grid radius is enlarged by the largest agent size,
     * converted to pixels, so agents whose centre lies outside but whose body may overlap are
     * included. isVisibleTo makes the exact intersection test. For a circle group only the circle
     * returned by getCircle sets the query centre.
     */
    private Iterator<Agent> agentsInShape(LevelSystem levelSystem, IIntersectableShape vision, double space2Meters) {
        if (vision instanceof RectShape) {
            return agentsInRect(
                    levelSystem,
                    (RectShape) vision,
                    space2Meters
            );
        }
        if (vision instanceof LineGuidedVisionCircleGroup) {
            LineGuidedVisionCircle circle = ((LineGuidedVisionCircleGroup) vision).getCircle();
            Point center = circle.getPosition();
            double radius = circle.getRadius() + levelSystem.getMaxAgentSize() * space2Meters;
            return levelSystem.getLevelGrid().agentsInRadius(center, radius);
        }
        throw new TransporterFleet.TransporterFleetException("Unsupported vision shape %s", vision.getPrimitives());
    }

    /**
     * Uses half the diagonal of the rectangle after growing each side by the largest agent size.
     * Example: a 40 × 20 px shape with a 1 m maximum size at 20 px/m becomes 60 × 40, whose
     * diagonal is √5200 ≈ 72.1, so the query radius is about 36.1 px.
     */
    private Iterator<Agent> agentsInRect(LevelSystem levelSystem, RectShape shape, double unitDirectionSpaceRatio2Meters) {
        double shapeWidth = shape.getHeight();
        double shapeLength = shape.getLength();

        // circle around the rectangle enlarged by the largest agent size
        double maxAgentSize = levelSystem.getMaxAgentSize();
        double diameter = Math.sqrt(PointCalculator.square(shapeLength + maxAgentSize * unitDirectionSpaceRatio2Meters)
                + PointCalculator.square(shapeWidth + maxAgentSize * unitDirectionSpaceRatio2Meters));

        return levelSystem.getLevelGrid().agentsInRadius(shape.getPosition(), diameter / 2);
    }

    private Iterator<Agent> agentsInVision(VisionContext context) {
        IIntersectableShape vision = context.getVisionInfo().getBaseShape();
        return this.agentsInShape(controller.getLevelSystem(), vision, this.getSearchRadius());
    }

    /**
     * The cheap flag checks run first and the shape intersection last. Rejected are the observer
     * itself, agents ignoring collisions, line-guided agents on a network node, and agents on
     * nodes where collision avoidance is disabled. Agents without a transporter extension are
     * rejected too, unless the observer recognizes all transporters.
     */
    private boolean isVisibleTo(Agent thisAgent, IIntersectableShape vision, Agent otherAgent) {
        if (thisAgent == otherAgent) {
            return false;
        }

        if (TransporterExtension.ext(otherAgent).isCollisionsIgnored()) {
            return false;
        }

        if (TransporterUtil.isLineGuided(otherAgent) && otherAgent.getNetworkNode() != null) {
            return false;
        }

        if (otherAgent.getNetworkNode() != null
                && this.getControl().isCollisionAvoidanceDisabled(otherAgent.getNetworkNode())
        ) {
            return false;
        }

        if (!TransporterExtension.ext(thisAgent).isRecognizeAllTransporters()
                && TransporterExtension.tryExt(otherAgent) == null) {
            return false;
        }

        if (!vision.intersects(AgentBinding.of(otherAgent).getShape())) {
            return false;
        }
        return true;
    }

    /**
     * The value is computed once and then kept. Since the field is not transient, it stays with
     * the serialized object.
     */
    private double getSearchRadius() {
        if (Double.isNaN(this.searchRadius)) {
            this.searchRadius = controller.getLevelSystem().toPixels(1, METER);
        }
        return this.searchRadius;
    }

    private TransporterControl getControl() {
        return controller.getSettings().getTransporterControl();
    }

    /**
     * Angle.diff yields the smallest difference in [0, π]. Heading differences of 0 or π leave a
     * remainder near zero by π, so parallel and opposite rectangles share the first branch. That
     * branch projects the centre offset along the source heading and adjusts it by the
     * half-widths.
     */
    private static double rectDistance(RectShape source, RectShape target) {
        double distanceEstimation = Double.POSITIVE_INFINITY;
        Position p1;

        double rotation = source.getPosition().rotation;
        double deltaRotation = Angle.diff(rotation, target.getPosition().rotation);
        if (Math.abs(deltaRotation % Math.PI) < 1e-4) {
            p1 = source.getPosition();
            Point p2 = target.getPosition();
            distanceEstimation = PointCalculator.projectDelta(p1.x, p1.y, rotation, p2.x, p2.y)
                    + (source.getHalfWidth() - target.getHalfWidth());
        } else if (Math.abs(deltaRotation % Math.PI / 2) < 1e-4) {
            p1 = source.getPosition();
            Point p2 = target.getPosition();
            distanceEstimation = PointCalculator.projectDelta(p1.x, p1.y, rotation, p2.x, p2.y)
                    + (source.getHalfWidth() - target.getHalfHeight());
        } else {
            // Any other angle uses the polygon overlap of the two rectangles. If they do not
            // overlap, the intersection has no coordinates and the result stays positive infinity.
            Polygon sourcePolygon = PolygonUtil.toPolygon(source);
            Geometry intersection = sourcePolygon.intersection(PolygonUtil.toPolygon(target));
            distanceEstimation = minDistanceToPolygon(sourcePolygon, source.getPosition().rotation, intersection);
        }
        return distanceEstimation;
    }

    /**
     * Minimum Euclidean distance between the two rectangles' polygons, in pixels; 0 when they
     * touch or overlap.
     */
    private static double geometryDistance(RectShape source, RectShape target) {
        return DistanceOp.distance(PolygonUtil.toPolygon(source), PolygonUtil.toPolygon(target));
    }

    /**
     * Measures every intersection vertex against the first vertex of the source polygon, projected
     * along the source rotation, and keeps the smallest projection.
     */
    private static double minDistanceToPolygon(Polygon interest, double rotation, Geometry intersection) {
        double distanceEstimation = Double.POSITIVE_INFINITY;
        Coordinate coordinate = interest.getCoordinates()[0];
        double x = coordinate.x;
        double y = coordinate.y;
        for (Coordinate coordinate1 : intersection.getCoordinates()) {
            double x2 = coordinate1.x;
            double y2 = coordinate1.y;
            double delta = PointCalculator.projectDelta(x, y, rotation, x2, y2);
            if (delta < distanceEstimation) {
                distanceEstimation = delta;
            }
        }
        return distanceEstimation;
    }

    /**
     * Linear scan over the target's active entries; returns null when the source agent was not
     * seen by the target during its last pass.
     */
    static VisionEntry findEntry(VisionContext from, VisionContext to) {
        Iterator<VisionEntry> entries = to.getVisionInfo().activeEntries();
        while (entries.hasNext()) {
            VisionEntry entry = entries.next();
            if (entry.getAgent() == from.getAgent()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Vision state owned by one agent. The base shape lasts for the agent's lifetime, while the
     * route fields are null until initRoute and are nulled again by clearRoute.
     */
    static class VisionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient Agent agent;
        @MireMexCustomSerialization
        private final transient Map<Agent, LineGuidedVisionProcessor.VisionEntry> entries = new LinkedHashMap<>();
        @MireMexCustomSerialization
        private final transient Map<Agent, MovementInfo> movements = new LinkedHashMap<>();
        IIntersectableShape baseShape;
        private IIntersectableShape routeShape;
        private Position routePosition;
        private RectShape observerShape;
        @MireMexCustomSerialization
        private transient Agent routeSpace;

        VisionInfo(Agent owner) {
            this.agent = owner;
            TransporterExtension.ext(owner).getFleet().getSettings();
            // The base shape's type is fixed here by the global flag and never replaced
            // afterwards, so every later dispatch on it sees the same type.
            if (MHLSettings.LINE_GUIDED_ADAPTIVE_VISION) {
                this.baseShape = new LineGuidedVisionCircleGroup();
            } else {
                this.baseShape = new RectShape();
            }
        }

        /**
         * setActive(false) already drops each entry's cached side and route flag; the second pass
         * clears the side once more.
         */
        void resetEntries() {
            this.deactivateAll();
            this.entries.forEach((agent, entry) -> entry.resetSide());
        }

        /**
         * Rectangle vision gives the projected rectDistance, converted to meters in the other
         * agent's space, minus half the owner's length. The angle is measured against the shape's
         * rotation. Circle vision gives the polygon gap between the owner's body (or the projected
         * observer rectangle on the route) and the other body. The angle is measured against the
         * body rotation when fewer than two circles exist, otherwise against the group heading.
         */
        void updateAgent(Agent otherAgent, boolean detectOnRoute) {
            IIntersectableShape otherShape = AgentBinding.of(otherAgent).getShape();
            if (!(otherShape instanceof RectShape)) {
                throw new TransporterFleetException(
                        this.agent,
                        "Unsupported shape of ythe agent %s",
                        otherAgent
                );
            }
            IIntersectableShape thisShape;
            if (detectOnRoute) {
                thisShape = this.routeShape;
            } else {
                thisShape = this.baseShape;
            }

            if (thisShape instanceof RectShape) {
                double distance = rectDistance((RectShape) thisShape, (RectShape) otherShape);
                double distance2Bumpers = otherAgent.getSpace().toLengthUnits(distance, METER) - this.agent.getLength() / 2;
                double angle = PointCalculator.normalizeAngle(otherAgent.getRotation() - ((RectShape) thisShape).getPosition().rotation);
                this.setEntry(
                        otherAgent,
                        distance2Bumpers,
                        angle,
                        detectOnRoute
                );
            } else if (thisShape instanceof LineGuidedVisionCircleGroup) {
                IIntersectableShape agentShape;
                if (detectOnRoute) {
                    agentShape = this.observerShape;
                } else {
                    agentShape = AgentBinding.of(this.agent).getShape();
                }

                if (!(agentShape instanceof RectShape)) {
                    throw new TransporterFleetException(
                            this.agent,
                            "Unsupported observer's shape"
                    );
                }
                double observerAngle;
                if (((LineGuidedVisionCircleGroup) thisShape).getCircleCount() < 2) {
                    observerAngle = ((RectShape) agentShape).getPosition().rotation;
                } else {
                    observerAngle = ((LineGuidedVisionCircleGroup) thisShape).getHeading();
                }

                double distance = otherAgent.getSpace().toLengthUnits(
                        geometryDistance(
                                (RectShape) agentShape,
                                (RectShape) otherShape
                        ), METER
                );

                double angle = PointCalculator.normalizeAngle(otherAgent.getRotation() - observerAngle);
                this.setEntry(
                        otherAgent,
                        distance,
                        angle,
                        detectOnRoute
                );
            } else {
                throw new TransporterFleetException(
                        this.agent,
                        "Unsupported vision shape"
                );
            }
        }

        /**
         * The entry is created on first sight and reused afterwards. Because setActive(true)
         * clears the route flag, useRoute ends up equal to detectOnRoute after this call.
         */
        void setEntry(Agent agent, double distance2Bumpers, double angle, boolean detectOnRoute) {
            VisionEntry entry = this.entries.computeIfAbsent(
                    agent,
                    otherAgent -> new VisionEntry(this, otherAgent)
            );
            entry.setActive(true);
            entry.setDistance(distance2Bumpers);
            entry.setAngle(angle);
            if (detectOnRoute) {
                entry.setUseRoute(true);
            } else if (entry.useRoute) {
                entry.setUseRoute(false);
            }
        }

        void deactivateAll() {
            this.entries.forEach((agent, entry) -> entry.setActive(false));
        }

        /**
         * Only entries marked in range by setInRange get their movement updated. The result tells
         * the caller whether that happened; an unknown agent gives false.
         */
        boolean trackAgent(Agent otherAgent, double unitDistanceRatio2Meters) {
            LineGuidedVisionProcessor.VisionEntry entry = this.entries.get(otherAgent);
            if (entry != null && entry.isInRange()) {
                trackEntry(entry, unitDistanceRatio2Meters);
                return true;
            }
            return false;
        }

        /**
         * Refreshes the entry's movement and records it under the agent, replacing any earlier
         * record.
         */
        void trackEntry(VisionEntry entry, double unitDistanceRatio2Meters) {
            Agent otherAgent = entry.agent;
            entry.updateMovement(unitDistanceRatio2Meters);
            this.movements.put(otherAgent, entry.movement);
        }

        /**
         * Resets and drops the movement record but leaves the vision entry itself in place; it
         * disappears only when cleanup finds it inactive.
         */
        void removeAgent(Agent agent) {
            VisionEntry entry = this.entries.get(agent);
            if (entry != null) {
                entry.getMovement().reset();
            }
            this.movements.remove(agent);
        }

        void removeEntry(VisionEntry entry) {
            entry.movement.reset();
            this.movements.remove(entry.agent);
        }

        Iterator<Agent> trackedAgents() {
            return this.movements.keySet().iterator();
        }

        /**
         * A lazy, filtered view over the live map: changing entries while iterating would make
         * LinkedHashMap's iterator throw ConcurrentModificationException.
         */
        Iterator<LineGuidedVisionProcessor.VisionEntry> activeEntries() {
            return new FilteredIterator<>(
                    this.entries.values().iterator(),
                    entry -> entry.isActive()
            );
        }

        /**
         * Removal goes through the iterators, which is what allows deleting during the loop
         * without ConcurrentModificationException.
         */
        void cleanup() {
            Iterator<Map.Entry<Agent, LineGuidedVisionProcessor.VisionEntry>> iterator
                    = this.entries.entrySet().iterator();

            while (iterator.hasNext()) {
                LineGuidedVisionProcessor.VisionEntry entry = iterator.next().getValue();
                if (entry.isActive()) {
                    continue;
                }
                iterator.remove();
            }
            Iterator<Map.Entry<Agent, MovementInfo>> movementIterator
                    = this.movements.entrySet().iterator();
            while (movementIterator.hasNext()) {
                Map.Entry<Agent, MovementInfo> movementEntry = movementIterator.next();
                MovementInfo movement = movementEntry.getValue();
                Agent agent = movementEntry.getKey();

                boolean spaceExists = agent.getSpace() != null;
                AgentBinding binding = AgentBinding.of(agent);
                // Agents without a space or without a binding whose movement data is a
                // VisionContext count as non-transporters; their records are removed.
                boolean isTransporter = spaceExists && binding != null && binding.getMovementData() instanceof VisionContext;

                // only transporters still in a space whose movement does not match are kept
                if (isTransporter && !MovementUtil.matches(this.agent, movement)) {
                    continue;
                }
                movementIterator.remove();
            }
        }


        /**
         * Cleared at the start of each process call; only later calls to setInRange mark entries
         * as in range for trackAgent.
         */
        void resetInRange() {
            this.entries.forEach((agent, entry) -> entry.setInRange(false));
        }

        IIntersectableShape getBaseShape() {
            return baseShape;
        }

        IIntersectableShape getRouteShape() {
            return routeShape;
        }

        /**
         * False both when no movement was ever recorded for the agent and when the record reports
         * itself untracked.
         */
        boolean isTracked(Agent agent) {
            MovementInfo movement = this.movements.get(agent);
            if (movement == null || !movement.isTracked()) {
                return false;
            }
            return true;
        }

        Agent getRouteSpace() {
            return routeSpace;
        }

        private boolean hasRouteSpace() {
            return this.routeSpace != null;
        }

        /**
         * Nulls all four route fields together, so the next port found triggers initRoute again
         * with fresh objects.
         */
        private void clearRoute() {
            this.routeSpace = null;
            this.routeShape = null;
            this.routePosition = null;
            this.observerShape = null;
        }

        /**
         * The route shape follows the same flag as the base shape; routeSpace is the space of the
         * target port's level.
         */
        private void initRoute(PortPoint routeLocation) {
            this.routeShape = MHLSettings.LINE_GUIDED_ADAPTIVE_VISION ? new LineGuidedVisionCircleGroup() : new RectShape();
            this.routeSpace = routeLocation.getMovement().getTarget().getLevel().getSpace();
            this.observerShape = new RectShape();
            this.routePosition = new Position();
        }

        RectShape getObserverShape() {
            return observerShape;
        }

        Position getRoutePosition() {
            return routePosition;
        }
    }

    /**
     * One observed agent as seen by its owner. The distance is in meters and the angle is
     * normalized. The movement record is created once and reset, never replaced.
     */
    static class VisionEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient VisionInfo owner;
        @MireMexCustomSerialization
        private final transient Agent agent;
        private boolean active = true;
        private final MovementInfo movement = new MovementInfo();
        private boolean inRange = false;
        private LineGuidedVisionProcessor.VisionEntry.Side side = null;
        private boolean useRoute = false;
        private double distance;
        private double angle;
        private boolean reached = false;

        VisionEntry(VisionInfo owner, Agent agent) {
            this.owner = owner;
            this.agent = agent;
        }

        private void resetSide() {
            this.side = null;
        }

        double getDistance() {
            return distance;
        }

        private void setDistance(double distance) {
            this.distance = distance;
        }

        double getAngle() {
            return angle;
        }

        private void setAngle(double angle) {
            this.angle = angle;
        }

        Agent getAgent() {
            return agent;
        }

        MovementInfo getMovement() {
            return movement;
        }

        boolean isTracked() {
            return this.movement.isTracked();
        }

        void updateMovement(double unitDirectionSpace2Meters) {
            this.movement.update(unitDirectionSpace2Meters);
        }

        boolean isInRange() {
            return inRange;
        }

        void setInRange(boolean inRange) {
            this.inRange = inRange;
        }

        /**
         * Any change of activity clears the route flag. Deactivation also forgets the cached side,
         * so it is recomputed from fresh poses.
         */
        private void setActive(boolean active) {
            this.active = active;
            this.setUseRoute(false);
            if (!this.active) {
                this.side = null;
            }
        }

        boolean isActive() {
            return active;
        }

        /**
         * Returns the shape that produced the entry's current distance: the route shape after
         * route detection, otherwise the base shape.
         */
        IIntersectableShape getShape() {
            if (this.useRoute) {
                return this.owner.getRouteShape();
            } else {
                return this.owner.getBaseShape();
            }
        }

        private void setUseRoute(boolean useRoute) {
            this.useRoute = useRoute;
        }

        boolean usesRoute() {
            return this.useRoute;
        }

        boolean isFront() {
            return this.getSide() == LineGuidedVisionProcessor.VisionEntry.Side.FRONT;
        }

        boolean isBack() {
            return this.getSide() == LineGuidedVisionProcessor.VisionEntry.Side.BACK;
        }

        /**
         * The side stays cached until resetSide or deactivation. The 100-unit helper point only
         * fixes the line's direction, since the sign of the orientation test does not depend on
         * that length. A positive orientation means BACK.
         */
        private LineGuidedVisionProcessor.VisionEntry.Side getSide() {
            if (this.side == null) {
                // the observer's side relative to a line through this agent perpendicular to its heading
                double selfX = this.agent.getX();
                double selfY = this.agent.getY();
                double headingLR = this.agent.getRotation() + Math.PI / 2;
                double length1 = 100;
                double headingLRPointX = selfX + length1 * Math.cos(headingLR);
                double headingLRPointY = selfY + length1 * Math.sin(headingLR);

                // On the route the observer is taken at its projected pose in the target frame;
                // otherwise at its real position.
                Point p7 = this.useRoute ? this.owner.routePosition : this.owner.agent.getXYZ();
                double orientation = PointCalculator.orientation(
                        selfX, selfY,
                        headingLRPointX, headingLRPointY,
                        p7.x, p7.y
                );
                this.side = orientation > 0 ? LineGuidedVisionProcessor.VisionEntry.Side.BACK : LineGuidedVisionProcessor.VisionEntry.Side.FRONT;
            }
            return this.side;
        }

        /**
         * Reached: the owner has come as near to the agent as it may.
         */
        boolean isReached() {
            return reached;
        }

        /**
         * Set only by callers outside this file; nothing here reads or resets it apart from this
         * pair.
         */
        void setReached(boolean reached) {
            this.reached = reached;
        }

        boolean isStopped() {
            return TransporterUtil.isStopped(this.agent);
        }

        boolean hasAgent() {
            return this.agent != null;
        }

        /**
         * Result cached by getSide.
         */
        private static enum Side {
            FRONT,
            BACK
        }
    }
}
