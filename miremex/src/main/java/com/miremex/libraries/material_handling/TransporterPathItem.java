/*
 * Holds the state of one transporter agent on a path run by a TransporterPathController_xjal.
 * Speed, acceleration, deceleration and length limits are read from the agent's
 * TransporterExtension, and path enter, exit, stop and offset changes are passed on to the
 * controller. It keeps at most one scheduled task, which is cancelled when replaced or when the
 * location changes. updateState builds the curved-segment enter and exit actions still ahead in
 * travel order, and getRouteData caches the send-to route for the current simulation time.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.RouteData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

class TransporterPathItem extends PathItem<TransporterPathItem> implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Looked up once from the agent in the constructor and reused for every limit query.
     */
    @MireMexCustomSerialization
    private final transient TransporterExtension extension;
    @MireMexCustomSerialization
    private final transient TransporterPathController_xjal controller;
    /**
     * At most one task is held; setPendingEvent and setLocation cancel the previous one before it
     * is replaced or dropped.
     */
    @MireMexCustomSerialization
    private transient EventExecutor.ScheduledTask pendingEvent;

    private boolean blocked = false;

    /**
     * Cached result of {@link #getRouteData()}
     */
    private RouteData cachedRoute;

    /**
     * Value of {@link #getTimeSeconds()} when {@link #cachedRoute} was obtained
     */
    private double cachedRouteOffset;

    /**
     * Items always use front orientation; the controller supplied here also becomes the owner
     * agent and path source.
     */
    TransporterPathItem(
            TransporterPathController_xjal controller,
            Agent agent,
            PathMovementDirection initialDirection,
            double position) {
        super(agent, AgentConstants.AGENT_ORIENTATION_FRONT, initialDirection, position);
        this.controller = controller;
        this.extension = TransporterExtension.ext(agent);
    }

    TransporterPathController_xjal getController() {
        return controller;
    }

    Path getMarkup() {
        return this.controller.markup;
    }

    @Override
    double getSpanOffset() {
        // Returns the agent's maximum speed in metres per second.
        return extension.getMaximumSpeed(AgentConstants.MPS);
    }

    double getDeceleration() {
        return extension.getDeceleration(AccelerationUnits.MPS_SQ);
    }

    double getAcceleration() { return extension.getAcceleration(AgentConstants.MPS_SQ); }

    /**
     * The three notifications map to the controller as follows: enter to onItemWaiting, exit to
     * onItemFreed and stop to onItemLeft.
     */
    void notifyPathEnter() {
        controller.onItemWaiting(this);
    }

    void notifyPathExit() {
        controller.onItemFreed(this);
    }

    void notifyPathStop() {
        controller.onItemLeft(this);
    }

    void updateSpeed(double position) {
        controller.updateItemOffset(this, position);
    }

    TransporterExtension getExtension() {
        return extension;
    }

    double getLengthMeters() {
        return extension.getMinDistanceToObstacle(AgentConstants.METER);
    }

    /**
     * Starts from the position and adds the agent length only when in is true and the item moves
     * forward. For example, position 5 and length 2 give 7 forward with in set, and 5 otherwise.
     */
    double getStartOffset(boolean in) {
        double headOffset = super.getPosition();
        if (in && getDirection() == PathMovementDirection.FORWARD) {
            headOffset += getLengthMeters();
        }
        return headOffset;
    }

    /**
     * Same rule as getStartOffset, but the base is getLength() rather than the position.
     */
    double getEndOffset(boolean in) {
        double tailOffset = super.getLength();
        if (in && getDirection() == PathMovementDirection.FORWARD) {
            tailOffset += getLengthMeters();
        }
        return tailOffset;
    }

    @Override
    void setLocation(PathLocation location) {
        super.setLocation(location);
        // Moving the item makes any scheduled event stale, so it is cancelled after the new
        // location is set.
        cancelPendingEvent();
    }

    @Override
    void enable() {
        // Enabling twice does nothing; on the first call the agent's current movement is stopped
        // before the item is enabled.
        if (isEnabled()) {
            return;
        }
        AgentBinding.of(getAgent()).stop();

        super.enable();
    }

    OffsetPathHolder getMoveToCommand() {
        AgentCommands commandRegistry = AgentCommands.of(getAgent());
        // The registered TRANSPORTER_PATH_MOVE_TO command must be an OffsetPathHolder, or the cast
        // fails.
        return (OffsetPathHolder) commandRegistry.getCommand(ICommand.CommandType.TRANSPORTER_PATH_MOVE_TO);
    }

    void setPendingEvent(EventExecutor.ScheduledTask event) {
        // Cancelling first keeps only one outstanding task, so a replaced event can no longer
        // fire.
        cancelPendingEvent();
        pendingEvent = event;
    }

    void cancelPendingEvent() {
        if (pendingEvent != null) {
            // A task that has already run or been cancelled is not cancelled again, but the
            // reference is cleared in either case.
            if (pendingEvent.isScheduled()) {
                pendingEvent.cancel();
            }
        }

        pendingEvent = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{" +
                "agentId=" + getAgent().getId() +
                ", path=" + controller.markup.getName() +
                ", movementDirection=" + getDirection() +
                ", offset=" + getHeadOffset() +
                ", length=" + getLength() +
                ", speed=" + getLocationOffset() +
                "}";
    }

    /**
     * Collects the enter and exit actions of the curved segments that are still ahead of the item
     */
    @Override
    void updateState() {

        // The TreeMap keeps actions sorted by offset, and actions that share an offset stay
        // together in one list.
        NavigableMap<Double, List<PathAction>> actions = new TreeMap<>();
        double offsetFromForward = getHeadOffset();
        double length = getLength();


        switch (getDirection()) {
            case FORWARD: {
                Agent space = controller.markup.getSpace();
                double startOffset = 0;

                for (int i = 0; i < controller.markup.getSegmentCount(); i++) {
                    MarkupSegment segment = controller.markup.getSegment(i);
                    double segmentLength = space.toLengthUnits(segment.length(), AgentConstants.METER);

                    if (!(segment instanceof MarkupSegmentArc)) {
                        startOffset += segmentLength;
                        continue;
                    }

                    if (offsetFromForward <= startOffset) {
                        actions.computeIfAbsent(startOffset, offset -> new ArrayList<>()).add(
                                new PathAction(
                                        startOffset,
                                        new ICallback.OnCurvedSegmentEnter(controller, (MarkupSegmentArc) segment, this))
                        );
                    }

                    startOffset += segmentLength;

                    if (offsetFromForward <= startOffset) {
                        actions.computeIfAbsent(startOffset, offset -> new ArrayList<>()).add(
                                new PathAction(
                                        startOffset,
                                        new ICallback.OnCurvedSegmentExit(controller, (MarkupSegmentArc) segment, this))
                        );
                    }
                }
                break;
            }
            case BACKWARD: {
                Agent space = controller.markup.getSpace();
                // Walks from the path's full length back to zero. With the same segments and a
                // head at 16, the last line brings the offset to 15, so the arc enter is added at
                // 15 and its exit at 10.
                double offsetFromBackward = controller.markup.length(AgentConstants.METER);

                for (int i = controller.markup.getSegmentCount() - 1; i >= 0; i--) {
                    MarkupSegment segment = controller.markup.getSegment(i);

                    double segmentLength = space.toLengthUnits(segment.length(), AgentConstants.METER);

                    if (!(segment instanceof MarkupSegmentArc)) {
                        offsetFromBackward -= segmentLength;
                        continue;
                    }

                    if (offsetFromForward >= offsetFromBackward) {
                        actions.computeIfAbsent(offsetFromBackward, offset -> new ArrayList<>()).add(
                                new PathAction(
                                        offsetFromBackward,
                                        new ICallback.OnCurvedSegmentEnter(controller, (MarkupSegmentArc) segment, this))
                        );
                    }

                    offsetFromBackward -= segmentLength;

                    if (offsetFromForward >= offsetFromBackward) {
                        actions.computeIfAbsent(offsetFromBackward, offset -> new ArrayList<>()).add(
                                new PathAction(
                                        offsetFromBackward,
                                        new ICallback.OnCurvedSegmentExit(controller, (MarkupSegmentArc) segment, this))
                        );

                    }
                }
                break;
            }
        }
        // The flattened list runs ascending for forward travel and is reversed for backward
        // travel. In the backward example above this gives the enter action at 15 before the exit
        // action at 10.
        this.actions = new LinkedList<>();
        actions.values().forEach(actions1 -> {
            if (getDirection() == PathMovementDirection.BACKWARD) {
                // Actions sharing an offset are pre-reversed so the full reversal below keeps
                // their insertion order.
                Collections.reverse(actions1);
            }
            this.actions.addAll(actions1);
        });
        if (getDirection() == PathMovementDirection.BACKWARD) {
            Collections.reverse(this.actions);
        }
    }

    boolean isBlocked() {
        return blocked;
    }

    void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    RouteData getRouteData() {
        // The cache is valid only while getTimeSeconds is unchanged, so repeated calls at the same
        // simulation time reuse one RouteData.
        if (cachedRoute != null && cachedRouteOffset == getTimeSeconds()) {
            return cachedRoute;
        }
        // The agent must have a TRANSPORTER_SEND_TO command registered that is a BaseRoute.
        cachedRoute = ((BaseRoute) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.TRANSPORTER_SEND_TO)).getRouteData();
        cachedRouteOffset = getTimeSeconds();
        return cachedRoute;
    }

    double getRouteDistance() {
        // The distance of the cached or freshly fetched route, in metres.
        return getRouteData().distance(AgentConstants.METER);
    }

    boolean hasCurvedSegmentSpeedLimit() {
        // A curved-segment limit counts only when the extension returns a finite speed; an
        // infinite value means there is no limit.
        return Double.isFinite(getExtension().getMaximumSpeedOnCurvedSegment(AgentConstants.MPS));
    }

    double getMaxCurvedSpeed() {
        return getExtension().getMaximumSpeedOnCurvedSegment(AgentConstants.MPS);
    }

    void reset() {
    }

    @Override
    Agent getOwnerAgent() {
        // The path controller stands as the owner agent of this item.
        return controller;
    }

    @Override
    IPath getPath() {
        return controller.markup;
    }
}
